/*
 * Exercises the launcher's home feed, tabs, search and linked feed screens under Robolectric,
 * checking what each list holds through FeedAdapter's JSON rows rather than drawn views. Helpers
 * count and read a list's rows (n, item, ids), wait until an id arrives (position) or a row is
 * laid out (row), page to the end (scrollToEnd), pull to refresh, post as another user over plain
 * HTTP, and open search kinds or deep links. Waits run through TestHost.idleUntil and waitForBlock
 * against the server TestHost starts, so every test calls startBackend first. Some tests reset
 * static state, such as favourites, the video cache or the shared-preferences cache, to act as a
 * new process.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Activities.LaunchActivity;
import com.test.Fragments.QuestionsFeedFragment;
import com.test.Fragments.SearchStartFragment;
import com.test.Fragments.ShortFragment;
import com.test.Fragments.TextSearchFragment;
import com.test.Utils.ApiClient;
import com.test.Utils.SyncPrefs;
import com.test.Utils.YoutubeFetchTask;
import com.test.Views.UniversalRecyclerView;
import com.test.adapter.FeedAdapter;
import com.test.choice.VideoItem;
import com.test.d.RhymeCatalog;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Home feeds, lists and search, run from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    private static LaunchActivity launch() {
        // Every call builds a new activity; callers keep the one returned.
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private static RecyclerView home(LaunchActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.question_detail_list);
    }

    private static RecyclerView list(Fragment screen, int id) {
        return (RecyclerView) screen.getView().findViewById(id);
    }

    private static void idle() {
        // Runs the main looper's tasks due now without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int n(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static JSONObject item(RecyclerView list, int position) {
        return ((FeedAdapter) list.getAdapter()).getItemAt(position);
    }

    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        // Rows without an id add "", so the list keeps one entry per adapter position and indexOf
        // gives positions directly.
        for (int i = 0; i < n(list); i++) ids.add(item(list, i).optString("id"));
        return ids;
    }

    private static int position(RecyclerView list, String id) throws Exception {
        // Waits until the id has arrived, then returns its adapter position.
        TestHost.idleUntil(() -> ids(list).contains(id));
        return ids(list).indexOf(id);
    }

    private static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        // The holder exists only after the list lays out the scrolled position, so the test idles
        // until it does.
        TestHost.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Flings the list down until no further page arrives (a load shows the "prgs" footer at once). */
    private static void scrollToEnd(RecyclerView list) throws Exception {
        int count;
        do {
            // Each pass notes the count, flings 20,000 px, then waits until the last row is no
            // longer the prgs loading footer.
            count = n(list);
            list.scrollBy(0, 20000);
            TestHost.idleUntil(() -> !"prgs".equals(item(list, n(list) - 1).optString("ty")));
        } while (count != n(list));
    }

    private static Fragment top(LaunchActivity activity) {
        // Idling first commits pending fragment transactions, so the container holds the latest
        // screen.
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static <T extends Fragment> T tab(LaunchActivity activity, int tab, Class<T> type) throws Exception {
        activity.findViewById(tab).performClick();
        idle();
        // Searches all fragments, not just the container's, and fails naming the type when none
        // matches.
        for (Fragment f : activity.getFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type);
    }

    /** A finger pulls the list down from its top. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        float x = layout.getWidth() / 2f;
        // Down at y 10, moves every 40 px down to 600, then up: a drag long enough to start a
        // refresh, which the assertion confirms.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 600; y += 40) layout.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue(layout.isRefreshing());
        // Robolectric draws no frames: the spinner's animation is ended as its last frame would end it.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) end.invoke(layout.getChildAt(i));
        }
    }

    /** Another user posts to the stand-in (plain HTTP, author in "db"). */
    private static void postAs(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestHost.server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Callers write JSON with single quotes inside Java strings; they become double quotes
            // before sending, encoded as UTF-8.
            out.write(json.replace('\'', '"').getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test at this point.
        assertEquals(200, c.getResponseCode());
    }

    /** The launcher's toolbar "Search", then one of its kinds. */
    private static TextSearchFragment openSearch(LaunchActivity activity, int kind) {
        // The search start screen is opened only when it is not already on top, through the
        // toolbar's first menu item, which must be titled Search.
        if (!(top(activity) instanceof SearchStartFragment)) {
            Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu();
            assertEquals("Search", menu.getItem(0).getTitle());
            menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        }
        // kind is the id of that kind's layout on the search start screen, and clicking it opens
        // the text search.
        top(activity).getView().findViewById(kind).performClick();
        return (TextSearchFragment) top(activity);
    }

    private static RecyclerView type(TextSearchFragment search, String text) {
        ((TextView) search.getView().findViewById(R.id.search_view)).setText(text);
        return list(search, R.id.search_list);
    }

    /** A link as a push tap opens it: DeepLinkActivity hands it on to the launcher. */
    private static LaunchActivity openLink(String path) {
        Intent link = new Intent().putExtra(DeepLinkActivity.redirectUrlKey, TestHost.server.baseUrl() + path);
        DeepLinkActivity entry = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // DeepLinkActivity does not show the feed itself; the intent it starts is what builds the
        // launcher.
        return Robolectric.buildActivity(LaunchActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
    }

    private static String title(Fragment screen) {
        // String.valueOf turns a null title into "null", so a missing title fails the comparison
        // instead of throwing.
        return String.valueOf(((Toolbar) screen.getView().findViewById(R.id.toolbar_actionbar)).getTitle());
    }

    @Test
    public void videoFeedShowsLocalRhymesThenPagesTheStandInFeed() throws Exception {
        TestHost.startBackend();
        VideoItem saved = new VideoItem(RhymeCatalog.buildRhymeVideos().getJSONObject(1));
        // Stores the second catalog rhyme as an offline item before launch.
        SyncPrefs.addOffline(saved.itemId, saved.toJson());
        RecyclerView feed = home(launch());
        TestHost.waitForBlock(feed, "vv");
        assertEquals("jonny_jonny", item(feed, 0).getJSONArray("v").getJSONObject(0).getString("id"));
        assertEquals("abc_english", item(feed, 1).getJSONArray("v").getJSONObject(0).getString("id"));
        // Local rows come first, then the server's first page, which starts at v10 in the third
        // row.
        assertEquals("v10", ids(feed).get(2));
        assertFalse(ids(feed).contains("v6"));
        feed.scrollBy(0, 20000);
        // v6 is not on the first page; it only appears once the fling loads the next one.
        position(feed, "v6");
    }

    @Test
    public void everyMappedBlockTypeRendersWithItsHolderAndUnknownTypesAreDropped() throws Exception {
        TestHost.startBackend();
        RecyclerView feed = home(launch());
        TestHost.waitForBlock(feed, "vv");
        // 24 blocks: one of each mapped type, the unknown poll and one with no ty; USR is replaced
        // by a user object and single quotes become double quotes to give valid JSON.
        JSONArray blocks = new JSONArray(("[{'ty':'poll','id':'p1'},{'id':'x1'},{'ty':'vv','videoid':'tFoUuFq3vHw','eid':'v1','user':USR},"
                + "{'ty':'ovv','isLocal':true,'v':[{'id':'jonny_jonny','t':'Rain','isInApp':true}]},"
                + "{'ty':'fdbq','id':'f9','t':'Like it?','lt':'No','rt':'Yes'},{'ty':'ctd','t':'More','url':'x'},"
                + "{'ty':'qa','id':'q9','q':'Why?','user':USR},{'ty':'ans','id':'a9','comment':'So','user':USR},"
                + "{'ty':'prgs','state':0},{'ty':'eos','id':'e9','t':'Zoo','imgurl':'','v_url':''},"
                + "{'ty':'ccat','catList':[{'t':'A','img':'','url':'x'}]},{'ty':'trn','t':[{'t':'#A','c':'3F51B5','img':''}]},"
                + "{'ty':'badv','d':'d','ol':'o','b':'b','i':'','ru':'x'},{'ty':'arh','t':'T','user':USR},"
                + "{'ty':'ari','des':'D','idata':{'img':'','w':10,'h':10}},{'ty':'avh','id':'s9','t':'T','subData':[{'img':''}],'user':USR},"
                + "{'ty':'dtop'},{'ty':'ditem','ci':'share_app'},{'ty':'afv','id':'s8','t':'T','user':USR,'subData':[{'des':'D','img':''}]},"
                + "{'ty':'ph','user':USR},{'ty':'pd','dp':8,'txt':'x'},{'ty':'bad'},{'ty':'usr','user':USR},{'ty':'dig','a':['sign_in']}]")
                .replace("USR", "{'id':'u1','name':'Asha','image':''}").replace('\'', '"'));
        List<JSONObject> page = new ArrayList<>();
        for (int i = 0; i < blocks.length(); i++) page.add(blocks.getJSONObject(i));
        ((UniversalRecyclerView) feed).loadWithItems(null, page);
        // 24 blocks minus the two dropped leaves 22.
        assertEquals(22, n(feed));   // the unknown "poll" and the untyped block are dropped
        for (int i = 0; i < 22; i++) {
            row(feed, i);
            String ty = item(feed, i).getString("ty");
            // Each laid-out holder's view type must equal the adapter's code for its ty, with ty
            // as the failure message.
            assertEquals(ty, ((FeedAdapter) feed.getAdapter()).typeCodeOf(ty), feed.findViewHolderForAdapterPosition(i).getItemViewType());
        }
    }

    @Test
    public void shortsAndQuestionsTabsLoadAndRefreshOnPull() throws Exception {
        TestHost.startBackend();
        LaunchActivity activity = launch();
        Fragment shorts = tab(activity, R.id.tab_2, ShortFragment.class);
        RecyclerView feed = list(shorts, R.id.sf_list);
        // The shorts tab must first show its own items before another user's post is added.
        TestHost.waitForBlock(feed, "avh");
        postAs("api/v1/createarticle", "{'db':'u2','title':'Bath time songs','subData':[{'des':'Splash!'}]}");
        pull((SwipeRefreshLayout) shorts.getView().findViewById(R.id.fqf_swipe_refresh));
        // After the pull, the refreshed list reaches four rows, which the post by u2 accounts for.
        TestHost.idleUntil(() -> n(feed) == 4);

        Fragment questions = tab(activity, R.id.tab_3, QuestionsFeedFragment.class);
        RecyclerView qa = list(questions, R.id.question_detail_list);
        TestHost.waitForBlock(qa, "qa");
        postAs("api/v1/createquestion", "{'db':'u2','q':'When do babies start to talk?'}");
        pull((SwipeRefreshLayout) questions.getView().findViewById(R.id.fqf_swipe_refresh));
        // The questions tab behaves the same way with a new question.
        TestHost.idleUntil(() -> n(qa) == 4);
    }

    @Test
    public void answeringTheFeedbackCardRemovesItForGood() throws Exception {
        TestHost.startBackend();
        SyncPrefs.addFeedbackId("f0");   // a card answered earlier: f1 is the second id kept
        RecyclerView feed = home(launch());
        // Answering the card takes it out of the list at once.
        row(feed, position(feed, "f1")).findViewById(R.id.right_button_feedback).performClick();
        assertFalse(ids(feed).contains("f1"));
        TestHost.clearStatic(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache");   // a new process reads the stored file
        RecyclerView again = home(launch());
        // Waiting for c1 ensures the relaunched feed has loaded past where f1 would sit.
        position(again, "c1");
        assertFalse(ids(again).contains("f1"));
    }

    @Test
    public void heartKeepsFavouritesAcrossARestartAndTheFavouritesScreenListsThem() throws Exception {
        TestHost.startBackend();
        RecyclerView feed = home(launch());
        row(feed, position(feed, "v10")).findViewById(R.id.vuv_fav_button).performClick();
        // The heart adds the video and says so in a toast.
        assertEquals("Added favourite", ShadowToast.getTextOfLatestToast());
        LaunchActivity.favoriteVideoIds = new HashSet<>();   // a new process has no favourites in memory
        LaunchActivity activity = launch();
        // Opens the favourites screen through its drawer row.
        VideosTest.row(activity, R.id.drawer_list, "ci", "favorite").performClick();
        RecyclerView favourites = list(top(activity), R.id.cf_list);
        // The relaunch restored exactly one favourite from storage, the one hearted.
        assertEquals(1, n(favourites));
        assertEquals("NcbihBtxsuo", item(favourites, 0).getString("videoid"));
        row(favourites, 0).findViewById(R.id.vuv_fav_button).performClick();
        assertEquals("Favourite removed", ShadowToast.getTextOfLatestToast());
        LaunchActivity.favoriteVideoIds = new HashSet<>();
        launch();
        // After removal and a relaunch nothing is restored, so the removal was stored too.
        assertTrue(LaunchActivity.favoriteVideoIds.isEmpty());
    }

    @Test
    public void videoCardsTakeTitleAndThumbnailFromTheYoutubeStandIn() throws Exception {
        TestHost.startBackend();
        YoutubeFetchTask.videoCache.clear();   // a new process has no cached video details
        RecyclerView feed = home(launch());
        View card = row(feed, position(feed, "v10"));
        TextView title = (TextView) card.findViewById(R.id.vuv_title);
        ImageView thumbnail = (ImageView) card.findViewById(R.id.vuv_image);
        // Title and thumbnail arrive asynchronously, so each is awaited separately.
        TestHost.idleUntil(() -> "Johny Johny Yes Papa".equals(title.getText().toString()));
        TestHost.idleUntil(() -> thumbnail.getDrawable() != null);

        // A card rebound from v9 to v10 before either's details arrive: v9's arrive last.
        JSONObject[] videos = {item(feed, position(feed, "v9")), item(feed, position(feed, "v10"))};
        List<Runnable> fetches = new ArrayList<>();
        View[] rebound = new View[2];
        // While overridden, each AsyncTask's work is captured in fetches instead of running, so
        // the order of completion can be set by hand.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        for (int i = 0; i < 2; i++) {
            ((UniversalRecyclerView) feed).loadWithItems(null, new ArrayList<>(Collections.singletonList(videos[i])));
            // Loading v9 and then v10 alone rebinds row 0 each time, and both start a fetch.
            rebound[i] = row(feed, 0);
        }
        // Restores the normal executor before the captured work runs, so later tasks execute as
        // usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The list reused one view for both videos, the case where a late result could land on the
        // wrong card.
        assertSame(rebound[0], rebound[1]);
        assertEquals(2, fetches.size());
        // Runs v10's fetch first and v9's last, each on its own thread to the end.
        for (int i = 1; i >= 0; i--) {
            Thread fetch = new Thread(fetches.get(i));
            fetch.start();
            fetch.join();
        }
        idle();
        // The card still shows v10's title after v9's late result is delivered.
        assertEquals("Johny Johny Yes Papa", ((TextView) rebound[1].findViewById(R.id.vuv_title)).getText().toString());
    }

    @Test
    public void toolbarSearchOpensEachKindAndListsTheStandInsResults() throws Exception {
        TestHost.startBackend();
        LaunchActivity activity = launch();
        // Each entry holds the kind's layout id, the query, an id expected in the results and that
        // row's ty.
        Object[][] kinds = {{R.id.search_short_layout, "bedtime", "s1", "avh"}, {R.id.search_question_layout, "sleep", "q1", "qa"},
                {R.id.search_video_layout, "twinkle", "v1", "vv"}, {R.id.search_users_layout, "asha", "usr_u1", "usr"}};
        for (Object[] kind : kinds) {
            RecyclerView results = type(openSearch(activity, (Integer) kind[0]), (String) kind[1]);
            assertEquals(kind[3], item(results, position(results, (String) kind[2])).getString("ty"));
            // Back returns to the search start screen, so the next openSearch skips the menu.
            activity.onBackPressed();
        }
    }

    @Test
    public void feedListScreenShowsATitledListOfALinkedFeed() throws Exception {
        TestHost.startBackend();
        // t supplies the screen title and tag selects the feed, so "Animal%20songs" shows as
        // "Animal songs".
        LaunchActivity activity = openLink("api/v1/taggedrhymes?tag=Animals&t=Animal%20songs");
        assertEquals("Animal songs", title(top(activity)));
        RecyclerView feed = list(top(activity), R.id.feed_list);
        position(feed, "v8");
        // Every row of the linked feed carries the requested tag.
        for (int i = 0; i < n(feed); i++) assertEquals("Animals", item(feed, i).getString("tag"));
    }

    @Test
    public void categoryTrendingAndTitleTilesOpenTheirLinks() throws Exception {
        TestHost.startBackend();
        LaunchActivity activity = launch();
        RecyclerView feed = home(activity);
        // All pages are loaded first so the c1, t1 and g1 blocks are present.
        scrollToEnd(feed);
        View title = row(feed, position(feed, "c1")).findViewById(R.id.root_layout);
        View trending = row(feed, position(feed, "t1")).findViewById(R.id.trending_block1);
        ViewGroup grid = (ViewGroup) row(feed, position(feed, "g1"));
        // The grid row holds a single child, however often the list bound it.
        assertEquals(1, grid.getChildCount());   // one row of four tiles, however often it was bound
        // The second tile of that row is the one tapped.
        View category = ((ViewGroup) grid.getChildAt(0)).getChildAt(1);
        // Each entry holds the tile, the title of the screen it opens and the tag of that screen's
        // first row.
        Object[][] tiles = {{title, "Animal rhymes", "Animals"}, {trending, "Bedtime", "Rhymes"}, {category, "Animals", "Animals"}};
        for (Object[] tile : tiles) {
            ((View) tile[0]).performClick();
            assertEquals(tile[1], title(top(activity)));
            RecyclerView linked = list(top(activity), R.id.feed_list);
            TestHost.waitForBlock(linked, "vv");
            assertEquals(tile[2], item(linked, 0).getString("tag"));
            activity.onBackPressed();
        }
        // The feed refilled with a trending block whose first tile has no link: that tile opens nothing.
        Fragment shown = top(activity);
        ((UniversalRecyclerView) feed).loadWithItems(null, new ArrayList<>(Collections.singletonList(new JSONObject("{\"ty\":\"trn\",\"t\":[{\"t\":\"Songs\"}]}"))));
        // The same trending view is rebound, so the earlier click listener has to follow the new
        // data.
        assertSame(trending, row(feed, 0).findViewById(R.id.trending_block1));
        trending.performClick();
        // No screen opened: the fragment on top is unchanged.
        assertSame(shown, top(activity));
    }

    @Test
    public void pagingStopsAfterTheLastPage() throws Exception {
        TestHost.startBackend();
        LaunchActivity activity = launch();
        RecyclerView feed = home(activity);
        TestHost.waitForBlock(feed, "vv");
        scrollToEnd(feed);
        feed.scrollBy(0, 20000);
        idle();
        // Another fling after the last page adds nothing: 19 rows, all distinct, ending with us1.
        assertEquals(19, n(feed));
        assertEquals(19, new HashSet<>(ids(feed)).size());
        assertEquals("us1", ids(feed).get(18));
        // a one-page list whose rows all show asks for nothing more either
        RecyclerView hits = type(openSearch(activity, R.id.search_video_layout), "twinkle");
        position(hits, "v1");
        // A single-result search shows just one row, so no further page or footer was requested.
        assertEquals(1, n(hits));
    }

    @Test
    public void failedPageShowsTheErrorFooterAndItsTapLoadsThePageAgain() throws Exception {
        TestHost.startBackend();
        String live = ApiClient.baseUrl;
        // Port 0 picks a free port; once the socket closes nothing listens there, so requests
        // fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiClient.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        RecyclerView feed = home(launch());
        // The last row turns into the footer with state 2, which shows the error message.
        TestHost.idleUntil(() -> item(feed, n(feed) - 1).optInt("state") == 2);
        View error = row(feed, n(feed) - 1).findViewById(R.id.error_msg);
        assertTrue(error.isShown());
        // The working address must be back before the tap, or the retry fails again.
        ApiClient.baseUrl = live;
        error.performClick();
        TestHost.waitForBlock(feed, "vv");
        // The retried page fills the feed with seven rows.
        assertEquals(7, n(feed));
        // a page the server refuses (a question since removed) offers the retry too
        RecyclerView refused = list(top(openLink("api/v1/getquestion/q99")), R.id.feed_list);
        // The refused link leaves one row, that same state-2 footer.
        TestHost.idleUntil(() -> n(refused) == 1 && item(refused, 0).optInt("state") == 2);
        assertTrue(row(refused, 0).findViewById(R.id.error_msg).isShown());
    }

    @Test
    public void searchNeedsThreeCharacters() throws Exception {
        TestHost.startBackend();
        TextSearchFragment search = openSearch(launch(), R.id.search_video_layout);
        RecyclerView results = type(search, "twi");
        position(results, "v1");
        // "tw " has three characters yet clears the list, so the space does not count toward the
        // three.
        type(search, "tw ");
        assertEquals(0, n(results));
        // A second of real time and an idle show that no search started late and filled the list.
        Thread.sleep(1000);
        idle();
        assertEquals(0, n(results));
        // a search still on its way when the text gets short again adds nothing to the cleared list
        type(search, "twinkle");
        idle();
        // one task at a time until the debounced search starts: its page is not taken in yet
        for (int i = 0; i < 200 && n(results) == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, n(results));
        // Shortening the text after results arrived clears them, and nothing refills the list a
        // second later.
        type(search, "tw ");
        Thread.sleep(1000);
        idle();
        assertEquals(0, n(results));
    }
}
