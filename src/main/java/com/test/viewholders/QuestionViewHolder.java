/*
 * Binds one question record, held as a JSON object, to a feed row: the question text, a verb or
 * relative post time, the latest answer with its author, a more-answers link, a read count and
 * curator-only actions. The constructor resolves each child view once, and bind then sets text,
 * visibility and click listeners on every call. The curator actions post to api/v1/updateactivity
 * on AsyncTask's thread pool and report the outcome by toast on the main thread. Taps on the
 * question, the answer prompt, the last comment or the more-answers link each open the question by
 * its id.
 */
package com.test.viewholders;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.ApiClient;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.UserManager;
import com.test.Utils.TextFormatUtils.DisplayNameFormatter;
import com.test.Utils.ImageTransforms.CircleTransform;
import com.test.Views.UserImageTextUnitView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionViewHolder extends RecyclerView.ViewHolder {
    private TextView questionText, answerText, verbText;
    private ImageView userImage;
    private TextView lastComment, viewCount, commentUserName, informAll, markSpam;
    private TextView moreCommentText, achievementText;
    private LinearLayout questionLayout;
    private RelativeLayout userLayout;
    private UserImageTextUnitView userTextImage;

    /**
     * Each child view is looked up by id here, once, so bind does no lookups when it runs again
     * for a recycled row.
     */
    public QuestionViewHolder(View itemView) {
        super(itemView);
        questionText = (TextView) itemView.findViewById(R.id.quv_question);
        verbText = (TextView) itemView.findViewById(R.id.verb);
        userLayout = (RelativeLayout) itemView.findViewById(R.id.user_layout);
        answerText = (TextView) itemView.findViewById(R.id.answer_text);
        achievementText = (TextView) itemView.findViewById(R.id.user_acv_text);
        userImage = (ImageView) itemView.findViewById(R.id.quv_user_image);
        commentUserName = (TextView) itemView.findViewById(R.id.comment_user_name);
        lastComment = (TextView) itemView.findViewById(R.id.quv_last_comment);
        questionLayout = (LinearLayout) itemView.findViewById(R.id.quv_layout);
        markSpam = (TextView) itemView.findViewById(R.id.mark_spam);
        informAll = (TextView) itemView.findViewById(R.id.inform_all);
        viewCount = (TextView) itemView.findViewById(R.id.view_count);
        moreCommentText = (TextView) itemView.findViewById(R.id.more_comment_text);
        userTextImage = (UserImageTextUnitView) itemView.findViewById(R.id.quv_user_text_image);
    }

    /**
     * Reads the question through opt* calls, so a missing key reads as an empty string, 0 or false
     * rather than throwing. Every listener set here captures this final object, so a tap acts on
     * the question bound last.
     */
    public void bind(final JSONObject question) {
        questionText.setText(question.optString("q"));

        // An explicit verb wins over the timestamp. Only when "verb" is absent and "ct" (epoch
        // millis) is non-zero is a relative time shown. With neither, the view is hidden.
        if (question.optString("verb", null) != null) {
            verbText.setVisibility(View.VISIBLE);
            verbText.setText(question.optString("verb"));
        } else if (question.optLong("ct") != 0 && question.optString("verb", null) == null) {
            verbText.setVisibility(View.VISIBLE);
            // The relative span runs from ct to now, with second resolution. For example, a ct 30
            // 000 ms before now renders as "30 seconds ago" in English.
            verbText.setText(DateUtils.getRelativeTimeSpanString(new Date(question.optLong("ct")).getTime(), Calendar.getInstance().getTimeInMillis(), DateUtils.SECOND_IN_MILLIS).toString());
        } else verbText.setVisibility(View.GONE);

        // getCurrentUser is checked for null first because isCurator is then called on its result;
        // the spam action is offered only to a signed-in curator.
        if (UserManager.getCurrentUser() != null && UserManager.getCurrentUser().isCurator()) {
            markSpam.setVisibility(View.VISIBLE);
            markSpam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // doInBackground posts off the main thread and stores the raw reply in the
                    // response field, which onPostExecute reads back on the main thread. A
                    // JSONException while building the body leaves response null, so the user sees
                    // the failure toast.
                    new AsyncTask() {
                        String response;

                        @Override
                        protected Object doInBackground(Object[] objects) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("spam", true);
                                jsonObject.put("ty", "qa");
                                jsonObject.put("id", question.optString("id"));
                                response = ApiClient.post("api/v1/updateactivity", jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            if (response != null) {
                                try {
                                    JSONObject respObj = new JSONObject(response);
                                    // Success is signalled only by a "msc" value of "700". Any
                                    // other value, a missing field, an unparsable reply or a null
                                    // response all end in the same failure toast.
                                    if ("700".equals(respObj.optString("msc", ""))) {
                                        DisplayUtils.showLongToast("Marked spam");
                                    } else
                                        DisplayUtils.showLongToast("Unable to mark spam");
                                } catch (JSONException e) {
                                    DisplayUtils.showLongToast("Unable to mark spam");
                                    e.printStackTrace();
                                }
                            } else DisplayUtils.showLongToast("Unable to mark spam");
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                }
            });

            // Inform-all is a further curator action, shown only while DisplayUtils.loggingEnabled
            // is true. It posts send_to_all instead of spam, with the same type and id, and uses
            // the same "700" success check.
            if (DisplayUtils.loggingEnabled) {
                informAll.setVisibility(View.VISIBLE);
                informAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AsyncTask() {
                            String response;

                            @Override
                            protected Object doInBackground(Object[] objects) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("send_to_all", true);
                                    jsonObject.put("ty", "qa");
                                    jsonObject.put("id", question.optString("id"));
                                    response = ApiClient.post("api/v1/updateactivity", jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                if (response != null) {
                                    try {
                                        JSONObject respObj = new JSONObject(response);
                                        if ("700".equals(respObj.optString("msc", ""))) {
                                            DisplayUtils.showLongToast("Done");
                                        } else
                                            DisplayUtils.showLongToast("Unable to perform request");
                                    } catch (JSONException e) {
                                        DisplayUtils.showLongToast("Unable to perform request");
                                        e.printStackTrace();
                                    }
                                } else DisplayUtils.showLongToast("Unable to perform request");
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                    }
                });
            } else informAll.setVisibility(View.GONE);
        } else {
            markSpam.setVisibility(View.GONE);
        }

        // The author block needs both a cc above zero and a "user" object; otherwise the whole
        // user layout is hidden. cc is also the count shown in the more-answers text.
        JSONObject userJObject = question.optJSONObject("user");
        int cc = question.optInt("cc", 0);

        if (cc > 0 && userJObject != null) {
            userLayout.setVisibility(View.VISIBLE);
            answerText.setVisibility(View.GONE);
            commentUserName.setText(DisplayNameFormatter.format(userJObject.optString("name")));
            if (userJObject.has("ach_text")) {
                achievementText.setVisibility(View.VISIBLE);
                achievementText.setText(userJObject.optString("ach_text"));
            } else {
                achievementText.setVisibility(View.GONE);
            }
            // With an empty image URL, the name is handed to UserImageTextUnitView, which is shown
            // instead of the picture. Otherwise Glide loads the URL into the image view through a
            // CircleTransform built on the app context.
            if (TextUtils.isEmpty(userJObject.optString("image"))) {
                userTextImage.setVisibility(View.VISIBLE);
                userImage.setVisibility(View.GONE);
                userTextImage.setName(userJObject.optString("name"));
            } else {
                userTextImage.setVisibility(View.GONE);
                userImage.setVisibility(View.VISIBLE);
                CircleTransform transform = new CircleTransform(AppContext.getContext());
                Glide.with(AppContext.getContext())
                        .load(userJObject.optString("image"))
                        .transform(transform)
                        .into(userImage);
            }
            lastComment.setText(question.optString("comt"));
            // This runs after setText so that web links in the new comment text become tappable.
            DisplayUtils.linkifyWebLinks(lastComment);
            // Worked values: cc 1 hides the link, cc 2 shows "1 more answer", and cc 5 shows "(5)
            // View all answers ". The listener below is attached even when the link is hidden.
            if (cc > 1) {
                moreCommentText.setVisibility(View.VISIBLE);
                if (cc == 2) {
                    moreCommentText.setText((cc - 1) + " more answer");
                } else {
                    moreCommentText.setText("(" + cc + ") View all answers ");
                }
            } else {
                moreCommentText.setVisibility(View.GONE);
            }
            moreCommentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackScreen("Q_opened");
                    if (question.optBoolean("fs")) {
                        AnalyticsTracker.trackEvent("search_result", "ques", "clicked");
                    }
                    AppContext.openQuestion(question.optString("id"));
                }
            });
            answerText.setVisibility(View.GONE);
        } else {
            userLayout.setVisibility(View.GONE);
        }

        // This check runs after the author block, so the "afa" flag alone decides the final
        // visibility of answerText, overriding the GONE set above.
        if (question.optBoolean("afa", false)) {
            answerText.setVisibility(View.VISIBLE);
        } else {
            answerText.setVisibility(View.GONE);
        }

        // A missing or zero "vc" clears the text, so a recycled row never keeps the previous
        // question's count. For example, vc 12 shows "12 read".
        long vc = question.optLong("vc", 0);
        if (vc > 0) {
            viewCount.setText(vc + " read");
        } else {
            viewCount.setText("");
        }

        // The question text, the answer prompt and the last comment share the same tap behaviour:
        // log the Q_opened screen, add a search_result event when "fs" is true, then open the
        // question by id.
        questionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackScreen("Q_opened");
                if (question.optBoolean("fs")) {
                    AnalyticsTracker.trackEvent("search_result", "ques", "clicked");
                }
                AppContext.openQuestion(question.optString("id"));
            }
        });

        answerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackScreen("Q_opened");
                if (question.optBoolean("fs")) {
                    AnalyticsTracker.trackEvent("search_result", "ques", "clicked");
                }
                AppContext.openQuestion(question.optString("id"));
            }
        });

        // lastComment gets this listener even when the author block above is hidden.
        lastComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackScreen("Q_opened");
                if (question.optBoolean("fs")) {
                    AnalyticsTracker.trackEvent("search_result", "ques", "clicked");
                }
                AppContext.openQuestion(question.optString("id"));
            }
        });
    }
}
