/*
 * Lets the user type a question and post it, with the last feed's hint shown in the text box.
 * onCreateView wires the back arrow and the submit button, and submitQuestion checks the text,
 * builds a body of the question and a temp id, and hands it to QaPostTask. The callback reacts to
 * three statuses: HOLD disables the button, FAIL turns it back on as "RETRY", and SUCCESS
 * refreshes the questions feed and leaves the screen. The temp id is made on the first submit and
 * reused by every later submit from the same fragment instance.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.ShortWriteFragment;
import com.test.task.QaPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for asking a question. The text box shows the hint the last feed sent.
 */
public class AskQuestionFragment extends BaseFragment {
    /**
     * Written by the feed loader from the feed's "hint".
     */
    public static String questionHint;

    private EditText questionText;
    private TextView submitButton;
    /**
     * Kept across retries, so the server treats a resent question as the same one.
     */
    private String tempId;

    public AskQuestionFragment() {
    }

    private void submitQuestion() {
        // Trimming makes text of only spaces count as empty, so "   " becomes "" and shows the
        // toast without sending anything.
        String question = questionText.getText().toString().trim();
        if (TextUtils.isEmpty(question)) {
            DisplayUtils.showShortToast("Please write your question");
            return;
        }
        // Only made when missing, so a resend after a FAIL carries the same id as the first try; a
        // new fragment instance starts without one.
        if (TextUtils.isEmpty(tempId)) {
            tempId = ShortWriteFragment.generateTempId();
        }
        JSONObject body = new JSONObject();
        try {
            body.put("q", question);
            body.put("temp_id", tempId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QaPostTask.execute(body, new ResultCallback() {
            @Override
            public void onResult(DisplayUtils.FetchStatus status, Object data) {
                // The button is off while the question is on its way, so it is sent only once.
                if (status.equals(DisplayUtils.FetchStatus.HOLD)) {
                    submitButton.setEnabled(false);
                } else if (status.equals(DisplayUtils.FetchStatus.FAIL)) {
                    submitButton.setEnabled(true);
                    submitButton.setText("RETRY");
                } else if (status.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                    DisplayUtils.showShortToast("Question posted");
                    // Runs even when this screen has already closed, so the questions list still
                    // reloads with the new post.
                    QuestionsFeedFragment.refresh();
                    // The post can finish after this screen has closed.
                    if (isAdded()) {
                        // The keyboard is hidden first so it does not stay open over the screen
                        // Back returns to.
                        DisplayUtils.hideKeyboard(questionText);
                        getActivity().onBackPressed();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ask_question, container, false);
        questionText = (EditText) rootView.findViewById(R.id.ask_question_text);
        submitButton = (TextView) rootView.findViewById(R.id.ask_question_submit);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through the Activity's onBackPressed makes the arrow act like the device
                // Back key, so BaseActivity asks the top screen before leaving.
                getActivity().onBackPressed();
            }
        });

        // With no hint from the feed, the hint set in the layout stays.
        if (!TextUtils.isEmpty(questionHint)) {
            questionText.setHint(questionHint);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuestion();
            }
        });
        return rootView;
    }
}
