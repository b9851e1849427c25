/*
 * Lets the user paste a YouTube link, pick one category tag and post the video. Each edit of the
 * URL field that yields a video ID starts a YoutubeFetchTask, whose result fills selectedVideo and
 * the thumbnail. Submit reads the ID again from the field, builds a JSON body and hands it to
 * VideoPostTask with the callback from createPostCallback. Tag chips are built from the static
 * tagList, which must be filled before onCreateView runs; selectedTags and selectedTagIndex hold
 * the single chosen chip.
 */
package com.test.Fragments;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rhymebox.rain.R;
import com.test.task.VideoPostTask;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.ShortWriteFragment;
import com.test.Utils.YoutubeFetchTask;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUrlFragment extends BaseFragment {

    private View rootView;
    private EditText urlField;
    private EditText titleField;

    private TextView submitButton;

    /**
     * Static and read in onCreateView and by submit; when it is null or empty, the tag row is
     * hidden and submit needs no category.
     */
    public static JSONArray tagList;
    /**
     * Holds at most one tag, since selecting a chip clears the list first; its first element is
     * sent as tag.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();
    /**
     * Child index in tagLayout of the chosen chip, or -1 for none. It equals the chip's view tag
     * because the chips are added in loop order.
     */
    private int selectedTagIndex = -1;

    /**
     * Set by the fetch callback and cleared when a new fetch starts; while it is null, submit
     * sends no thumb or title.
     */
    private YoutubeFetchTask.VideoInfo selectedVideo;
    /**
     * The last fetch started, kept so that the next URL edit can cancel it.
     */
    private YoutubeFetchTask youtubeFetchTask;

    /**
     * The link is stored under the key video_id, and onCreateView copies it into the URL field,
     * which starts a fetch just as typing would. A null link leaves an empty bundle.
     */
    public static VideoUrlFragment newInstance(String videoUrl) {
        VideoUrlFragment fragment = new VideoUrlFragment();
        Bundle bundle = new Bundle();
        if (videoUrl != null)
            bundle.putString("video_id", videoUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the callback that VideoPostTask reports to. On SUCCESS the button stays disabled and
     * reads Posted, RhymesFragment.refresh() runs, and the screen closes if the fragment is still
     * attached.
     */
    private ResultCallback createPostCallback() {
        return new ResultCallback() {
            @Override
            public void onResult(DisplayUtils.FetchStatus result, Object data) {

                // The button is off while the post is on its way, so a second tap can't send it
                // again. A failure turns it back on as RETRY; the user must press it to resend.
                if (result.equals(DisplayUtils.FetchStatus.HOLD)) {
                    submitButton.setEnabled(false);
                } else if (result.equals(DisplayUtils.FetchStatus.FAIL)) {
                    submitButton.setEnabled(true);
                    submitButton.setText("RETRY");
                    AnalyticsTracker.trackEvent("VideoPost", "false", "YV");
                } else if (result.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                    AnalyticsTracker.trackEvent("VideoPost", "true", "YV");
                    submitButton.setText("Posted");
                    DisplayUtils.showLongToast("Posted");
                    RhymesFragment.refresh();
                    if (isAdded())
                        getActivity().onBackPressed();
                }
            }
        };
    }

    /**
     * Marked for API 16 because View.setBackground, used on the chips, arrived in that level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_url_dialog, container, false);

        urlField = (EditText) rootView.findViewById(R.id.add_video_url);
        titleField = (EditText) rootView.findViewById(R.id.vud_video_title);
        TextView categoryHintView = (TextView) rootView.findViewById(R.id.vud_category_select);

        submitButton = (TextView) rootView.findViewById(R.id.vud_submit_button);
        final ImageView thumbView = (ImageView) rootView.findViewById(R.id.youtube_thumb);
        final LinearLayout tagLayout = (LinearLayout) rootView.findViewById(R.id.vud_h_linear);
        final HorizontalScrollView tagScroll = (HorizontalScrollView) rootView.findViewById(R.id.vud_h_scroll);
        final ScrollView rootScroll = (ScrollView) rootView.findViewById(R.id.vud_root_view);

        AnalyticsTracker.trackPageView("SubmitVideo");

        // One chip per entry, labelled from each object's tag field; optString gives an empty
        // label when that field is missing.
        if (tagList != null && tagList.length() > 0) {

            for (int i = 0; i < tagList.length(); i++) {
                final String tag = tagList.optJSONObject(i).optString("tag");
                TextView textView = new TextView(AppContext.getCurrentActivity());
                textView.setTag(i);
                textView.setTextColor(Color.WHITE);
                int padding = DisplayUtils.dpToPx(5);
                int smallPadding = DisplayUtils.dpToPx(4);
                textView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, padding, 0);
                textView.setLayoutParams(layoutParams);
                // Each chip owns its own GradientDrawable, which the click handler recolours in
                // place.
                final GradientDrawable background = new GradientDrawable();
                textView.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        // Gives 10 to 99, so colorIndex is 0 to 3; a deselected tag gets a random one
                        // of the four colours rather than its first colour.
                        int randomNumber = new Random().nextInt(90) + 10;
                        int colorIndex = randomNumber % 4;
                        // Tapping the chosen chip deselects it. Tapping another chip makes it the
                        // single choice: the old chip turns from black to a random colour and the
                        // new one turns black.
                        if (selectedTags.contains(tag)) {
                            selectedTags.remove(tag);
                            switch (colorIndex) {
                                case 0:
                                    background.setColor(ResourcesCompat.getColor(getResources(), R.color.md_yellow_600, null));
                                    break;
                                case 1:
                                    background.setColor(ResourcesCompat.getColor(getResources(), R.color.md_green_300, null));
                                    break;
                                case 2:
                                    background.setColor(ResourcesCompat.getColor(getResources(), R.color.md_pink_300, null));
                                    break;
                                case 3:
                                    background.setColor(ResourcesCompat.getColor(getResources(), R.color.md_blue_300, null));
                                    break;
                                default:
                                    break;
                            }
                            textView.setBackground(background);

                            selectedTagIndex = -1;
                        } else {
                            // selectedTagIndex holds the old chip's child position, so getChildAt
                            // finds that chip and its drawable is recoloured.
                            if (selectedTagIndex != -1) {
                                TextView tv = (TextView) tagLayout.getChildAt(selectedTagIndex);
                                GradientDrawable background = (GradientDrawable) tv.getBackground();
                                switch (colorIndex) {
                                    case 0:
                                        background.setColor(ResourcesCompat.getColor(getResources(), R.color.md_yellow_600, null));
                                        break;
                                    case 1:
                                        background.setColor(ResourcesCompat.getColor(getResources(), R.color.md_green_300, null));
                                        break;
                                    case 2:
                                        background.setColor(ResourcesCompat.getColor(getResources(), R.color.md_pink_300, null));
                                        break;
                                    case 3:
                                        background.setColor(ResourcesCompat.getColor(getResources(), R.color.md_blue_300, null));
                                        break;
                                    default:
                                        break;
                                }
                                tv.setBackground(background);

                            }
                            selectedTagIndex = (Integer) textView.getTag();

                            selectedTags.clear();
                            selectedTags.add(tag);
                            background.setColor(Color.BLACK);
                            textView.setBackground(background);
                        }
                    }
                });
                // The starting colour cycles by position; for example, the chip at index 5 gives 5
                // % 4 = 1 and starts green.
                switch (i % 4) {
                    case 0:
                        background.setColor(ResourcesCompat.getColor(getResources(), R.color.md_yellow_600, null));
                        break;
                    case 1:
                        background.setColor(ResourcesCompat.getColor(getResources(), R.color.md_green_300, null));
                        break;
                    case 2:
                        background.setColor(ResourcesCompat.getColor(getResources(), R.color.md_pink_300, null));
                        break;
                    case 3:
                        background.setColor(ResourcesCompat.getColor(getResources(), R.color.md_blue_300, null));
                        break;
                    default:
                        break;
                }

                background.setCornerRadius(DisplayUtils.dpToPx(8));
                textView.setBackground(background);
                textView.setText(tag);
                tagLayout.addView(textView);
            }
        } else {
            tagScroll.setVisibility(View.GONE);
            categoryHintView.setVisibility(View.GONE);
        }

        // A null result changes nothing. The thumbnail is loaded from selectedVideo.url, while
        // submit sends selectedVideo.thumbnails.
        final ResultCallback youTubeVideoInfo = new ResultCallback() {
            @Override
            public void onResult(DisplayUtils.FetchStatus result, Object data) {
                if (data != null) {
                    selectedVideo = (YoutubeFetchTask.VideoInfo) data;
                    titleField.requestFocus();
                    Glide.with(AppContext.getCurrentActivity()).load(selectedVideo.url).into(thumbView);
                    rootScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootScroll.fullScroll(View.FOCUS_DOWN);
                            titleField.requestFocus();
                        }
                    }, 1000);

                }
            }
        };
        urlField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String q = s.toString();
                String videoId = DisplayUtils.extractYoutubeVideoId(q);
                // Each edit that still holds a recognisable ID starts a new fetch; selectedVideo
                // is cleared first so a post made meanwhile omits the old thumbnail and title, and
                // a fetch still running is cancelled so its result can't replace this one's.
                if (videoId != null) {
                    AnalyticsTracker.trackEvent("VideoAdded", "true", "YV");
                    selectedVideo = null;
                    if (youtubeFetchTask != null) {
                        youtubeFetchTask.cancel(true);
                    }
                    youtubeFetchTask = new YoutubeFetchTask(videoId, youTubeVideoInfo, false);
                    youtubeFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    AnalyticsTracker.trackEvent("VideoAdded", "false", "YV");
                    thumbView.setImageBitmap(null);
                    titleField.setText("");
                    DisplayUtils.showShortToast("Unable to recognize youtube video, try again");
                }
            }
        });


        // The watcher is attached above, so setting the prefilled link here triggers the same
        // fetch.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String videoUrl = bundle.getString("video_id");
            if (!TextUtils.isEmpty(videoUrl))
                urlField.setText(videoUrl);
        }

        // The learn link opens through DeepLinkRouter with a null second argument.
        rootView.findViewById(R.id.learn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLinkRouter.handleDeepLink("https://drive.google.com/file/d/EXAMPLE_FILE_ID/view?usp=sharing&intent=true", null);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID is taken again from the field's current text instead of from the last
                // fetch, so a post never waits for YoutubeFetchTask to finish.
                String videoUrl = urlField.getText().toString();
                String videoId = DisplayUtils.extractYoutubeVideoId(videoUrl);
                if (videoId != null) {
                    // A category is required only when tags were offered.
                    if (selectedTags.size() == 0 && tagList != null && tagList.length() > 0) {
                        AnalyticsTracker.trackEvent("VideoSelectCategory", "false", "YV");
                        DisplayUtils.showShortToast("Please seletec a category");
                    } else {
                        JSONObject bodyParams = new JSONObject();
                        try {
                            bodyParams.put("video", videoUrl);
                            // Each post carries a fresh id from ShortWriteFragment.generateTempId
                            // alongside the raw link and the extracted ID.
                            String tempId = ShortWriteFragment.generateTempId();
                            bodyParams.put("temp_id", tempId);
                            bodyParams.put("video_id", videoId);

                            if (selectedTags.size() > 0) {
                                AnalyticsTracker.trackEvent("VideoSelectCategory", "true", "YV");
                                bodyParams.put("tag", selectedTags.get(0));

                            }

                            // thumb and title are sent only after a fetch has returned; a blank
                            // title field falls back to the fetched title.
                            if (selectedVideo != null) {
                                bodyParams.put("thumb", selectedVideo.thumbnails);

                                String title = titleField.getText().toString();
                                bodyParams.put("title", TextUtils.isEmpty(title) ? selectedVideo.title : title);

                            }

                            // The button is not disabled here; that happens when the callback
                            // receives HOLD.
                            VideoPostTask.execute(bodyParams, createPostCallback());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    DisplayUtils.showShortToast("Unable to recognize youtube video, try again");
                }
            }
        });
        return rootView;
    }
}
