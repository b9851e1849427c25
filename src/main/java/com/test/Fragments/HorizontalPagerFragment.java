package com.test.Fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.rhymebox.rain.R;
import com.test.Utils.ApiClient;
import com.test.Utils.DisplayUtils;
import com.test.Views.IconUnitView;
import com.test.adapter.FeedAdapter;
import com.test.choice.Post;
import com.test.e.ShortSaver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages sideways through a feed's shorts, each shown as the short's detail block. The top bar has
 * back, the short's category, share and save. Reaching the last short loads the feed's next page.
 */
public class HorizontalPagerFragment extends BaseFragment {
    @BindView(R.id.afp_list)
    RecyclerViewPager mRecyclerView;
    @BindView(R.id.af_back_icon)
    IconUnitView backButton;
    @BindView(R.id.af_category)
    TextView category;
    @BindView(R.id.af_share)
    TextView share;
    @BindView(R.id.af_save)
    TextView save;

    private View rootView;
    private Unbinder unbinder;
    private FeedAdapter adapter;
    private ArrayList<JSONObject> shorts;
    private int selectedIndex;
    /**
     * Empty when there is no further page; null while a page is loading.
     */
    private String nextUrl;

    public HorizontalPagerFragment() {
    }

    /**
     * The shorts are kept on the instance, not in the arguments, as they are not parcelable.
     */
    public static HorizontalPagerFragment newInstance(ArrayList<JSONObject> shorts, int selectedIndex, String nextUrl) {
        HorizontalPagerFragment fragment = new HorizontalPagerFragment();
        // Not copied here; onCreateView copies it before handing it to the adapter.
        fragment.shorts = shorts;
        fragment.selectedIndex = selectedIndex;
        fragment.nextUrl = nextUrl;
        return fragment;
    }

    /**
     * Points the top bar at the short on the given page.
     */
    private void showPage(int position) {
        final JSONObject shortJson = adapter.getItemAt(position);
        // A position with no item leaves the top bar as it was.
        if (shortJson == null) {
            return;
        }
        String cat = shortJson.optString("cat");
        category.setText(cat);
        category.setVisibility(TextUtils.isEmpty(cat) ? View.INVISIBLE : View.VISIBLE);
        save.setText(shortJson.optBoolean("saved") ? "Delete" : "Save Short");
        // Listeners are replaced on every page change, so they act on the short now shown.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShortSaver.toggleSavedShort(new Post(shortJson));
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the view of the page now in front, with "t" and "url" on separate lines.
                DisplayUtils.shareViewImage(mRecyclerView.getLayoutManager().findViewByPosition(mRecyclerView.getCurrentPosition()),
                        shortJson.optString("t") + "\n" + shortJson.optString("url"));
            }
        });
        // Only on the last loaded short, when there is a next url and no load running; a running
        // load has set nextUrl to null.
        if (position == adapter.getItemCount() - 1 && !TextUtils.isEmpty(nextUrl)) {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        final String url = nextUrl;
        // Cleared before the request, so scrolls during the load do not start a second one.
        nextUrl = null;
        ApiClient.getAsync(url, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int status, String response) {
                try {
                    JSONObject page = new JSONObject(response);
                    // A page whose msc is not "700" is dropped and its url restored, so it is
                    // tried again.
                    if (!page.optString("msc").equals("700")) {
                        nextUrl = url;
                        return;
                    }
                    // optString gives "" when "next" is missing, which ends paging.
                    nextUrl = page.optString("next");
                    JSONArray blocks = page.optJSONArray("blocks");
                    ArrayList<JSONObject> more = new ArrayList<>();
                    for (int i = 0; blocks != null && i < blocks.length(); i++) {
                        // Only "avh" blocks are kept; other block types are dropped.
                        if (blocks.getJSONObject(i).optString("ty").equals("avh")) {
                            more.add(blocks.getJSONObject(i));
                        }
                    }
                    adapter.addItems(more);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not valid JSON also restores the url.
                    nextUrl = url;
                }
            }

            @Override
            public void onError(int code, Exception exception) {
                // Tried again when the last page is shown next time.
                nextUrl = url;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and kept, so coming back to the pager keeps the page that was open.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_horizontal_pager, container, false);
            unbinder = ButterKnife.bind(this, rootView);

            adapter = new FeedAdapter();
            // Shorts ("avh") are shown as their detail block instead of a feed card.
            adapter.setArticlesEnabled(true);
            // addItems empties the list it is given, so it gets a copy.
            adapter.addItems(new ArrayList<>(shorts));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.scrollToPosition(selectedIndex);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        showPage(mRecyclerView.getCurrentPosition());
                    }
                }
            });
            // The scroll listener reacts only to a scroll coming to rest, so the first page's bar
            // is set directly.
            showPage(selectedIndex);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            // Unbound in onDestroy, not onDestroyView, since the kept view and its bindings are
            // reused when the view is recreated.
            unbinder.unbind();
        }
    }
}
