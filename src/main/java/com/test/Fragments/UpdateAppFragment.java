package com.test.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.rhymebox.rain.R;
import com.test.Utils.DisplayUtils;

/**
 * Prompt to update the app. skippable decides whether back navigation is allowed.
 */
public class UpdateAppFragment extends BaseFragment {
    @BindView(R.id.update_desc)
    TextView description;
    @BindView(R.id.update_title)
    TextView title;
    public boolean skippable;

    private Unbinder unbinder;

    public UpdateAppFragment() {
    }

    /**
     * skippable is set on the instance, not in the arguments, so a recreated fragment starts
     * with false.
     */
    public static Fragment newInstance(boolean skippable) {
        UpdateAppFragment fragment = new UpdateAppFragment();
        fragment.skippable = skippable;
        return fragment;
    }

    @OnClick({R.id.update_now, R.id.later})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update_now:
                DisplayUtils.showLongToast("Don't forget to give us 5 star Rating.");
                // Leaves this screen before opening the store.
                getActivity().onBackPressed();
                DisplayUtils.openPlayStore();
                break;

            case R.id.later:
                getActivity().onBackPressed();
                break;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.update_app, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here pairs with the bind in onCreateView, which inflates a new view on every
        // call.
        unbinder.unbind();
    }

    /**
     * When skippable is false, back is blocked with a toast. Otherwise BaseFragment decides.
     */
    @Override
    public Boolean onBackPressed() {
        if (!skippable) {
            DisplayUtils.showLongToast("Update app to continue.");
            return false;
        }
        return super.onBackPressed();
    }
}
