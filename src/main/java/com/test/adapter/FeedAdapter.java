/*
 * Shows a feed of JSON items in a RecyclerView and fetches the feed from the server page by page.
 * Each item's "ty" string is mapped to a view type code, and that code picks both the layout and
 * the view holder. loadFeed starts a feed: it clears the list, adds any starting items and runs a
 * FeedLoadTask. That task fetches the URL off the main thread, appends the response's "blocks"
 * through addItems and stores the "next" URL. The scroll listener and the end of each load then
 * request the next page when the last row is visible. One shared stateJson object serves as the
 * footer row and is appended and removed as loads start and finish.
 */
package com.test.adapter;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rhymebox.rain.R;
import com.test.Fragments.AskQuestionFragment;
import com.test.Fragments.GreetingFragment;
import com.test.Fragments.UpdateAppFragment;
import com.test.Fragments.VideoUrlFragment;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.ApiClient;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.DisplayUtils.FetchStatus;
import com.test.Utils.DialogCallback;
import com.test.Utils.EventListener;
import com.test.Utils.EventNames;
import com.test.Utils.MainThread;
import com.test.Utils.ResultCallback;
import com.test.Utils.StringAsyncTask;
import com.test.Utils.SyncPrefs;
import com.test.Views.UniversalRecyclerView;
import com.test.choice.AdManager;
import com.test.viewholders.AdViewHolder;
import com.test.viewholders.BannerAdViewHolder;
import com.test.viewholders.AnswerViewHolder;
import com.test.viewholders.ArticleItemViewHolder;
import com.test.viewholders.ArticleViewHolder;
import com.test.viewholders.DashboardGridHolder;
import com.test.viewholders.DownloadViewHolder;
import com.test.viewholders.DrawerItemHolder;
import com.test.viewholders.DrawerUserViewHolder;
import com.test.viewholders.EmptyViewHolder;
import com.test.viewholders.ErrorProgressHolder;
import com.test.viewholders.FeedbackViewHolder;
import com.test.viewholders.ItemGridHolder;
import com.test.viewholders.LinkViewHolder;
import com.test.viewholders.QuestionViewHolder;
import com.test.viewholders.SavedRhymesViewHolder;
import com.test.viewholders.ShortViewHolder;
import com.test.viewholders.ShortsHeaderViewHolder;
import com.test.viewholders.SpacerViewHolder;
import com.test.viewholders.TrendingViewHolder;
import com.test.viewholders.UserProfileViewHolder;
import com.test.viewholders.UserViewHolder;
import com.test.viewholders.VideoViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdapter extends RecyclerView.Adapter {

    /**
     * Maps each item "ty" string to a view type code from 0 to 21; typeCodeOf turns any other
     * string into -1, which shows an empty layout.
     */
    private static final Map<String, Integer> TYPE_CODES = new Hashtable<>();

    static {
        TYPE_CODES.put("vv", 0);
        TYPE_CODES.put("ovv", 1);
        TYPE_CODES.put("fdbq", 2);
        TYPE_CODES.put("ctd", 3);
        TYPE_CODES.put("qa", 4);
        TYPE_CODES.put("ans", 5);
        TYPE_CODES.put("prgs", 6);
        TYPE_CODES.put("eos", 7);
        TYPE_CODES.put("ccat", 8);
        TYPE_CODES.put("trn", 9);
        TYPE_CODES.put("badv", 10);
        TYPE_CODES.put("arh", 11);
        TYPE_CODES.put("ari", 12);
        TYPE_CODES.put("avh", 13);
        TYPE_CODES.put("dtop", 14);
        TYPE_CODES.put("ditem", 15);
        TYPE_CODES.put("afv", 16);
        TYPE_CODES.put("ph", 17);
        TYPE_CODES.put("pd", 18);
        TYPE_CODES.put("bad", 19);
        TYPE_CODES.put("usr", 20);
        TYPE_CODES.put("dig", 21);
    }


    /**
     * Footer row data, created once with "ty" "prgs". The same instance is appended every time and
     * its "state" is changed in place, so a bound footer always reads the latest state.
     */
    private JSONObject stateJson;
    /**
     * Backing list, where list index equals adapter position; addItems and removeLoadingFooter
     * keep the footer, when present, as the last element.
     */
    private ArrayList<JSONObject> items;
    private UniversalRecyclerView recyclerView;
    private ArrayMap<String, EventListener> callbacks;
    /**
     * The footer holder bound most recently, kept so a failed load can rebind it to its failed
     * state with a retry action.
     */
    private ErrorProgressHolder footerViewHolder;
    private DialogCallback resultListener;
    /**
     * The "next" value from the last successful forward page; an empty value stops automatic
     * paging.
     */
    private String nextUrl;
    private String previousUrl;
    /**
     * loadListener receives the number of blocks each page returned, and prevCallback is notified
     * on the fetchPrevious path.
     */
    private ResultCallback loadListener, prevCallback;
    /**
     * Set by every FeedLoadTask constructor, so it holds the URL of the most recently built task,
     * whether or not that task has finished.
     */
    private String currentUrl;
    /**
     * Built by loadFeed; holders call it with an item id to delete that row.
     */
    private ResultCallback removeCallback;
    private FeedLoadTask currentTask;
    /**
     * The URL given to loadFeed; only the response for this URL is passed to resultListener.
     */
    private String requestedUrl;
    /**
     * When true, type 13 items are shown with the type 16 holder instead; see typeCodeOf.
     */
    private boolean articlesEnabled;
    /**
     * True while a footer appended by setLoadState is expected to be the last item;
     * removeLoadingFooter relies on it.
     */
    private boolean loading = false;
    /** Counts loadFeed calls; a page task keeps the count it was built under. */
    private int feedCount;


    public FeedAdapter() {
        items = new ArrayList<>();
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager, because the listener casts it as
     * soon as the listener is created.
     */
    public FeedAdapter(UniversalRecyclerView rv) {
        this();
        recyclerView = rv;
        try {
            // Footer row with no state yet; setLoadState adds the state each time the footer is
            // appended.
            stateJson = new JSONObject().put("ty", "prgs");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward scrolls never
                // start a load.
                if (dy > 0) {
                    // Scrolling down
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    // End of list is reached when the first visible index plus the visible child
                    // count reaches the total. For example, 20 items, first visible 15 and 5
                    // visible gives 20 >= 20. Requiring more than one item keeps a lone footer or
                    // a single item from triggering paging.
                    if (items.size() > 1 && visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        //End of list
                        if (!TextUtils.isEmpty(nextUrl) && !nextUrl.equals(currentUrl)) {
                            // A zero delay defers the start until after this scroll callback, and
                            // nextUrl is checked again because it may have been cleared in
                            // between.
                            MainThread.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(nextUrl))
                                        new FeedLoadTask(nextUrl, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }, 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes only the first item whose "id" matches; the break is required because continuing the
     * for-each loop after items.remove would throw ConcurrentModificationException. A null or
     * empty id changes nothing.
     */
    private void removeItemById(String id) {
        if (TextUtils.isEmpty(id)) return;
        int i = -1;
        for (JSONObject obj : items) {
            i++;
            if (id.equals(obj.optString("id"))) {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * put returns stateJson itself, so the shared footer object is appended with the new state: 1
     * while loading and 2 after a failure. The loading flag becomes true only if the put
     * succeeded.
     */
    private void setLoadState(int state) {
        boolean written = false;
        try {
            addItem(stateJson.put("state", state));
            written = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loading = written;
    }

    /**
     * Pops the last item only if the loading flag is set and that item has "ty" "prgs"; in both
     * cases the flag is cleared. Returns curr reduced by one when a footer was removed. For
     * example, addItems passes a size of 10 with the footer last, gets 9 back, and inserts its new
     * items at 9.
     */
    private int removeLoadingFooter(int curr) {
        if (loading && items.size() > 0) {
            if ("prgs".equals(items.get(items.size() - 1).optString("ty"))) {
                items.remove(items.size() - 1);
                // items.size() after the removal equals the old index of the last row, which is
                // the position that disappeared.
                notifyItemRemoved(items.size());
                if (curr > 0) curr--;
                loading = false;
            } else {
                loading = false;
            }
        }
        return curr;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An item with no "ty" yields "" and therefore -1, the empty layout.
        return typeCodeOf(items.get(position).optString("ty", ""));
    }

    /**
     * Returns -1 for null or unknown strings. The "avh" code 13 becomes 16 when articlesEnabled is
     * set, so the same items are bound by ShortsHeaderViewHolder instead of ShortViewHolder.
     */
    public int typeCodeOf(String ty) {
        if (ty == null || !TYPE_CODES.containsKey(ty))
            return -1;
        else
            return TYPE_CODES.get(ty) == 13 && articlesEnabled ? 16 : TYPE_CODES.get(ty);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v;
        // Layouts are inflated from the application context taken from AppContext, not from the
        // parent's context.
        LayoutInflater li = LayoutInflater.from(AppContext.getContext());
        switch (viewType) {
            case 0:
                v = li.inflate(R.layout.video_unit_view, parent, false);
                vh = new VideoViewHolder(v);
                break;
            case 1:
                v = li.inflate(R.layout.offline_video_unit_view, parent, false);
                vh = new SavedRhymesViewHolder(v, this);
                break;
            case 2:
                v = li.inflate(R.layout.feedback_card_unit_view, parent, false);
                vh = new FeedbackViewHolder(v);
                break;
            case 3:
                v = li.inflate(R.layout.category_title, parent, false);
                vh = new LinkViewHolder(v);
                break;
            case 4:
                v = li.inflate(R.layout.question_unit_view, parent, false);
                vh = new QuestionViewHolder(v);
                break;
            case 5:
                v = li.inflate(R.layout.comment_unit_view, parent, false);
                vh = new AnswerViewHolder(v);
                break;
            case 6:
                v = li.inflate(R.layout.footer_unit_view, parent, false);
                vh = new ErrorProgressHolder(v);
                break;
            case 7:
                v = li.inflate(R.layout.new_offline_rhyme, parent, false);
                vh = new DownloadViewHolder(v);
                break;
            case 8:
                // The category grid row is built in code as a bare LinearLayout instead of being
                // inflated.
                LinearLayout featuredCategories = new LinearLayout(AppContext.getContext());
                vh = new ItemGridHolder(featuredCategories);
                break;
            case 9:
                v = li.inflate(R.layout.trending_unit_view, parent, false);
                vh = new TrendingViewHolder(v);
                break;
            case 10:
                v = li.inflate(R.layout.advertise_view, parent, false);
                vh = new AdViewHolder(v);
                break;

            /**
             * Article and short view holders
             */
            case 11:
                v = li.inflate(R.layout.article_header_view, parent, false);
                vh = new ArticleViewHolder(v);
                break;
            case 12:
                v = li.inflate(R.layout.article_item_unit_view, parent, false);
                vh = new ArticleItemViewHolder(v);
                break;
            case 13:
                v = li.inflate(R.layout.article_unit_view, parent, false);
                vh = new ShortViewHolder(v);

                break;
            /**
             * Drawer view holders
             */
            case 14:
                v = li.inflate(R.layout.drawer_top_layout, parent, false);
                vh = new DrawerUserViewHolder(v);
                break;
            case 15:
                v = li.inflate(R.layout.drawer_item, parent, false);
                vh = new DrawerItemHolder(v);
                break;
            case 16:
                v = li.inflate(R.layout.article_fragment, parent, false);
                vh = new ShortsHeaderViewHolder(v);
                break;

            /**
             * Profile view holders
             */
            case 17:
                v = li.inflate(R.layout.profile_top_layout, parent, false);
                vh = new UserProfileViewHolder(v);
                break;
            case 18:
                v = li.inflate(R.layout.empty_margin, parent, false);
                vh = new SpacerViewHolder(v);
                break;
            case 19:
                v = li.inflate(R.layout.banner_add_unit, parent, false);
                vh = new BannerAdViewHolder(v);
                break;
            case 20:
                v = li.inflate(R.layout.user_card_view, parent, false);
                vh = new UserViewHolder(v);
                break;
            case 21:
                v = li.inflate(R.layout.drawer_grid_item, parent, false);
                vh = new DashboardGridHolder(v);
                break;
            // getItemViewType returns only typeCodeOf values, which are -1, 0 to 21, or 16 in
            // place of 13, so each code it produces has a case above.
            case -1:
                v = li.inflate(R.layout.empty_layout, parent, false);
                vh = new EmptyViewHolder(v);
                break;
            default:
                break;

        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final JSONObject json = items.get(position);
        // The -1 empty holder has no case, so it is left unbound.
        switch (holder.getItemViewType()) {
            case 0:
                ((VideoViewHolder) holder).bindVideo(json);
                break;
            case 1:
                ((SavedRhymesViewHolder) holder).bind(json);
                break;
            case 2:
                ((FeedbackViewHolder) holder).bind(json, removeCallback);
                break;
            case 3:
                ((LinkViewHolder) holder).bind(json);
                break;
            case 4:
                ((QuestionViewHolder) holder).bind(json);
                break;
            case 5:
                ((AnswerViewHolder) holder).bind(json, removeCallback);
                break;
            case 6:
                // Kept for handleResult. The retry callback marks the footer as loading and then
                // reloads currentUrl, the URL of the most recently built task.
                footerViewHolder = (ErrorProgressHolder) holder;
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onResult(FetchStatus status, Object obj) {
                        try {
                            stateJson.put("state", "1");
                            footerViewHolder.bindState(stateJson, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new FeedLoadTask(currentUrl, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                };
                footerViewHolder.bindState(stateJson, callback);
                break;
            case 7:
                ((DownloadViewHolder) holder).bind(json);
                break;
            case 8:
                ((ItemGridHolder) holder).bindItems(json.optJSONArray("catList"));
                break;
            case 9:
                ((TrendingViewHolder) holder).bind(json.optJSONArray("t"));
                break;
            case 10:
                ((AdViewHolder) holder).bind(json);
                break;
            case 13:
                ((ShortViewHolder) holder).bind(json,
                        position, items, nextUrl, removeCallback);
                break;
            case 14:
                ((DrawerUserViewHolder) holder).bind(json);
                break;
            case 15:
                ((DrawerItemHolder) holder).bind(json, position);
                break;
            case 17:
                ((UserProfileViewHolder) holder).bind(json);
                break;
            case 18:
                ((SpacerViewHolder) holder).bind(json);
                break;
            case 11:
                ((ArticleViewHolder) holder).bind(json);
                break;
            case 12:
                ((ArticleItemViewHolder) holder).bind(json);
                break;
            case 16:
                ((ShortsHeaderViewHolder) holder).bind(json);
                break;
            case 19:
                ((BannerAdViewHolder) holder).loadAd();
                break;
            case 20:
                ((UserViewHolder) holder).bind(json);
                break;
            case 21:
                ((DashboardGridHolder) holder).bind(json);
                break;

        }

    }


    /**
     * Receives the parsed response object, but only for the page whose URL was passed to loadFeed.
     */
    public void setResultListener(DialogCallback resultListener) {
        this.resultListener = resultListener;
    }

    public void putCallback(String id, EventListener listener) {
        // A null or empty id, or a null listener, is ignored; a repeated id replaces the earlier
        // listener. The map is created on first use.
        if (id == null || listener == null || id.equals("")) return;
        if (callbacks == null) callbacks = new ArrayMap<>();
        callbacks.put(id, listener);
    }

    public void loadFeed(String url, List<JSONObject> startItems, ResultCallback callback) {
        // Incremented before anything else, so any task built for the previous feed carries an old
        // count and drops its result in handleResult.
        feedCount++;
        this.items.clear();
        notifyDataSetChanged();
        // addItems filters startItems in place and then clears it, so the caller's list must be
        // mutable and ends up empty.
        addItems(startItems);
        loadListener = callback;
        removeCallback = new ResultCallback() {
            @Override
            public void onResult(FetchStatus status, Object obj) {
                removeItemById((String) obj);
            }
        };
        // With an empty url only the start items are shown and no request is made.
        if (!TextUtils.isEmpty(url)) {
            requestedUrl = url;
            currentTask = new FeedLoadTask(url, false);
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Unlike addItems, this neither filters by type nor removes the footer, and the list is copied
     * as given.
     */
    public void appendItems(ArrayList<JSONObject> items) {
        int insertPosition = getItemCount();
        this.items.addAll(insertPosition, items);
        notifyItemInserted(insertPosition);
    }

    /**
     * Filters the given list in place, then moves the footer out of the way, appends the remaining
     * items and clears the caller's list. Unknown types are dropped. Feedback items (2) are
     * dropped when their id is in SyncPrefs.getFeedbackIds. Download items (7) without "offline"
     * true are dropped when their id appears in SyncPrefs.getOfflineJson.
     */
    public void addItems(List<JSONObject> items) {
        if (items != null) {
            Iterator<JSONObject> iterator = items.iterator();
            while (iterator.hasNext()) {
                JSONObject json = iterator.next();
                int ty = typeCodeOf(json.optString("ty"));
                // The iterator's own remove keeps the iteration valid while the list shrinks.
                if (ty == -1) iterator.remove();
                if (ty == 2) {
                    if (SyncPrefs.getFeedbackIds().contains(json.optString("id"))) {
                        iterator.remove();
                    }
                } else if (ty == 7 && !json.optBoolean("offline", false)) {
                    if (SyncPrefs.getOfflineJson().contains(json.optString("id"))) {
                        iterator.remove();
                        continue;
                    }
                }
            }

            int pos;
            synchronized (this.items) {
                // The insert position is the old size, reduced by one if a footer was removed. For
                // example, 10 rows ending in a footer gives 9, and 3 added rows are reported as a
                // range starting at 9.
                pos = removeLoadingFooter(this.items.size());
                this.items.addAll(items);
            }
            if (items.size() == 1) {
                notifyItemInserted(pos);
            } else
                notifyItemRangeInserted(pos, items.size());
            // Clearing the argument is why loadFeed's startItems list ends up empty.
            items.clear();
        }

    }

    public void addItem(JSONObject item) {
        // Always appends at the end, after any footer already present.
        int pos = getItemCount();
        items.add(pos, item);
        notifyItemInserted(pos);
    }

    public void setArticlesEnabled(boolean enabled) {
        articlesEnabled = enabled;
    }

    public JSONObject getItemAt(int pos) {
        // Returns null for a position outside the list instead of throwing.
        return pos >= 0 && pos < items.size() ? items.get(pos) : null;
    }

    /**
     * One page request. fetchPrevious selects the "pre" URL and prevCallback instead of the "next"
     * URL, and every construction shown here passes false.
     */
    protected class FeedLoadTask extends StringAsyncTask {
        private final String url;
        /**
         * The field initializer runs at construction, tying the task to the feed that was current
         * when it was built, not when it runs.
         */
        private final int feed = feedCount;
        String result;
        boolean fetchPrevious = false;

        FeedLoadTask(String url, boolean fetchPrevious) {
            super();
            // Updated on construction, before execution, so the scroll check treats a page as
            // requested as soon as its task exists.
            currentUrl = url;
            this.url = url;
            this.fetchPrevious = fetchPrevious;
        }


        @Override
        protected void onPreExecute() {
            if (DisplayUtils.loggingEnabled)
                Log.d(EventNames.universalListAdapter, "in preexc " + url);
            super.onPreExecute();
            // Drops any earlier footer, for example a failed one, before appending the footer in
            // its loading state.
            removeLoadingFooter(1);
            setLoadState(1);
        }

        @Override
        protected Void runInBackground(String... s) {
            // Blocking network call on the worker thread; the body is kept on the task for
            // handleResult, and a null or empty body takes the failure path there.
            result = ApiClient.getJson(url);
            return null;
        }

        /**
         * Runs on the main thread. A task started for an earlier feed drops its result. Any "msc"
         * other than "700" appends the footer in its failed state (2), whose tap retries, and adds
         * nothing.
         */
        protected void handleResult(Void aVoid) {
            if (feed != feedCount) return;
            // Removes the loading footer added in onPreExecute, so blocks appended later are not
            // placed after it.
            removeLoadingFooter(1);
            if (!TextUtils.isEmpty(result)) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj != null) {
                    try {
                        if (!obj.optString("msc", "").equals("700")) {
                            setLoadState(2);
                            return;
                        }
                        if (fetchPrevious) {
                            if (fetchPrevious && prevCallback != null)
                                prevCallback.onResult(FetchStatus.SUCCESS, null);
                            previousUrl = obj.optString("pre");
                        } else {
                            nextUrl = obj.optString("next");
                        }
                        // The following values are copied into static fields of other classes, so
                        // each successful page changes settings used across the app.
                        if (obj.has("hint")) {
                            AskQuestionFragment.questionHint = obj.optString("hint");
                        }
                        if (obj.has("n_full_ad_count")) {
                            AdManager.fullAdCount = obj.optInt("n_full_ad_count");
                        }
                        if (obj.has("n_full_y_ad_count")) {
                            AdManager.fullYAdCount = obj.optInt("n_full_y_ad_count");
                        }
                        if (obj.has("show_ads_article")) {
                            AdManager.showArticleAds = obj.optBoolean("show_ads_article", false);
                        }
                        if (obj.has("banner")) {
                            final JSONObject banner = obj.optJSONObject("banner");
                            // The update prompt is skippable unless the nested "banner" object has
                            // "skip" false. For example, {"update_app":…, "banner":{"skip":false}}
                            // shows a prompt that cannot be skipped.
                            if (banner.has("update_app")) {
                                android.app.Fragment fragment = UpdateAppFragment.newInstance(
                                        banner.optJSONObject("banner") == null || banner.optJSONObject("banner").optBoolean("skip", true)
                                );
                                AppContext.showFragment(fragment, true, true);
                            }
                            // The condition reduces to "pck" being present and that package being
                            // installed; in that case only an analytics event is sent, otherwise
                            // the banner is shown after 20000 ms.
                            if (banner.has("pck") && (!banner.has("pck") || AppContext.isAppInstalled(banner.optString("pck")))) {
                                AnalyticsTracker.trackEvent(banner.optString("pck"), "true", "true");
                            } else {
                                if (banner != null)
                                    MainThread.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppContext.showBanner(banner);
                                        }
                                    }, 20000);
                            }
                        }

                        if (obj.has("v_t_l"))
                            VideoUrlFragment.tagList = obj.optJSONArray("v_t_l");
                        if (obj.has("g_g_a")) {
                            GreetingFragment.imageUrls = obj.optJSONArray("g_g_a");
                            GreetingFragment.notifyImagesChanged();
                        }
                        removeLoadingFooter(1);
                        // Only the first page of the feed, whose URL equals requestedUrl, is
                        // reported to resultListener.
                        if (url.equals(requestedUrl) && resultListener != null)
                            resultListener.onResult(FetchStatus.SUCCESS, obj);
                        // The count given to loadListener is the number of blocks in the response,
                        // counted before addItems filters any out.
                        JSONArray ja = obj.optJSONArray("blocks");
                        if (ja != null && ja.length() > 0) {
                            List<JSONObject> list = new ArrayList<>();
                            for (int i = 0; i < ja.length(); i++) {
                                list.add(ja.getJSONObject(i));
                            }
                            addItems(list);
                            if (loadListener != null)
                                loadListener.onResult(FetchStatus.SUCCESS, ja.length());

                            // If the last row is already visible after the append, no scroll event
                            // will fire, so the next page is requested at once.
                            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == getItemCount() - 1) {
                                    if (!TextUtils.isEmpty(nextUrl) && !nextUrl.equals(currentUrl))
                                        new FeedLoadTask(nextUrl, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        } else {
                            // A successful page with no blocks still notifies loadListener, with a
                            // count of 0.
                            if (loadListener != null)
                                loadListener.onResult(FetchStatus.SUCCESS, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A body that is not valid JSON shows the failed footer.
                    setLoadState(2);
                }
            } else {
                // An empty body still completes the fetchPrevious callback with SUCCESS, so its
                // caller is not left waiting.
                if (fetchPrevious && prevCallback != null)
                    prevCallback.onResult(FetchStatus.SUCCESS, null);
                // When a bound footer holder exists and the loading flag is still set, that holder
                // is rebound to state 2 with a retry for this task's url; otherwise a footer in
                // state 2 is appended.
                if (footerViewHolder != null && loading) {
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onResult(FetchStatus status, Object obj) {
                            try {
                                stateJson.put("state", "1");
                                footerViewHolder.bindState(stateJson, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            new FeedLoadTask(url, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    };
                    try {
                        stateJson.put("state", "2");
                        footerViewHolder.bindState(stateJson, callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    setLoadState(2);
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so handleResult may change the list and
            // notify the adapter directly.
            handleResult(result);
        }
    }
}
