/*
 * Menu screen that opens the screen for each kind of post through AppContext: the short editor,
 * the ask-question flow, or the video link screen with no starting link. The fragment is itself
 * the click listener of all three option views, and onClick tells them apart by view id. The back
 * arrow goes through the Activity's Back handling.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rhymebox.rain.R;
import com.test.Utils.AppContext;
import com.test.Utils.ShortWriteFragment;

/**
 * Menu of what a user can post: a short, a question or a video.
 */
public class CreateContentFragment extends BaseFragment implements View.OnClickListener {

    public CreateContentFragment() {
    }

    @Override
    public void onClick(View view) {
        // A click from any view other than the three options matches no case and does nothing.
        switch (view.getId()) {
            case R.id.create_write_short:
                // Both true flags are the same ones used for the video screen below, so all three
                // options open their screen the same way.
                AppContext.showFragment(new ShortWriteFragment(), true, true);
                break;
            case R.id.create_ask_question:
                AppContext.showAskQuestion();
                break;
            case R.id.create_add_video:
                AppContext.showFragment(VideoUrlFragment.newInstance(null), true, true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_content, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // All three views share this one listener, so a new option needs both a line here and a
        // case in onClick.
        rootView.findViewById(R.id.create_write_short).setOnClickListener(this);
        rootView.findViewById(R.id.create_ask_question).setOnClickListener(this);
        rootView.findViewById(R.id.create_add_video).setOnClickListener(this);
        return rootView;
    }
}
