/*
 * Turns one short's JSON into a vertical list of slides inside a nested UniversalRecyclerView. The
 * list holds a header row, one row per subData slide, a padding row with a hint, and an ad row
 * when article ads are on. bind rebuilds that list each time, scrolls it to the top, binds the
 * like button to the short's id, then sends a view-count update from a background thread. A scroll
 * listener, replaced on each bind, moves the like button's bottom margin between 16 dp and 66 dp
 * depending on whether the last row is fully visible. The constructor hides the toolbar frame
 * once.
 */
package com.test.viewholders;

import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.rhymebox.rain.R;
import com.test.Utils.ApiClient;
import com.test.Utils.DisplayUtils;
import com.test.Utils.UserManager;
import com.test.Utils.likeanimation.LikeButtonView;
import com.test.Views.UniversalRecyclerView;
import com.test.choice.AdManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortsHeaderViewHolder extends RecyclerView.ViewHolder {
    UniversalRecyclerView recyclerView;
    LikeButtonView likeButton;
    FrameLayout toolbarFrame;
    /**
     * The listener added by the last bind, kept so the next bind can remove it before adding its
     * own; it is null before the first bind.
     */
    RecyclerView.OnScrollListener scrollListener;

    public ShortsHeaderViewHolder(View itemView) {
        super(itemView);
        recyclerView = (UniversalRecyclerView)itemView.findViewById(R.id.af_recycler_view);
        toolbarFrame = (FrameLayout)itemView.findViewById(R.id.toolbar_actionbar);
        likeButton = (LikeButtonView)itemView.findViewById(R.id.af_like_unlike);
        toolbarFrame.setVisibility(View.GONE);
    }

    public void bind(JSONObject articleJson) {
        ArrayList<JSONObject> list = new ArrayList<>();
        JSONObject headerJson = new JSONObject();
        JSONObject itemJson = new JSONObject();
        final String id = articleJson.optString("id");
        try {
            // The header row is type "arh" and copies the title, user and approval flag from the
            // short.
            headerJson.put("ty", "arh");
            headerJson.put("t", articleJson.optString("t"));
            headerJson.put("user", articleJson.optJSONObject("user"));
            headerJson.put("isApproved", articleJson.optBoolean("isApproved"));

            itemJson.put("ty", "ari");
            list.add(headerJson);
            // optJSONArray returns null when "subData" is missing; that counts as no slides.
            JSONArray subData = articleJson.optJSONArray("subData");
            // The padding and ad rows are added only when there is at least one slide; with no
            // slides the list holds just the header.
            if (subData != null && subData.length() > 0) {
                for (int i = 0; i < subData.length(); i++) {
                    JSONObject obj = subData.optJSONObject(i);
                    itemJson = new JSONObject();
                    itemJson.put("ty", "ari");
                    // Each slide row carries "des" and a nested "idata" object with "img". Missing
                    // fields become empty strings through optString.
                    itemJson.put("des", obj.optString("des"));
                    JSONObject object = new JSONObject();
                    object.put("img", obj.optString("img"));
                    itemJson.put("idata", object);
                    list.add(itemJson);
                }

                JSONObject padding = new JSONObject();
                padding.put("ty", "pd");
                padding.put("dp", "50");
                padding.put("txt", "Click on the Heart if you like the short.");
                list.add(padding);
                // The ad row is appended only while article ads are on; the scroll listener
                // checks the same flag before moving the like button.
                if(AdManager.showArticleAds) {
                    JSONObject o = new JSONObject();
                    o.put("ty","bad");
                    list.add(o);
                }
            }
            // Captured once per bind; since this is the button's own params object, changing its
            // margin and requesting layout moves the button.
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) likeButton.getLayoutParams();
            // Lifts the like button above the trailing ad row once the list has scrolled to its end;
            // the listener of an earlier bind is taken off first.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Acts only when scrolling stops. With article ads off, it leaves the margin
                    // as it is.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!AdManager.showArticleAds) {
                            return;
                        }
                        LinearLayoutManager layoutManager = (LinearLayoutManager) ShortsHeaderViewHolder.this.recyclerView.getLayoutManager();
                        // Example: with 6 items, a last fully visible position of 5 sets 66 dp,
                        // and any lower position sets 16 dp. Layout is requested only when the
                        // margin actually changes.
                        int last = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (last == ShortsHeaderViewHolder.this.recyclerView.getAdapter().getItemCount() - 1) {
                            if (layoutParams.bottomMargin != DisplayUtils.dpToPx(66)) {
                                layoutParams.bottomMargin = DisplayUtils.dpToPx(66);
                                likeButton.requestLayout();
                            }
                        }else {
                            if (layoutParams.bottomMargin != DisplayUtils.dpToPx(16)) {
                                layoutParams.bottomMargin = DisplayUtils.dpToPx(16);
                                likeButton.requestLayout();
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            // Replaces the nested list's rows, then returns to the first row so a recycled holder
            // does not keep the previous short's scroll offset.
            recyclerView.loadWithItems(null, list);
            recyclerView.getLayoutManager().scrollToPosition(0);
            // The liked state comes from UserManager using the id and the "lf" flag, and the
            // button is bound with type "shrt".
            boolean hasTag = UserManager.hasTag(articleJson.optString("id"), articleJson.optBoolean("lf"));
            likeButton.bind(articleJson.optString("id"), hasTag, "shrt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (id != null) {
            // Each bind posts "incvc" for this short on AsyncTask's thread pool, off the main
            // thread, so binding the same short again sends another update.
            new AsyncTask() {
                String response;
                @Override
                protected Object doInBackground(Object[] params) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("ty", "shrt");
                        object.put("id", id);
                        object.put("incvc", true);
                        response = ApiClient.post("api/v1/updateactivity", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        }
    }
}
