/*
 * Binds one video item, given as a JSON object, into a reusable RecyclerView row. The row shows a
 * verb line with optional linked segments, the title, how long ago it was posted, counts, the
 * posting user, a favourite toggle, a curator-only spam button and a thumbnail loaded in the
 * background. The constructor looks up the child views once, and bindVideo runs on every rebind,
 * calling bindVerbs and updateFavoriteIcon along the way. Favourite state is the static
 * LaunchActivity.favoriteVideoIds set, which other rows also read, and lastVideoId lets a late
 * video-info result tell whether this row still shows the same video.
 */
package com.test.viewholders;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rhymebox.rain.R;
import com.test.Activities.LaunchActivity;
import com.test.Fragments.ProfileFragment;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.ApiClient;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.CustomLinkify;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.ImageTransforms;
import com.test.Utils.ResultCallback;
import com.test.Utils.TextFormatUtils;
import com.test.Utils.UserManager;
import com.test.Utils.YoutubeFetchTask;
import com.test.Views.IconUnitView;
import com.test.Views.UserImageTextUnitView;
import com.test.choice.User;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because bindVideo runs again whenever the row is reused, most views get both a shown branch and
 * a hidden branch, so that state from the previous item is overwritten.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {
    private TextView titleText, postedText;
    private ImageView thumbnail;
    private IconUnitView playButton;
    private ImageView userImage;
    private TextView userNameText;
    private UserImageTextUnitView userTextImageView;
    private TextView userSubtitleText;
    private LinearLayout userLayout;
    private FrameLayout userImageLayout;
    private TextView viewCountText;
    private TextView commentCountText;
    private TextView favoriteCountText;
    private TextView markSpamButton;
    private ImageView favoriteButton;
    private LinearLayout socialBar;
    private RelativeLayout verbLayout;
    private TextView verbText;
    /**
     * Resolved once here and then used as the link colour for every clickable verb segment.
     */
    private int blackColor;
    /**
     * Holds the video id from the most recent bindVideo call; the thumbnail callback compares its
     * captured id against this value.
     */
    private String lastVideoId;

    /**
     * Every findViewById cast has to match the view type declared in the layout, or construction
     * fails with a ClassCastException.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public VideoViewHolder(View itemView) {
        super(itemView);

        thumbnail = (ImageView) itemView.findViewById(R.id.vuv_image);
        playButton = (IconUnitView) itemView.findViewById(R.id.vuv_playButton);
        titleText = (TextView) itemView.findViewById(R.id.vuv_title);
        favoriteButton = (ImageView) itemView.findViewById(R.id.vuv_fav_button);
        verbLayout = (RelativeLayout) itemView.findViewById(R.id.video_verb);
        verbText = (TextView) itemView.findViewById(R.id.verb_text);
        userImage = (ImageView) itemView.findViewById(R.id.cuv_user_image);
        userNameText = (TextView) itemView.findViewById(R.id.comment_user_name);
        userTextImageView= (UserImageTextUnitView) itemView.findViewById(R.id.quv_user_text_image);
        userSubtitleText = (TextView) itemView.findViewById(R.id.user_acv_text);
        socialBar = (LinearLayout) itemView.findViewById(R.id.social_bar);
        viewCountText = (TextView) itemView.findViewById(R.id.view_text);
        commentCountText = (TextView) itemView.findViewById(R.id.comment_count);
        favoriteCountText= (TextView) itemView.findViewById(R.id.favorite_text);
        markSpamButton=(TextView) itemView.findViewById(R.id.mark_spam);
        userLayout = (LinearLayout) itemView.findViewById(R.id.user_verb_layout);
        userImageLayout= (FrameLayout) itemView.findViewById(R.id.layout_user_image);
        postedText= (TextView) itemView.findViewById(R.id.verb);
        // ResourcesCompat.getColor with a null theme resolves the colour the same way on older and
        // newer API levels.
        blackColor = ResourcesCompat.getColor(AppContext.getContext().getResources(), R.color.black, null);
    }


    /**
     * The filled heart drawable with a red filter marks a favourite. The outline drawable marks a
     * non-favourite, and clearing the filter stops a red tint left by an earlier bind from
     * carrying over.
     */
    private void updateFavoriteIcon(String videoId) {
        if (LaunchActivity.favoriteVideoIds.contains(videoId)) {
            favoriteButton.setImageDrawable(ResourcesCompat.getDrawable(AppContext.getContext().getResources(), R.drawable.ic_favorite_black_24dp, null));
            favoriteButton.setColorFilter(Color.RED);
        } else {
            favoriteButton.setImageDrawable(ResourcesCompat.getDrawable(AppContext.getContext().getResources(), R.drawable.ic_favorite_border_black_24dp, null));
            favoriteButton.clearColorFilter();
        }
    }

    /**
     * Handles three cases. An "rfm" array of {t, u} segments is joined into one text, with each
     * segment that has a URL made clickable over its own characters. A plain "verb" string is
     * shown without links. With neither, the layout is hidden.
     */
    private void bindVerbs(JSONObject object) {
        JSONArray rfm = object.optJSONArray("rfm");
        if (rfm != null) {
            verbLayout.setVisibility(View.VISIBLE);
            // append adds to the current text, so the reused TextView must be emptied first or the
            // offsets would not start at 0.
            verbText.setText("");
            int lastIndex = -1;
            for (int i = 0; i < rfm.length(); i++) {

                // A missing "t" yields an empty string, which leaves lastIndex at start - 1, so
                // the next segment begins at the same offset and no characters are linked.
                String text = rfm.optJSONObject(i).optString("t");

                int start = lastIndex + 1;
                verbText.append(text);
                // Worked example: "Ann" gives start 0 and lastIndex 2, so the span is 0 to 3 (end
                // exclusive); " liked" (6 chars) then gives start 3 and lastIndex 8, so the span
                // is 3 to 9.
                lastIndex = start + text.length() - 1;
                // The null fallback means that a segment without "u" stays plain text instead of
                // being linked to an empty string.
                final String url = rfm.optJSONObject(i).optString("u", null);

                // The callback captures this iteration's final url, so each span opens its own
                // link rather than the last segment's.
                ResultCallback linkCallback = new ResultCallback() {

                    @Override
                    public void onResult(DisplayUtils.FetchStatus status, Object data) {
                        DeepLinkRouter.handleDeepLink(url, null);
                    }
                };

                if (url != null) {
                    // The end offset passed here is exclusive, which is why it is lastIndex + 1.
                    CustomLinkify.linkify(verbText, url, start, lastIndex + 1, linkCallback, blackColor);
                }
            }
        } else if (object.has("verb")) {
            verbLayout.setVisibility(View.VISIBLE);
            verbText.setText(object.optString("verb"));
        } else {
            verbLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs in a fixed order: verbs, title, post time, spam button, counts, user, favourite,
     * thumbnail. lastVideoId is set before the video-info fetch starts, so the callback can
     * compare ids.
     */
    public void bindVideo(final JSONObject object) {
        final String videoId = object.optString("videoid");

        bindVerbs(object);

        // A "cust" title gets up to two lines and is never replaced by the fetched title.
        // Otherwise the title is limited to one line and is filled in by the video-info callback.
        if (object.has("cust")) {
            titleText.setText(object.optString("cust"));
            titleText.setMaxLines(2);
        } else {
            titleText.setMaxLines(1);
        }

        // "ct" is read as epoch milliseconds, and 0 or a missing value hides the label. For
        // example, a ct five minutes before now produces "posted 5 minutes ago", with one second
        // as the smallest unit.
        if (object.optLong("ct") != 0) {
            postedText.setVisibility(View.VISIBLE);
            String messageDate = android.text.format.DateUtils.getRelativeTimeSpanString(new Date(object.optLong("ct")).getTime(), Calendar.getInstance().getTimeInMillis(), android.text.format.DateUtils.SECOND_IN_MILLIS).toString();
            postedText.setText("posted " + messageDate);
        } else {
            postedText.setVisibility(View.GONE);
        }

        // Only a signed-in curator sees the button; everyone else has it hidden.
        if (UserManager.getCurrentUser() != null && UserManager.getCurrentUser().isCurator()) {
            markSpamButton.setVisibility(View.VISIBLE);
            markSpamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AsyncTask<Object, Void, Object>() {

                        private String response;

                        @Override
                        protected Object doInBackground(Object[] params) {
                            JSONObject body = new JSONObject();
                            try {
                                body.put("spam", true);
                                body.put("ty", "yv");
                                // The activity is identified by "eid", not by "videoid".
                                body.put("id", object.optString("eid"));
                                response = ApiClient.post("api/v1/updateactivity", body);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            // A null response means either the post returned nothing or building
                            // the body threw before the post ran.
                            if (response != null) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    String msc = object.optString("msc", "");
                                    // Only an "msc" of "700" counts as success. Any other code, a
                                    // missing code or a reply that cannot be parsed shows the
                                    // failure toast.
                                    if ("700".equals(msc)) {
                                        DisplayUtils.showLongToast("Marked spam");
                                    } else {
                                        DisplayUtils.showLongToast("Unable to mark spam");
                                    }
                                } catch (JSONException e) {
                                    DisplayUtils.showLongToast("Unable to mark spam");
                                    e.printStackTrace();
                                }
                            } else {
                                DisplayUtils.showLongToast("Unable to mark spam");
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                }
            });
        } else {
            markSpamButton.setVisibility(View.GONE);
        }

        // optInt returns 0 for a missing key, so absent counts fall into the zero branches below.
        int viewCount = object.optInt("vc");
        int commentCount = object.optInt("cc");
        int favoriteCount = object.optInt("fc");

        if (commentCount <= 0) {
            commentCountText.setVisibility(View.GONE);
        }
        // For example, a vc of 12 shows "12 Views", while 0 or less shows the invitation text.
        if (viewCount > 0) {
            viewCountText.setText(viewCount + " Views");
        } else {
            viewCountText.setText("Be the first one to view");
        }

        // For example, an fc of 3 shows "3 Favorite"; zero or less hides the label.
        if (favoriteCount > 0) {
            favoriteCountText.setVisibility(View.VISIBLE);
            favoriteCountText.setText(favoriteCount + " Favorite");
        } else {
            favoriteCountText.setVisibility(View.GONE);
        }

        // optJSONObject returns null when "user" is missing or not an object; whatever fromJson
        // returns then decides whether the user rows show.
        final User user = User.fromJson(object.optJSONObject("user"));

        if (user != null) {
            userLayout.setVisibility(View.VISIBLE);
            userImageLayout.setVisibility(View.VISIBLE);
            userNameText.setText(TextFormatUtils.DisplayNameFormatter.format(user.getName()));
            if (user.getAchievementText() != null) {
                userSubtitleText.setVisibility(View.VISIBLE);
                userSubtitleText.setText(user.getAchievementText());
            } else {
                userSubtitleText.setVisibility(View.GONE);
            }
            // Exactly one of the two avatar views is visible. A missing or empty image URL uses
            // the name-based view, and otherwise the photo is loaded.
            if(TextUtils.isEmpty(user.getImage())){
                userTextImageView.setVisibility(View.VISIBLE);
                userImage.setVisibility(View.GONE);
                userTextImageView.setName(user.getName());
            }else {
                userTextImageView.setVisibility(View.GONE);
                userImage.setVisibility(View.VISIBLE);
                // Glide loads the user image asynchronously into the ImageView, shaped by
                // CircleTransform.
                ImageTransforms.CircleTransform transform = new ImageTransforms.CircleTransform(AppContext.getContext());
                Glide.with(AppContext.getContext()).load(user.getImage()).transform(transform).into(userImage);
            }
        } else {
            userLayout.setVisibility(View.GONE);
            userImageLayout.setVisibility(View.GONE);
        }

        // The avatar, the text avatar and the name all open the same profile, using the user
        // captured in this bind.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.showFragment(ProfileFragment.newInstance(user.getUserId()), true, true);
            }
        });
        userTextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.showFragment(ProfileFragment.newInstance(user.getUserId()), true, true);
            }
        });

        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.showFragment(ProfileFragment.newInstance(user.getUserId()), true, true);
            }
        });

        // Recorded before the fetch below starts, so that a result arriving after a later rebind
        // fails the id comparison in the callback.
        lastVideoId = videoId;

        // Shows the current favourite state of this id when the row is bound.
        updateFavoriteIcon(videoId);

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // LaunchActivity.favoriteVideoIds is the shared favorites set; this toggles
                // membership and redraws the icon right away, before any network reply.
                if (LaunchActivity.favoriteVideoIds.contains(videoId)) {
                    // Removal only records the analytics event and updates the local set; no
                    // request is sent in this branch.
                    AnalyticsTracker.trackFavorite(false, videoId);
                    LaunchActivity.favoriteVideoIds.remove(videoId);
                    updateFavoriteIcon(videoId);
                    DisplayUtils.showLongToast("Favourite removed");
                } else {
                    AnalyticsTracker.trackFavorite(true, videoId);
                    LaunchActivity.favoriteVideoIds.add(videoId);
                    updateFavoriteIcon(videoId);
                    DisplayUtils.showLongToast("Added favourite");
                    // Adding also posts an update for this item's "eid" with incfc set to true, on
                    // the thread pool.
                    new AsyncTask<Object, Void, Object>() {

                        private String response;

                        @Override
                        protected Object doInBackground(Object[] params) {
                            JSONObject body = new JSONObject();
                            try {
                                body.put("ty", "yv");
                                body.put("id", object.optString("eid"));
                                body.put("incfc", true);
                                response = ApiClient.post("api/v1/updateactivity", body);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                }
                // Called after either change to the set.
                DisplayUtils.saveFavoriteRhymes();
            }
        });


        // Clears the previous item's bitmap, so a reused row does not show the old thumbnail while
        // the new fetch runs.
        thumbnail.setImageBitmap(null);
        ResultCallback videoInfoCallback = new ResultCallback() {
            @Override
            public void onResult(DisplayUtils.FetchStatus status, Object data) {

                // Results are ignored while the launch activity is not visible, since the fetch
                // can finish after the user has left, and once the holder shows another video.
                if ((data != null) && LaunchActivity.isVisible && videoId.equals(lastVideoId)) {
                    YoutubeFetchTask.VideoInfo vInfo = (YoutubeFetchTask.VideoInfo) data;
                    if (!object.has("cust")) {
                        titleText.setText(vInfo.title);
                    }
                    if (vInfo != null) {
                        // A height of 0 keeps the current layout params. Otherwise the thumbnail
                        // spans the full width and its height is the fetched value passed through
                        // dpToPx.
                        if (vInfo.height != 0) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(vInfo.height));
                            thumbnail.setLayoutParams(params);
                            thumbnail.requestLayout();
                        }
                    }

                    // Glide must not load into a destroyed activity. Activity.isDestroyed exists
                    // only from JELLY_BEAN_MR1, so older versions are checked with isFinishing
                    // alone.
                    Activity activity = (Activity) AppContext.getContext();
                    if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                            Glide.with(AppContext.getContext()).load(vInfo.url).into(thumbnail);
                    }
                }
            }
        };
        // Runs in parallel on the thread pool rather than on AsyncTask's default serial executor,
        // so fetches for different rows do not queue behind one another.
        new YoutubeFetchTask(videoId, videoInfoCallback, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // With an empty video id the thumbnail's click listener is cleared.
        if (!TextUtils.isEmpty(videoId)) {
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An "fs" flag sends a search-result analytics event before the video opens.
                    if (object.optBoolean("fs")) {
                        AnalyticsTracker.trackEvent("search_result", "you_video", "clicked");
                    }
                    // The item's download permission and "eid" are passed along with the video id.
                    AppContext.openYoutubeVideo(videoId, object.optBoolean("allow_download"), object.optString("eid"));
                }
            });
        } else {
            thumbnail.setOnClickListener(null);
        }
    }
}
