/*
 * Binds one short card: its title, save label, approval badge, a line of counts, the first slide's
 * image, and controls that depend on the role of curators, experts and the author. Tapping the
 * image gathers every item of type "avh" from the shared items list and opens a horizontal pager
 * at this short's index within that filtered list. Approval actions post JSON bodies through
 * ShortPostTask without a callback. Only the options menu reports back, through the bind's
 * callback. notifyEnabled is per-holder state that each bind resets to true and that a long press
 * on the approve control clears, deciding the "notify" value of the next approve post.
 */
package com.test.viewholders;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.rhymebox.rain.R;
import com.test.Fragments.HorizontalPagerFragment;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.MainThread;
import com.test.Utils.ResultCallback;
import com.test.Utils.TextFormatUtils;
import com.test.Utils.UserManager;
import com.test.Views.CustomTextUnitView;
import com.test.choice.Post;
import com.test.choice.User;
import com.test.e.ShortSaver;
import com.test.task.ShortPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView imageView;
    TextView titleText, viewCountText, likeCountText, commentCountText, markApprovedText, saveShortText, selfServiceText, markExpertApprovedText;
    CustomTextUnitView expertApprovedView;
    /**
     * Read from resources when the class initializes, so AppContext must already return a context
     * at that point.
     */
    public static int[] rainbowColors = AppContext.getContext().getResources().getIntArray(R.array.rainbow);
    /**
     * Static, so shared by every holder: the highest position seen so far, raised in bind and not
     * lowered anywhere in this class.
     */
    private static int lastAnimatedPosition = -1;
    private boolean notifyEnabled = true;

    public ShortViewHolder(View itemView) {
        super(itemView);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.article_image);
        titleText = (TextView) itemView.findViewById(R.id.title_artuv);
        markApprovedText = (TextView)itemView.findViewById(R.id.mark_approve_article);
        viewCountText = (TextView) itemView.findViewById(R.id.a_view_count);
        likeCountText = (TextView) itemView.findViewById(R.id.a_like_count);
        commentCountText = (TextView) itemView.findViewById(R.id.a_comment_count);
        expertApprovedView = (CustomTextUnitView) itemView.findViewById(R.id.expert_approved);
        expertApprovedView.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");
        markExpertApprovedText = (TextView)itemView.findViewById(R.id.mark_expert_approved);
        selfServiceText = (TextView)itemView.findViewById(R.id.self_service);
        saveShortText = (TextView)itemView.findViewById(R.id.save_short);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
    }

    /**
     * position is this card's adapter index, items is the full adapter list the pager filters, and
     * source is forwarded to the pager. callback gets SUCCESS with the post id when the menu
     * returns the Integer 1. A null json changes nothing.
     */
    public void bind(final JSONObject json, final int position, final ArrayList<JSONObject> items, final String source, final ResultCallback callback) {
        if (json != null) {
            final Post post = new Post(json);
            notifyEnabled = true;
            titleText.setText("");
            // Clears the previous card's image so a recycled holder does not show it while this
            // card's image loads or when this card has none.
            imageView.setImageBitmap(null);
            // Cards without "subData" show no image.
            JSONArray subData = json.optJSONArray("subData");

            titleText.setText(TextFormatUtils.DisplayNameFormatter.formatTitle(json.optString("t")));
            if (post.isSaved()) {
                saveShortText.setText("Delete");
            }else {
                saveShortText.setText("Save Short");
            }
            if (json.optBoolean("isApproved")) {
                expertApprovedView.setVisibility(View.VISIBLE);
            }else {
                expertApprovedView.setVisibility(View.GONE);
            }
            // showDot puts a bullet before each later count once an earlier count is visible.
            // Views go through MainThread.formatCount, while likes and comments show the raw
            // number. Example: vc=0, lc=5, cc=2 gives "5  Loved" and "• 2 Comments"; a nonzero vc
            // adds the bullet to both.
            boolean showDot = false;
            // optLong yields 0 for a missing key, so an absent count hides its view.
            long viewCount = json.optLong("vc");
            long likeCount = json.optLong("lc");
            long commentCount = json.optLong("cc");
            if (viewCount > 0) {
                showDot = true;
                viewCountText.setVisibility(View.VISIBLE);
                viewCountText.setText(MainThread.formatCount(viewCount) + " Views");
            }else {
                viewCountText.setVisibility(View.GONE);
            }
            if (likeCount > 0) {
                likeCountText.setVisibility(View.VISIBLE);
                StringBuilder builder = showDot ? new StringBuilder("• ") : new StringBuilder("");
                likeCountText.setText(builder.append(likeCount).append("  Loved").toString());
                showDot = true;
            }else {
                likeCountText.setVisibility(View.GONE);
            }
            if (commentCount > 0) {
                commentCountText.setVisibility(View.VISIBLE);
                StringBuilder builder = showDot ? new StringBuilder("• ") : new StringBuilder("");
                commentCountText.setText(builder.append(commentCount).append(" Comments"));
            }else {
                commentCountText.setVisibility(View.GONE);
            }
            // Only the first subData entry's "img" is used, and an empty one leaves the image
            // cleared. The request renders progressively, autoplays animations and passes the
            // holder's current controller as the old one.
            if (subData != null && subData.length() > 0) {
                JSONObject obj = subData.optJSONObject(0);
                if (!TextUtils.isEmpty(obj.optString("img"))) {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(obj.optString("img")))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(imageView.getController())
                            .setAutoPlayAnimations(true)
                            .build();
                    imageView.setController(controller);
                }
            }
            // A one-element array so the click handler can write to it. It starts as the adapter
            // position and is replaced by the index within the filtered list when this short's id
            // is found there. Example: items [avh A, ad, avh B] with this card B at position 2
            // gives list [A, B] and index 1.
            final int[] selectedPosition = {position};
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<JSONObject> list = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject obj = items.get(i);
                        if (obj.optString("ty").equals("avh")) {
                            list.add(obj);
                            if (obj.optString("id").equals(json.optString("id"))) {
                                selectedPosition[0] = list.size() - 1;
                            }
                        }
                    }
                    // Shorts flagged with "fs" also log a search_result event before the pager
                    // opens.
                    if (json.optBoolean("fs")) {
                        AnalyticsTracker.trackEvent("search_result", "short", "clicked");
                    }
                    AppContext.showFragment(HorizontalPagerFragment.newInstance(list, selectedPosition[0], source), true, true);
                    AnalyticsTracker.trackEvent("shorts", "clicked", "");
                }
            });
            // Only moves the shared lastAnimatedPosition up to this position when it is higher.
            if (position > lastAnimatedPosition) {
                Animation animation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.enter_from_right);
                animation.setDuration(300);
                lastAnimatedPosition = position;
            }
            // Shown to curators only for status 0. A tap posts "upstatus" for this id with the
            // holder's current notifyEnabled value.
            if (UserManager.getCurrentUser() != null && UserManager.getCurrentUser().isCurator() && json.optInt("status") == 0) {
                markApprovedText.setVisibility(View.VISIBLE);
                markApprovedText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("upstatus", true);
                            object.put("ty", "shrt");
                            object.put("id", json.optString("id"));
                            object.put("notify", notifyEnabled);
                            ShortPostTask.execute("api/v1/updateactivity", object, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                markApprovedText.setVisibility(View.GONE);
            }
            saveShortText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShortSaver.toggleSavedShort(post);
                }
            });
            // Returning false leaves the press unconsumed, so on release the click handler above
            // still runs and sends notify false.
            markApprovedText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    notifyEnabled = false;
                    return false;
                }
            });
            // Copies the short's "url" to the clipboard and shows a toast. Returning false leaves
            // the long press unconsumed.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    MainThread.copyToClipboard(json.optString("url"));
                    DisplayUtils.showShortToast("Copied link to clipboard, do not forget to paste.");
                    return false;
                }
            });
            // Offered only to experts, and only on shorts not already approved. A tap posts
            // "aprByExp" with type "shrt" for this id.
            if (UserManager.getCurrentUser() != null && UserManager.getCurrentUser().isExpert() && !json.optBoolean("isApproved")) {
                markExpertApprovedText.setVisibility(View.VISIBLE);
                markExpertApprovedText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("aprByExp", true);
                            object.put("ty", "shrt");
                            object.put("id", json.optString("id"));
                            ShortPostTask.execute("api/v1/updateactivity", object, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                markExpertApprovedText.setVisibility(View.GONE);
            }
            // A "user" that is missing or not an object reads as a user with no fields.
            final User user = new User(json.optJSONObject("user") != null ? json.optJSONObject("user") : new JSONObject());
            // The owner is detected by comparing the user's id with the author's user id;
            // experts and curators also see the menu.
            if (UserManager.getCurrentUser() != null && (UserManager.getCurrentUserId().equals(user.getUserId()) || UserManager.getCurrentUser().isExpert() || UserManager.getCurrentUser().isCurator())) {
                selfServiceText.setVisibility(View.VISIBLE);
            }else {
                selfServiceText.setVisibility(View.GONE);
            }
            // Opens the options dialog with 3 as the first argument, passing the short's id,
            // title, the full JSON as "data" and the author id as "db". Only the Integer 1 result
            // is acted on, reporting the post id upward.
            selfServiceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResultCallback listener = new ResultCallback() {
                        @Override
                        public void onResult(DisplayUtils.FetchStatus status, Object result) {
                            if (status.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                                if (result instanceof Integer && (Integer)result == 1) {
                                    if (callback != null) {
                                        callback.onResult(DisplayUtils.FetchStatus.SUCCESS, post.getPostId());
                                    }
                                }
                            }
                        }
                    };
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", json.optString("id"));
                        object.put("text", json.optString("t"));
                        object.put("data", json);
                        object.put("db", user.getUserId());
                        CommentMenu.OptionsDialog.showOptions(3, object, listener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
