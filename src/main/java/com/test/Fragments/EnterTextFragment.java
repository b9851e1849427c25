/*
 * Shows a full-screen text field, optionally prefilled and titled from arguments, and hands the
 * typed text plus an anonymous flag to the DialogCallback the caller set. setInitialText must be
 * called before onActivityCreated to take effect, while the listener is read only when submit is
 * tapped. Ticking the anonymous box asks for confirmation, and cancelling unticks it again.
 */
package com.test.Fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.AppContext;
import com.test.Utils.DialogCallback;
import com.test.Utils.DisplayUtils;
import com.test.Utils.MainThread;

public class EnterTextFragment extends BaseFragment {
    View rootView;
    EditText textField;
    private CheckBox anonCheckBox;
    private DialogCallback resultListener;
    private String initialText;


    /**
     * Read only when submit is tapped, so it can be set any time before then; if it is still null,
     * the screen shows an error toast and closes.
     */
    public void setResultListener(DialogCallback resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Applied once in onActivityCreated, so a call made after that does not change the field.
     */
    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        textField = (EditText) rootView.findViewById(R.id.etl_edit_text);
        anonCheckBox = (CheckBox) rootView.findViewById(R.id.become_anonymous);
        textField.setText(initialText);
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        TextView submitView = (TextView) rootView.findViewById(R.id.etl_text_view);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);

        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        textField.requestFocus();



        // Arguments are optional. A non-empty title replaces the layout's title, hint is used only
        // when no initial text was given, and the anonymous box shows only when showAnonCheckbox
        // is true.
        Bundle bundle = getArguments();
        if (bundle!=null) {
            String title = bundle.getString("title");
            if (!TextUtils.isEmpty(title))
                titleView.setText(title);

            String hint = bundle.getString("hint");
            if (!TextUtils.isEmpty(hint))
                if (TextUtils.isEmpty(initialText))
                    textField.setHint(hint);

            boolean isCheckboxPresent = bundle.getBoolean("showAnonCheckbox", false);

            if (isCheckboxPresent)
                anonCheckBox.setVisibility(View.VISIBLE);
            else
                anonCheckBox.setVisibility(View.GONE);
        }


        // Showing the keyboard is deferred through MainThread.post and comes after the field has
        // requested focus above.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                MainThread.showKeyboard(textField);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayUtils.hideKeyboard(textField);
                // The screen stays open on success; closing it is left to the listener.
                if (resultListener != null)
                    resultListener.onResult(DisplayUtils.FetchStatus.SUCCESS,
                            textField.getText().toString(), anonCheckBox.isChecked());
                else {
                    DisplayUtils.showLongToast("Something went wrong");
                    getActivity().onBackPressed();
                }
            }
        });
        anonCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only ticking opens the dialog. When CANCEL unticks the box, this listener runs
                // again, finds it unchecked and does nothing, so there is no loop.
                if (anonCheckBox.isChecked()) {
                    AlertDialog.Builder alertDialog =
                            new AlertDialog.Builder(AppContext.getCurrentActivity());
                    alertDialog.setTitle("Become Anonymous");
                    alertDialog.setMessage("Are you sure want to hide your name in this answer?");

                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });


                    // Cancel unticks the checkbox again
                    alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            anonCheckBox.setChecked(false);
                        }
                    });
                    //show alert after designing it
                    alertDialog.show();
                }
            }


        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        rootView = inflater.inflate(R.layout.enter_text_layout, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
