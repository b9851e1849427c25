/*
 * Robolectric tests that drive LaunchActivity against the TestHost backend through offline rhymes:
 * download from the feed's eos row, the SaveRhymeJobService background save, the saved-rhymes list
 * and the player screen. start() runs before each test. It registers media info with
 * ShadowMediaPlayer for bundled assets and for the saved video paths of CLAP and ABC, and it
 * collects each created player shadow so player() always means the newest one. The helpers lay out
 * the decor view so RecyclerView holders exist, find rows by a key:value pair in a block's JSON,
 * and wait on TestHost.idleUntil. The background save stores one file per activity start, so a
 * full catalogue takes one service run per start.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Activities.LaunchActivity;
import com.test.Fragments.PlayerFragment;
import com.test.Fragments.SavedRhymesFragment;
import com.test.Services.SaveRhymeJobService;
import com.test.Utils.ApiPaths;
import com.test.Utils.FileUtils;
import com.test.Utils.SyncPrefs;
import com.test.Views.UniversalRecyclerView;
import com.test.adapter.FeedAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Offline rhymes: download from the feed, background save, the saved list, and the player. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRhymesTest {
    /**
     * The two rhyme ids the tests save, play and delete; start() registers media for both saved
     * video paths.
     */
    static final String CLAP = "clap_hands_english", ABC = "abc_english";
    /**
     * Tests drive the lifecycle through this controller (pause, stop, restart, resume, newIntent,
     * recreate); after recreate() its get() returns a new Activity, not the one in activity.
     */
    ActivityController<LaunchActivity> controller;
    LaunchActivity activity;
    /**
     * Filled in creation order by the create listener, so the last entry is the player a screen
     * made most recently.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void start() throws Exception {
        TestHost.startBackend();
        // The stand-in player opens assets by file descriptor, saved rhymes by path: each gets 10 s of media.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // MediaInfo(10000, 0) gives a duration of 10000 ms and a preparation delay of 0 ms; the
        // player test's 20 s idle loop depends on this duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Media info is registered before the activity is built, so any player created during
        // setup already finds it.
        for (String id : new String[]{CLAP, ABC}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVideoPath(id)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        // Every player the app creates is recorded here, including ones made after a screen is
        // rebuilt.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // setup() takes the activity through create, start and resume, so the feed begins loading
        // at once.
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Measures and lays out the whole decor view at exactly 1080x1920 px. RecyclerView binds and
     * places holders only during layout, so without this findViewHolderForAdapterPosition can
     * return null.
     */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Matches on each block's JSON text, so a nested value counts too. For example, key "id" and
     * value CLAP also match an ovv block that holds the rhyme inside its v array. Returns the
     * first position that matches, or -1.
     */
    static int indexOf(RecyclerView list, String key, String value) {
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemAt(i).toString().contains("\"" + key + "\":\"" + value + "\"")) return i;
        }
        return -1;
    }

    /** The row of the block holding key:value, laid out on screen. */
    View row(RecyclerView list, String key, String value) {
        int position = indexOf(list, key, value);
        // scrollToPosition only takes effect at the next layout pass, which is why layout()
        // follows before the holder is read.
        list.scrollToPosition(position);
        layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    void click(View view) throws Exception {
        view.performClick();
        // The condition is already true, so the call serves only for whatever idling TestHost does
        // before it checks the condition.
        TestHost.idleUntil(() -> true);
    }

    RecyclerView feed() {
        return (RecyclerView) activity.findViewById(R.id.question_detail_list);
    }

    Fragment top() throws Exception {
        // Idling first lets pending fragment transactions commit, so the container holds the
        // screen a click has just opened.
        TestHost.idleUntil(() -> true);
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    ShadowMediaPlayer player() {
        return players.get(players.size() - 1);
    }

    boolean playing(String id) {
        // Bundled rhymes play from the single "asset" source, so this is true only for a rhyme
        // played from its saved file.
        return player().getDataSource().equals(DataSource.toDataSource(FileUtils.getVideoPath(id)));
    }

    /** Scrolls the video feed until its download (eos) row has loaded. */
    View eosRow() throws Exception {
        // The eos block can lie below the first screen. Each pass lays out the feed and scrolls it
        // 4000 px further, repeating until the block is in the adapter.
        TestHost.waitForBlock(feed(), "vv");
        TestHost.idleUntil(() -> {
            layout(activity);
            feed().scrollBy(0, 4000);
            return indexOf(feed(), "ty", "eos") >= 0;
        });
        return row(feed(), "ty", "eos");
    }

    /** Runs the save service that the last start of the home screen started, to its end. */
    void runSaveService() throws Exception {
        // getNextStartedService removes the intent from the queue, so each call needs a fresh
        // start of the home screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SaveRhymeJobService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and startId 1. The wait ends only when the service
        // calls stopSelf.
        ServiceController<SaveRhymeJobService> service = Robolectric.buildService(SaveRhymeJobService.class, intent).create().startCommand(0, 1);
        TestHost.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** The user leaves the app and comes back: another start, another service run. */
    void restart() throws Exception {
        // Stop then restart runs onRestart and onStart, which is where another save service is
        // started for runSaveService to consume.
        controller.pause().stop().restart().resume();
        runSaveService();
    }

    /** Both catalogue rhymes saved in the background (two files each, one per start). */
    void saveCatalogue() throws Exception {
        // One run plus three restarts make four runs, which covers 2 rhymes × 2 files.
        runSaveService();
        for (int i = 0; i < 3; i++) restart();
    }

    SavedRhymesFragment openSavedFromDrawer() throws Exception {
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.drawer_list);
        // The drawer's saved-rhymes entry is the block whose ci is downloaded_rhymes; the cast
        // fails if a different screen lands on top.
        click(row(drawer, "ci", "downloaded_rhymes"));
        return (SavedRhymesFragment) top();
    }

    static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.saved_list);
    }

    @Test
    public void downloadFromTheFeedSavesTheRhymeAndPlaysIt() throws Exception {
        View row = eosRow();
        // performClick without idling, so the progress bar is checked while the download is still
        // under way.
        row.findViewById(R.id.layout_when_song_not_added).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress_bar).getVisibility());

        // The sticker file is the signal that the download has finished; the video file, the
        // offline JSON entry and the opened player are checked after it.
        TestHost.idleUntil(() -> new File(FileUtils.getStickerPath(CLAP)).length() > 0);
        assertTrue(FileUtils.isValidFile(FileUtils.getVideoPath(CLAP)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.vuv_playButton).getVisibility());
        assertTrue(SyncPrefs.getOfflineJson().contains(CLAP));
        assertTrue(top() instanceof PlayerFragment);
        assertTrue(playing(CLAP));
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }

    @Test
    public void aRowRecycledWhileItsRhymeDownloadsStillFetchesThatRhymesPicture() throws Exception {
        View row = eosRow();
        // The block has the same ty as the tapped row, so the refilled feed can rebind that same
        // holder; assertSame checks that it did.
        JSONObject abc = new JSONObject().put("ty", "eos").put("id", ABC).put("t", "A B C Tinytunes")
                .put("imgurl", ApiPaths.mediaHost + "rhymes/a_b_c/abc_english_thumb.png").put("v_url", ApiPaths.mediaHost + "rhymes/a_b_c/abc_english.mp4");
        row.findViewById(R.id.layout_when_song_not_added).performClick();
        // Before the video arrives the feed is refilled and the row shows the other rhyme.
        ((UniversalRecyclerView) feed()).loadWithItems(null, new ArrayList<>(Collections.singletonList(abc)));
        assertSame(row, row(feed(), "id", ABC));
        // The download started for CLAP must still finish its picture, and no picture may be
        // fetched for ABC, the rhyme now bound to the row.
        TestHost.idleUntil(() -> FileUtils.isValidFile(FileUtils.getStickerPath(CLAP)));
        assertTrue(SyncPrefs.getOfflineJson().contains(CLAP));
        assertFalse(new File(FileUtils.getStickerPath(ABC)).exists());
    }

    @Test
    public void downloadingARhymeWhoseVideoIsAlreadySavedFetchesItsPictureAndEnds() throws Exception {
        // 1000 zero bytes at the video path before the feed loads, so the row starts out with the
        // video already on disk.
        Files.write(new File(FileUtils.getVideoPath(CLAP)).toPath(), new byte[1000]);
        View row = eosRow();
        click(row.findViewById(R.id.layout_when_song_not_added));
        TestHost.idleUntil(() -> row.findViewById(R.id.vuv_playButton).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(FileUtils.isValidFile(FileUtils.getStickerPath(CLAP)));
    }

    @Test
    public void backgroundSaveStoresOneFilePerStartAndShowsTheRhymeInTheFeed() throws Exception {
        // The first run saves only the picture, posts notification 101 and leaves feed position 1
        // showing something other than CLAP.
        runSaveService();
        assertTrue(FileUtils.isValidFile(FileUtils.getStickerPath(CLAP)));
        assertFalse(FileUtils.isValidFile(FileUtils.getVideoPath(CLAP)));
        assertNotNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101));
        assertFalse(((FeedAdapter) feed().getAdapter()).getItemAt(1).toString().contains(CLAP));

        // The second run saves the video, which puts CLAP as an ovv block at feed position 1 and
        // shows the "Rhyme Saved" toast.
        restart();
        assertTrue(FileUtils.isValidFile(FileUtils.getVideoPath(CLAP)));
        TestHost.idleUntil(() -> indexOf(feed(), "id", CLAP) == 1);
        assertEquals("ovv", ((FeedAdapter) feed().getAdapter()).getItemAt(1).optString("ty"));
        assertEquals("Rhyme Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedRhymesScreenListsAndRemoves() throws Exception {
        saveCatalogue();
        RecyclerView list = list(openSavedFromDrawer());
        View first = row(list, "id", "jonny_jonny");
        assertEquals("Rain Rain Go Away", ((TextView) first.findViewById(R.id.text1)).getText().toString());
        // The bundled rhyme's row offers no remove button.
        assertEquals(View.GONE, first.findViewById(R.id.remove1).getVisibility());

        click(row(list, "id", CLAP).findViewById(R.id.remove1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog must remove both files, the offline JSON entry and the row, while
        // ABC stays listed after position 0.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(new File(FileUtils.getVideoPath(CLAP)).exists());
        assertFalse(new File(FileUtils.getStickerPath(CLAP)).exists());
        assertFalse(SyncPrefs.getOfflineJson().contains(CLAP));
        assertEquals(-1, indexOf(list, "id", CLAP));
        assertTrue(indexOf(list, "id", ABC) > 0);

        // The `downloaded` link from a notification opens the same screen.
        Activity link = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW)
                .putExtra("redirect_url", TestHost.server.baseUrl() + "downloaded")).setup().get();
        // The saved screen is popped first, so the screen found after the link can only have been
        // opened by the link.
        activity.getFragmentManager().popBackStackImmediate();
        // newIntent hands the link's LaunchActivity intent to the running activity instead of
        // building a new one.
        controller.pause().newIntent(shadowOf(link).getNextStartedActivity()).resume();
        Fragment opened = top();
        assertTrue(opened instanceof SavedRhymesFragment);
        assertEquals(-1, indexOf(list(opened), "id", CLAP));

        // A row pairing a saved rhyme with the bundled one offers no remove for the bundled one.
        JSONObject pair = new JSONObject("{'ty':'ovv','isLocal':true,'v':[{'id':'abc_english','t':'A B C'},{'id':'jonny_jonny','t':'Rain','isInApp':true}]}".replace('\'', '"'));
        ((UniversalRecyclerView) list(opened)).loadWithItems(null, new ArrayList<>(Collections.singletonList(pair)));
        assertEquals(View.GONE, row(list(opened), "ty", "ovv").findViewById(R.id.remove2).getVisibility());
    }

    @Test
    public void playerPlaysPausesStepsAndGoesLandscape() throws Exception {
        saveCatalogue();
        RecyclerView list = list(openSavedFromDrawer());
        click(row(list, "id", "jonny_jonny").findViewById(R.id.image1));
        // A bundled rhyme plays from the asset descriptor, which the transform in start() maps to
        // "asset".
        assertEquals(DataSource.toDataSource("asset"), player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // Back, as the Activity does it (Robolectric's onBackPressed only finishes).
        activity.getFragmentManager().popBackStackImmediate();

        click(row(list, "id", CLAP).findViewById(R.id.image1));
        View screen = top().getView();
        assertTrue(playing(CLAP));
        TextView pause = (TextView) screen.findViewById(R.id.pause_button);
        click(pause);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        // Pausing also switches the button's text to the play icon.
        assertEquals(activity.getString(R.string.icon_play), pause.getText().toString());
        click(pause);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

        // Leaving the app and coming back plays the rhyme again; at its end the next saved one starts.
        controller.pause().resume();
        assertTrue(playing(CLAP));
        // Idles up to 40 × 500 ms = 20 s of looper time, twice the 10000 ms duration, waiting for
        // CLAP to end and ABC to start.
        for (int i = 0; i < 40 && !playing(ABC); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(playing(ABC));
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

        click(screen.findViewById(R.id.landscape));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The click only requests landscape. Setting the land qualifier and sending the
        // configuration change is what makes the screen lay out for landscape.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        View video = screen.findViewById(R.id.exo_player);
        // In landscape the video fills the display height and the full width, and the toolbar is
        // hidden.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, video.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        assertEquals(View.GONE, screen.findViewById(R.id.toolbar_actionbar).getVisibility());
    }

    @Test
    public void nextAndPreviousWrapAtBothEndsOfTheSavedList() throws Exception {
        saveCatalogue();
        RecyclerView list = list(openSavedFromDrawer());
        click(row(list, "id", CLAP).findViewById(R.id.image1));
        View screen = top().getView();
        // With two saved rhymes, previous from CLAP and next from either rhyme all land on the
        // other one, so the list wraps at both ends.
        click(screen.findViewById(R.id.previous_button));
        assertTrue(playing(ABC));
        click(screen.findViewById(R.id.next_button));
        assertTrue(playing(CLAP));
        click(screen.findViewById(R.id.next_button));
        assertTrue(playing(ABC));
        // The system remakes the screen (the player keeps no song), then the user leaves and comes back.
        controller.recreate().pause().resume();
        // After recreate, controller.get() is the new Activity, which must still show the player
        // after the pause and resume.
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.container) instanceof PlayerFragment);
    }

    @Test
    public void aFailedDownloadLeavesNoHalfFileCountedAsSaved() throws Exception {
        View row = eosRow();
        // The media host breaks off each transfer half way.
        int port = TestHost.server.port();
        TestHost.server.stop();
        ServerSocket host = breakingHost(port);
        click(row.findViewById(R.id.layout_when_song_not_added));
        // The download counts as failed once the download icon is back, and the row must then be
        // clickable again.
        TestHost.idleUntil(() -> row.findViewById(R.id.download_icon).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_when_song_not_added).getVisibility());
        assertTrue(row.findViewById(R.id.layout_when_song_not_added).hasOnClickListeners());
        // The .temp name is the other file a download could leave behind; neither it nor the .mp4
        // may remain.
        assertFalse(new File(FileUtils.getVideoPath(CLAP)).exists() || new File(FileUtils.getVideoPath(CLAP).replace(".mp4", ".temp")).exists());

        // The background save through the same host: the thumbnail, then a broken video.
        ApiPaths.mediaHost = "http://127.0.0.1:" + port + "/media/";
        runSaveService();
        assertTrue(FileUtils.isValidFile(FileUtils.getStickerPath(CLAP)));
        restart();
        assertFalse(new File(FileUtils.getVideoPath(CLAP)).exists() || new File(FileUtils.getVideoPath(CLAP).replace(".mp4", ".temp")).exists());
        assertFalse(SyncPrefs.getOfflineJson().contains(CLAP));
        // Closing the socket makes accept() throw, which ends the daemon loop quietly.
        host.close();
    }

    /** A media host that sends whole thumbnails but only part of every video, then resets the connection. */
    static ServerSocket breakingHost(int port) throws Exception {
        // Reuse-address lets the bind succeed on the port the backend has only just released.
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        daemon(() -> {
            while (true) {
                Socket socket = server.accept();
                daemon(() -> {
                    byte[] request = new byte[8192];
                    // Reads the request once, up to 8192 bytes, and takes the second token of the
                    // request line, which is the path.
                    String path = new String(request, 0, socket.getInputStream().read(request), "ISO-8859-1").split(" ")[1];
                    OutputStream out = socket.getOutputStream();
                    // Announces 4000 bytes for a .mp4 and 1000 otherwise, then sends 1000 bytes in
                    // both cases. A thumbnail arrives whole; a video arrives as 1000 of 4000
                    // bytes.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + (path.endsWith(".mp4") ? 4000 : 1000) + "\r\n\r\n").getBytes("ISO-8859-1"));
                    out.write(new byte[1000]);
                    out.flush();
                    if (path.endsWith(".mp4")) {
                        Thread.sleep(100);
                        // SO_LINGER with a timeout of 0 makes close() send a reset instead of a
                        // normal end, so the client sees the transfer break off.
                        socket.setSoLinger(true, 0);
                    }
                    socket.close();
                    return null;
                });
            }
        });
        return server;
    }

    /**
     * Runs the work on a daemon thread, so threads still blocked in accept() or read() don't keep
     * the JVM alive after the tests.
     */
    static void daemon(Callable<?> work) {
        Thread thread = new Thread(() -> {
            try {
                work.call();
            } catch (Exception e) {
                // the connection or the host was closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
