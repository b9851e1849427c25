/*
 * Binds one answer JSON object into a RecyclerView row: bind parses it into a Comment, fills the
 * text, author, approval badge and relative time, and wires click handlers for the profile, the
 * upvote control, expert approval and the edit options dialog. updateUpvoteState is the one place
 * that paints the upvote control from the Comment's flagged state and count. bind calls it once,
 * and the upvote callback calls it again after a successful toggle. Every handler captures the
 * Comment and User parsed in this bind, so on a recycled holder the handlers act on whatever was
 * bound last. Most checks set visibility in both branches because holders are reused for different
 * answers.
 */
package com.test.viewholders;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rhymebox.rain.R;
import com.test.Fragments.ProfileFragment;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.ImageTransforms;
import com.test.Utils.ResultCallback;
import com.test.Utils.TextFormatUtils;
import com.test.Utils.UserManager;
import com.test.Views.UserImageTextUnitView;
import com.test.choice.Comment;
import com.test.choice.User;
import com.test.task.ShortPostTask;
import com.test.task.UpvoteTask;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatarImage;
    private TextView userNameText, answerText, upvoteText, verbText, upvoteCountText, userActivityText, expertApprovedText, expertApprovedMark;
    private LinearLayout upvoteLayout;
    private View dividerLine;
    /**
     * Shown in place of avatarImage when the author has no image URL; bind always toggles the two
     * together.
     */
    private UserImageTextUnitView userImageTextUnit;

    /**
     * Resolves the child views once per holder; a missing id leaves a field null, and the first
     * bind that touches it throws.
     */
    public AnswerViewHolder(View view) {
        super(view);
        avatarImage = (ImageView) view.findViewById(R.id.cuv_user_image);
        userNameText = (TextView) view.findViewById(R.id.comment_user_name);
        answerText = (TextView) view.findViewById(R.id.answer_text);
        verbText = (TextView) view.findViewById(R.id.verb);
        userImageTextUnit = (UserImageTextUnitView) view.findViewById(R.id.quv_user_text_image);
        upvoteLayout = (LinearLayout) view.findViewById(R.id.cuv_upvote_layout);
        upvoteText = (TextView) view.findViewById(R.id.cuv_upvote_text);
        upvoteCountText = (TextView) view.findViewById(R.id.cuv_upvote_count);
        dividerLine = view.findViewById(R.id.cuv_line);
        userActivityText = (TextView) view.findViewById(R.id.user_acv_text);
        expertApprovedText = (TextView) view.findViewById(R.id.expert_aproved_text);
        expertApprovedMark = (TextView) view.findViewById(R.id.expert_aproved_mark);
    }

    /**
     * Flagged shows grey "Upvoted" with the count and divider always visible, even at 0. Unflagged
     * shows blue "Upvote" and hides the count and divider when the count is 0 or below. Example:
     * unflagged with count 3 shows "Upvote" and "3"; after a successful tap the comment becomes
     * flagged with 4 and turns grey.
     */
    private void updateUpvoteState(Comment comment) {
        // Mutates this row's own copy of the background drawable, so the layout background must
        // be a GradientDrawable or the cast throws.
        GradientDrawable drawable = (GradientDrawable) upvoteLayout.getBackground().mutate();
        Resources res = AppContext.getContext().getResources();
        if (comment.isUserFlagged()) {
            drawable.setColor(ResourcesCompat.getColor(res, R.color.md_grey_200, null));
            upvoteText.setTextColor(ResourcesCompat.getColor(res, R.color.md_grey_600, null));
            upvoteCountText.setTextColor(ResourcesCompat.getColor(res, R.color.md_grey_600, null));
            upvoteText.setText("Upvoted");
            upvoteCountText.setText(comment.getUserCount() + "");
            dividerLine.setVisibility(View.VISIBLE);
            upvoteCountText.setVisibility(View.VISIBLE);
        }else {
            drawable.setColor(ResourcesCompat.getColor(res, R.color.md_light_blue_100, null));
            upvoteText.setTextColor(ResourcesCompat.getColor(res, R.color.md_blue_800, null));
            upvoteCountText.setTextColor(ResourcesCompat.getColor(res, R.color.md_blue_800, null));
            upvoteText.setText("Upvote");
            if (comment.getUserCount() <= 0) {
                upvoteCountText.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            }else {
                upvoteCountText.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
                upvoteCountText.setText(comment.getUserCount() + "");
            }
        }
    }

    /**
     * Does nothing when Comment.fromJson returns null, so every view and listener from the
     * previous bind stays in place. callback, which may be null, is told SUCCESS with the comment
     * id when the options dialog returns the Integer 1.
     */
    public void bind(JSONObject json, ResultCallback callback) {
        Comment comment = Comment.fromJson(json);
        if (comment != null) {
            answerText.setText(comment.getText());
            DisplayUtils.linkifyWebLinks(answerText);
            updateUpvoteState(comment);
            final User user = comment.getUser();
            // With no user the name, avatar and activity views keep their previous contents; the
            // profile click handlers below then do nothing.
            if (user != null) {
                userNameText.setText(TextFormatUtils.DisplayNameFormatter.format(user.getName()));
                // The achievement line is visible whenever the text is non-null, so an empty
                // string still gives a visible, empty line.
                if (user.getAchievementText() != null) {
                    userActivityText.setVisibility(View.VISIBLE);
                    userActivityText.setText(user.getAchievementText());
                }else {
                    userActivityText.setVisibility(View.GONE);
                }
                // A null or empty image URL shows the text unit fed with the user's name.
                // Otherwise Glide loads the URL into avatarImage through a circular transform
                // built with the app context.
                if (TextUtils.isEmpty(user.getImage())) {
                    userImageTextUnit.setVisibility(View.VISIBLE);
                    avatarImage.setVisibility(View.GONE);
                    userImageTextUnit.setName(user.getName());
                }else {
                    userImageTextUnit.setVisibility(View.GONE);
                    avatarImage.setVisibility(View.VISIBLE);
                    ImageTransforms.CircleTransform transform = new ImageTransforms.CircleTransform(AppContext.getContext());
                    Glide.with(AppContext.getContext()).load(user.getImage()).transform(transform).into(avatarImage);
                }
            }
            // Read from the raw JSON, not from Comment; a missing "isApproved" counts as false.
            if (json.optBoolean("isApproved")) {
                expertApprovedText.setVisibility(View.VISIBLE);
            }else {
                expertApprovedText.setVisibility(View.GONE);
            }
            // Avatar, text unit and name all open the same ProfileFragment for the captured user's
            // id.
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (user != null) AppContext.showFragment(ProfileFragment.newInstance(user.getUserId()), true, true);
                }
            });
            userImageTextUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (user != null) AppContext.showFragment(ProfileFragment.newInstance(user.getUserId()), true, true);
                }
            });
            userNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (user != null) AppContext.showFragment(ProfileFragment.newInstance(user.getUserId()),true, true);
                }
            });
            // The span is computed against the current time at bind, with seconds as the smallest
            // unit, and the displayed value comes from the JSON "ct" millis. The text does not
            // refresh while the row stays on screen. Example: a "ct" 90 seconds before now renders
            // as "1 minute ago".
            if (comment.getCreateTime() != 0) {
                verbText.setVisibility(View.VISIBLE);
                verbText.setText(DateUtils.getRelativeTimeSpanString(new Date(json.optLong("ct")).getTime(),
                        Calendar.getInstance().getTimeInMillis(), DateUtils.SECOND_IN_MILLIS));
            }else {
                verbText.setVisibility(View.GONE);
            }
            // The Comment is changed only after SUCCESS. The flag and count then flip relative to
            // the flag at callback time, and the control is repainted. Any other status only logs
            // an analytics event and leaves the control as it was.
            upvoteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResultCallback listener = new ResultCallback() {
                        @Override
                        public void onResult(DisplayUtils.FetchStatus status, Object result) {
                            if (status.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                                if (comment.isUserFlagged()) {
                                    comment.decrementUserCount();
                                    comment.setUserFlagged(false);
                                }else {
                                    comment.incrementUserCount();
                                    comment.setUserFlagged(true);
                                }
                                updateUpvoteState(comment);
                            }else {
                                AnalyticsTracker.trackEvent("Upvote", "fail", "Ans");
                            }
                        }
                    };
                    // Passes true when the comment is not yet upvoted and false when it is, since
                    // the flag still holds its pre-tap value here.
                    UpvoteTask.execute(comment.getCommentId(), !comment.isUserFlagged(), listener);
                }
            });
            // Shown only to a signed-in expert and never on ad comments. A tap posts "aprByExp"
            // for this answer's "id" with no result callback, so the bound "isApproved" badge is
            // not changed here.
            if (UserManager.getCurrentUser() != null && UserManager.getCurrentUser().isExpert() && !comment.isAd()) {
                expertApprovedMark.setVisibility(View.VISIBLE);
                expertApprovedMark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("aprByExp", true);
                            object.put("ty", "cm");
                            object.put("id", json.optString("id"));
                            ShortPostTask.execute("api/v1/updateactivity", object, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                expertApprovedMark.setVisibility(View.GONE);
            }
            // Non-editable comments get the answer-text listener cleared, so none from an earlier
            // bind of this recycled holder stays attached.
            if (comment.isEditable()) {
                // An Integer result of 1 is passed up as SUCCESS with the comment id, and only
                // when callback is non-null. A String result replaces the text shown in answerText
                // only; the Comment's own text stays as parsed.
                ResultCallback optionsCallback = new ResultCallback() {
                    @Override
                    public void onResult(DisplayUtils.FetchStatus status, Object result) {
                        if (status.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                            if (result instanceof Integer && (Integer)result == 1) {
                                if (callback != null) {
                                    callback.onResult(DisplayUtils.FetchStatus.SUCCESS, comment.getCommentId());
                                }
                            }else if (result instanceof String) {
                                answerText.setText((String) result);
                            }
                        }
                    }
                };
                answerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog gets the comment id, its parsed text and the author's id
                        // under "id", "text" and "db", with 1 as the first argument.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("id", comment.getCommentId());
                            object.put("text", comment.getText());
                            object.put("db", comment.getUser().getUserId());
                            CommentMenu.OptionsDialog.showOptions(1, object, optionsCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                answerText.setOnClickListener(null);
            }
        }
    }
}
