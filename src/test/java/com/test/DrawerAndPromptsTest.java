/*
 * Drives the launcher activity under Robolectric against the server that TestHost starts. It
 * checks the navigation drawer, the rate-us and update prompts, the promo dialog and the share
 * intents. Each test launches a fresh LaunchActivity into the shared activity field, and every
 * view helper reads that field. menu lists the drawer's row keys, row opens the drawer from the
 * toolbar and returns one row's view, tap clicks a view and checks whether the drawer closed, and
 * top and started report the container fragment and the next started intent. idle and settle move
 * the paused main looper's clock forward by hand, so delayed posts and the drawer slide run
 * without real waiting.
 */
package com.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Activities.LaunchActivity;
import com.test.Fragments.*;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ShortWriteFragment;
import com.test.Utils.UserManager;
import com.test.adapter.FeedAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** The drawer, the rate-us and update prompts, the promo banner, the web page and shares. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndPromptsTest {

    /**
     * Replaced by every launch call; all helpers below look their views up in whichever activity
     * was launched last.
     */
    private LaunchActivity activity;

    private void launch() {
        // setup runs create, start and resume, so the drawer, toolbar and container exist when
        // this returns.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private static void signIn() throws Exception {
        // The user is kept in UserManager's static state, which is why the next launch in the same
        // test builds the signed-in drawer.
        UserManager.setCurrentUser(new JSONObject().put("id", "u1").put("name", "Asha Rao").put("credits", 40)
                .put("image", TestHost.server.baseUrl() + "media/users/u1.png"));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due, so posted
        // delays elapse at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The drawer's rows by "ci" (items) or "ty", space-joined. */
    private String menu() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.drawer_list);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        StringBuilder out = new StringBuilder();
        // Walks the adapter in position order, so a key's index in the result equals its row's
        // adapter position, which row relies on.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            JSONObject row = adapter.getItemAt(i);
            // ci wins and ty is only the fallback, e.g. rows {ty:dtop} and {ty:ditem,
            // ci:share_app} give "dtop share_app".
            out.append(row.optString("ci", row.optString("ty"))).append(' ');
        }
        // trim removes the space appended after the last key.
        return out.toString().trim();
    }

    /** Opens the drawer from the toolbar and returns the row keyed so. */
    private View row(String key) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        // Clicks the toolbar's ImageButton children to open the drawer; the assertion after settle
        // checks that the drawer did open.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The drawer only reaches its open state once its slide has been stepped through.
        settle();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.drawer_list);
        // The key's index in menu's list is its adapter position, because both walk the same
        // adapter in order.
        int position = Arrays.asList(menu().split(" ")).indexOf(key);
        list.scrollToPosition(position);
        // Scrolling alone does not create the holder; the idle lets the list lay the row out
        // first.
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private DrawerLayout drawer() {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    /** Runs the drawer's slide as drawn frames would (nothing draws here). */
    private void settle() {
        // Forty 20 ms steps give the slide 800 ms of clock; computeScroll advances the drawer's
        // drag helper each step, the work drawing would otherwise trigger.
        for (int i = 0; i < 40; i++) {
            idle(20);
            drawer().computeScroll();
        }
    }

    /** Taps the view; the drawer must be closed afterwards when closes is set. */
    private void tap(View view, boolean closes) {
        view.performClick();
        settle();
        // With closes set the drawer must be shut; without it the drawer must still be open, as
        // for rows that only start another app.
        assertEquals(!closes, drawer().isDrawerOpen(GravityCompat.START));
    }

    private Fragment top() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private Intent started() {
        // Each call consumes the next started intent, so consecutive calls return successive
        // starts in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerItemsAndTilesDoTheirJobs() throws Exception {
        TestHost.startBackend();
        launch();
        // Signed out, the drawer has exactly these eight rows, with the two social links and no
        // profile rows.
        assertEquals("dtop dig share_app downloaded_rhymes favorite like_us_on_fb subscribe_on_youtube add_content", menu());
        assertEquals(View.VISIBLE, row("dtop").findViewById(R.id.drawer_image).getVisibility());

        // The dig row holds three tiles; row is called again before every later tap because each
        // tap closed the drawer and row reopens it.
        View tiles = row("dig");
        assertEquals("Create\nAccount", ((TextView) tiles.findViewById(R.id.dg_title_1)).getText().toString());
        tap(tiles.findViewById(R.id.dg_title_1), true);
        assertTrue(top() instanceof SignUpFragment);
        tap(row("dig").findViewById(R.id.dg_title_2), true);
        assertTrue(top() instanceof AskQuestionFragment);
        tap(row("dig").findViewById(R.id.dg_title_3), true);
        assertTrue(top() instanceof ShortWriteFragment);
        tap(row("downloaded_rhymes"), true);
        assertTrue(top() instanceof SavedRhymesFragment);
        // Link rows start another app through an intent and leave the drawer open, hence closes is
        // false.
        tap(row("like_us_on_fb"), false);
        assertEquals("https://www.facebook.com/ExamplePage-100000000000000/", started().getDataString());
        tap(row("subscribe_on_youtube"), false);
        Intent youtube = started();
        // The channel intent names a package as well as carrying the URL.
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertTrue(youtube.getDataString().startsWith("https://www.youtube.com/channel/"));

        signIn();
        launch();
        // The signed-in menu gains edit_profile, write_article, my_saved_items, rate_us and
        // logout, and loses the two social links.
        assertEquals("dtop dig edit_profile write_article my_saved_items share_app downloaded_rhymes favorite rate_us logout add_content", menu());
        assertEquals("Asha Rao", ((TextView) row("dtop").findViewById(R.id.drawer_user_name)).getText().toString());
        assertEquals("My\nProfile", ((TextView) row("dig").findViewById(R.id.dg_title_1)).getText().toString());
        // Signed in, tapping the dig row itself opens the profile.
        tap(row("dig"), true);
        assertTrue(top() instanceof ProfileFragment);
        tap(row("edit_profile"), true);
        assertTrue(top() instanceof EditProfileFragment);
        tap(row("rate_us"), true);
        assertTrue(started().getDataString().startsWith("market://details?id="));
        // Rating from the drawer also writes toRemind as false into the app preferences.
        assertFalse(DisplayUtils.getAppPreferences().getBoolean("toRemind", true));
        tap(row("logout"), true);
        // Logout completes asynchronously, so the test idles until the current user is gone; the
        // same activity's drawer then shows the signed-out rows again.
        TestHost.idleUntil(() -> UserManager.getCurrentUser() == null);
        assertEquals("dtop dig share_app downloaded_rhymes favorite like_us_on_fb subscribe_on_youtube add_content", menu());
    }

    /** Ends the prompt's 20 s wait early (an interrupt does that); false when no prompt is waiting. */
    private static boolean releasePrompt() throws Exception {
        // Polls up to 100 times, 20 ms apart (about 2 s), for any thread whose stack holds a frame
        // from RateUsFragment; the name prefix also matches its nested and anonymous classes.
        for (int tries = 0; tries < 100; tries++) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith(RateUsFragment.class.getName())) {
                        thread.getKey().interrupt();
                        // join waits for the thread to end, so whatever it posted is queued before
                        // idle(100) runs it on the main looper.
                        thread.getKey().join();
                        idle(100);
                        return true;
                    }
                }
            }
            Thread.sleep(20);
        }
        // No such thread appeared, meaning the prompt's conditions stopped it before its wait.
        return false;
    }

    private void setLaunchCount(long count) {
        // commit writes synchronously, so the launch that follows reads this count.
        RuntimeEnvironment.getApplication().getSharedPreferences("babyRhyme", Context.MODE_PRIVATE).edit()
                .putLong(RateUsFragment.launchCountKey, count).commit();
    }

    @Test
    public void rateUsShowsAfterItsDelayAndRateNowOpensTheStore() throws Exception {
        TestHost.startBackend();
        // The prompt is held back while sign-up is marked visible, so the static flag is cleared
        // before launching.
        RateUsFragment.signUpVisible = false;
        // A stored count of 3 is enough for the prompt here, whereas the next test's 2 is not
        // until onLaunch is called once more.
        setLaunchCount(3);
        launch();
        idle(1000);
        // A second in, the prompt is still waiting in its background thread; releasePrompt ends
        // that wait early instead of letting 20 real seconds pass.
        assertFalse(top() instanceof RateUsFragment);
        assertTrue(releasePrompt());
        assertTrue(top() instanceof RateUsFragment);

        top().getView().findViewById(R.id.rate_us_button).performClick();
        assertEquals("market://details?id=com.example.nurseryrhymes", started().getDataString());
        // Rate now also records that the prompt must not show again.
        assertFalse(RateUsFragment.shouldShow());
    }

    @Test
    public void rateUsConditionsEachOnItsOwn() throws Exception {
        TestHost.startBackend();
        RateUsFragment.signUpVisible = false;
        setLaunchCount(2);
        // The controller is kept so the activity can be paused and resumed below.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
        assertFalse("three launches", releasePrompt());

        // Each later block calls onLaunch to start one more prompt attempt and then checks a
        // single condition that blocks or allows it.
        RateUsFragment.onLaunch();
        controller.pause();
        assertTrue(releasePrompt());
        // While paused the launcher is not visible, so the released prompt adds no fragment.
        assertNull("launcher not visible", top());
        controller.resume();

        RateUsFragment.onLaunch();
        tap(row("dig").findViewById(R.id.dg_title_1), true);
        assertTrue(releasePrompt());
        assertTrue("sign-up on screen", top() instanceof SignUpFragment);
        // Back closes the sign-up screen so the next attempt starts from the bare launcher.
        activity.onBackPressed();

        RateUsFragment.onLaunch();
        assertTrue(releasePrompt());
        top().getView().findViewById(R.id.rate_next_time_button).performClick();
        // idle(1500) lets the prompt's close run; next time also stores remindLaterSetTime, which
        // keeps the prompt away for a day.
        idle(1500);
        assertNull(top());
        RateUsFragment.onLaunch();
        assertFalse("reminded within 24 hours", releasePrompt());
        // A day passes: the stored "later" time moves a day back (the code reads the real clock).
        SharedPreferences prefs = DisplayUtils.getAppPreferences();
        // Subtracting 24 × 3600 × 1000 = 86,400,000 ms puts the stored time one day earlier, so
        // the 24-hour check passes.
        prefs.edit().putLong("remindLaterSetTime", prefs.getLong("remindLaterSetTime", 0) - 24 * 3600 * 1000L).commit();
        RateUsFragment.onLaunch();
        assertTrue(releasePrompt());
        top().getView().findViewById(R.id.feedback_button).performClick();
        // The feedback button closes the prompt at once and turns it off for good, as the last
        // check shows.
        assertNull(top());
        RateUsFragment.onLaunch();
        assertFalse("disabled", releasePrompt());
    }

    /** skip null: the update entry comes without its nested banner. */
    private UpdateAppFragment updatePrompt(Boolean skip) throws Exception {
        // Every update entry carries update_app; skip only appears nested in a banner object.
        JSONObject banner = new JSONObject().put("update_app", 2);
        // put returns the same JSONObject, so banner itself gains the nested object before it is
        // handed to the server.
        TestHost.server.setBanner(skip == null ? banner : banner.put("banner", new JSONObject().put("skip", skip)));
        launch();
        // The update prompt arrives with the feed, so the test idles until it is the container's
        // fragment.
        TestHost.idleUntil(() -> top() instanceof UpdateAppFragment);
        return (UpdateAppFragment) top();
    }

    @Test
    public void updatePromptFromTheFeedOpensTheStore() throws Exception {
        TestHost.startBackend();
        View prompt = updatePrompt(true).getView();
        assertEquals("A new version is available", ((TextView) prompt.findViewById(R.id.update_title)).getText().toString());
        prompt.findViewById(R.id.update_now).performClick();
        idle(100);
        // The store link is built from the running package's name.
        assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
        assertNull(top());
        // With skip left out, later closes the prompt, just as a skippable one does.
        updatePrompt(null).getView().findViewById(R.id.later).performClick();   // skippable
        idle(100);
        assertNull(top());
    }

    @Test
    public void forcedUpdateRefusesBackAndSkippableOneCloses() throws Exception {
        TestHost.startBackend();
        UpdateAppFragment forced = updatePrompt(false);
        activity.onBackPressed();
        // A forced prompt swallows back and explains it in a toast.
        assertEquals("Update app to continue.", ShadowToast.getTextOfLatestToast());
        forced.getView().findViewById(R.id.later).performClick();
        idle(100);
        // Later does nothing either: the very same fragment stays on top.
        assertSame(forced, top());

        updatePrompt(true).getView().findViewById(R.id.later).performClick();
        idle(100);
        assertNull(top());
        updatePrompt(true);
        // A skippable prompt also closes on back.
        activity.onBackPressed();
        idle(100);
        assertNull(top());
    }

    /**
     * Package the promo banner advertises; once it is installed, the banner's dialog is not shown.
     */
    private static final String PROMO_APP = "com.example.animalgames";

    /** Launches with a promo banner on the home feed and waits for the feed. */
    private void launchWithPromo() throws Exception {
        // pck is the package checked for installation, d the dialog message, b the positive button
        // text, and ru the URL the button opens.
        TestHost.server.setBanner(new JSONObject().put("pck", PROMO_APP).put("ol", "Animal games")
                .put("d", "Learn animals by playing").put("b", "Get it").put("ru", "https://games.example/offer"));
        launch();
        // Waiting for a vv block means the home feed, which carries the banner, has loaded.
        TestHost.waitForBlock((RecyclerView) activity.findViewById(R.id.question_detail_list), "vv");
    }

    @Test
    public void promoBannerShowsAfterItsDelayUnlessItsAppIsInstalled() throws Exception {
        TestHost.startBackend();
        launchWithPromo();
        idle(19000);
        // No dialog at 19 s but one at 20 s: the dialog's delay lies between the two.
        assertNull(ShadowDialog.getLatestDialog());
        idle(1000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Learn animals by playing", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Get it", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = PROMO_APP;
        // Installing the package before a fresh launch should suppress the dialog.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        launchWithPromo();
        idle(20000);
        // No new dialog appeared: the latest is still the one from the first launch.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // An analytics hit whose category is the promo package is among those sent.
        assertTrue(AnalyticsTracker.getTracker().getSentHits().stream().anyMatch(hit -> PROMO_APP.equals(hit.get("category"))));
    }

    @Test
    public void promoLinkOpensTheWebPage() throws Exception {
        TestHost.startBackend();
        launchWithPromo();
        idle(20000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The positive button replaces the container with a WebFragment that loads the banner's ru
        // URL.
        WebView page = (WebView) ((WebFragment) top()).getView().findViewById(R.id.redirect_fragment_webView);
        assertEquals("https://games.example/offer", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void sharesAppInviteAndProfile() throws Exception {
        TestHost.startBackend();
        launch();
        tap(row("share_app"), true);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing the app starts a chooser wrapping a text intent whose message asks to install.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("Install"));

        signIn();
        launch();
        tap(row("dig"), true);
        ProfileFragment profile = (ProfileFragment) top();
        // The profile's list fills asynchronously; each check advances the clock 20 ms so its
        // loading can progress.
        TestHost.idleUntil(() -> {
            idle(20);
            return profile.profileUniversalView.getChildCount() > 0;
        });
        Toolbar bar = (Toolbar) profile.getView().findViewById(R.id.toolbar_actionbar);
        // Triggers the toolbar's share action directly through its menu.
        bar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is a file with content at the stream Uri's path, and the text
        // introduces the profile.
        assertTrue(new File(image.getPath()).length() > 0);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi, Checkout my profile"));
    }
}
