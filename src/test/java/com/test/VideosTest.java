package com.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.rhymebox.rain.R;
import com.test.Activities.*;
import com.test.Fragments.*;
import com.test.Utils.*;
import com.test.adapter.FeedAdapter;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Videos: the create menu, adding a YouTube video, playing one, the video card's actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest {

    /** Fresh backend, the user (if any) stored as signed in, the launcher with its video feed loaded. */
    static LaunchActivity launch(String user) throws Exception {
        TestHost.startBackend();
        if (user != null) {
            // commit writes synchronously, so the user is stored before the activity is built and
            // reads it; only "u3" is flagged curator, which the spam test needs.
            RuntimeEnvironment.getApplication().getSharedPreferences("medi_insta", Context.MODE_PRIVATE).edit().putString("loggedInUser",
                    new JSONObject().put("id", user).put("name", "N").put("is_curator", user.equals("u3")).toString()).commit();
        }
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestHost.waitForBlock(feed(activity), "vv");
        return activity;
    }

    static RecyclerView feed(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.question_detail_list);
    }

    /** The laid-out row of the first item whose key has that value (list: a feed or R.id.drawer_list). */
    static View row(Activity activity, int list, String key, String value) throws Exception {
        RecyclerView view = (RecyclerView) activity.findViewById(list);
        FeedAdapter adapter = (FeedAdapter) view.getAdapter();
        int position = 0;
        while (!value.equals(adapter.getItemAt(position).optString(key))) position++;
        view.scrollToPosition(position);
        // Drawing the window measures and lays it out at 1080x1920, which binds the scrolled-to
        // row so the next line finds its view holder.
        TestHost.screenshot(activity, "row.png");
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    static Fragment top(Activity activity) throws Exception {
        // A condition that is already true makes idleUntil idle the main looper once, so pending
        // fragment transactions have run before the container is read.
        TestHost.idleUntil(() -> true);
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    static View openAddVideo(Activity activity) throws Exception {
        row(activity, R.id.drawer_list, "ci", "add_content").performClick();
        top(activity).getView().findViewById(R.id.create_add_video).performClick();
        // top is read again because the tap replaced the menu fragment; the returned view belongs
        // to the add-video screen.
        return top(activity).getView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void createMenuFromTheDrawerOffersShortQuestionAndVideo() throws Exception {
        LaunchActivity activity = launch(null);
        row(activity, R.id.drawer_list, "ci", "add_content").performClick();
        assertTrue(top(activity) instanceof CreateContentFragment);
        View menu = top(activity).getView();
        menu.findViewById(R.id.create_write_short).performClick();
        assertTrue(top(activity) instanceof ShortWriteFragment);
        // menu is still the create menu's view, captured once, so its buttons can be tapped in
        // turn after each replacement.
        menu.findViewById(R.id.create_ask_question).performClick();
        assertTrue(top(activity) instanceof AskQuestionFragment);
        menu.findViewById(R.id.create_add_video).performClick();
        assertTrue(top(activity) instanceof VideoUrlFragment);
    }

    @Test
    public void addYoutubeVideoPostsItReloadsTheFeedAndCloses() throws Exception {
        LaunchActivity activity = launch("u1");
        View root = openAddVideo(activity);
        Fragment screen = top(activity);
        LinearLayout chips = (LinearLayout) root.findViewById(R.id.vud_h_linear);
        assertEquals(3, chips.getChildCount());
        assertEquals("Learning", ((TextView) chips.getChildAt(2)).getText().toString());
        EditText url = (EditText) root.findViewById(R.id.add_video_url);
        url.setText("not a video");
        // Recognition runs as the text changes, so an unrecognised link toasts without any submit.
        assertEquals("Unable to recognize youtube video, try again", toast());

        url.setText("https://youtu.be/w_Yp5_QP46U");
        ImageView thumb = (ImageView) root.findViewById(R.id.youtube_thumb);
        // A drawable with positive width shows that the thumbnail for the recognised link has
        // finished loading.
        TestHost.idleUntil(() -> thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() > 0);
        // A link not fetched before, changed back while the host is slow to answer it (it serves one
        // request at a time): the late answer does not replace the video (its title is checked below).
        YoutubeFetchTask.videoCache.remove("Ku-oUmuQe0U");
        long[] since = {System.currentTimeMillis()};
        // The server object stays locked for at least 500 ms while the link is switched away and
        // straight back.
        synchronized (TestHost.server) {
            url.setText("https://youtu.be/Ku-oUmuQe0U");
            url.setText("https://youtu.be/w_Yp5_QP46U");
            TestHost.idleUntil(() -> System.currentTimeMillis() - since[0] > 500);
        }
        // Two more seconds after the lock is released give the late answer time to arrive before
        // the title is checked.
        TestHost.idleUntil(() -> System.currentTimeMillis() - since[0] > 2500);
        root.findViewById(R.id.vud_submit_button).performClick();
        // With categories offered, submitting without a chip is refused with this exact text.
        assertEquals("Please seletec a category", toast());

        chips.getChildAt(2).performClick();
        root.findViewById(R.id.vud_submit_button).performClick();
        // Checked right after the click with no looper idle between, so the button must be
        // disabled synchronously.
        assertFalse("no second tap while posting", root.findViewById(R.id.vud_submit_button).isEnabled());
        // Success needs both the "Posted" toast and the add-video fragment removed from the
        // activity.
        TestHost.idleUntil(() -> "Posted".equals(toast()) && !screen.isAdded());
        FeedAdapter adapter = (FeedAdapter) feed(activity).getAdapter();
        JSONObject[] posted = {null};
        // Each poll finds the feed's "vv" block again and keeps it in posted[0] until its videoid
        // is the posted one; the array lets the lambda hand the item out.
        TestHost.idleUntil(() -> (posted[0] = adapter.getItemAt(TestHost.waitForBlock(feed(activity), "vv"))).optString("videoid").equals("w_Yp5_QP46U"));
        assertEquals("Learning", posted[0].optString("tag"));
        // cust carries the title fetched for the restored link, showing that the late answer for
        // the other link did not replace it.
        assertEquals("Wheels on the Bus", posted[0].optString("cust"));

        // root still refers to the closed screen's view; its help button starts an ACTION_VIEW
        // intent for a Google Drive link.
        root.findViewById(R.id.learn_submit).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString().startsWith("https://drive.google.com/"));
    }

    @Test
    public void tappingAVideoThumbnailOpensTheYoutubeScreen() throws Exception {
        LaunchActivity activity = launch(null);
        // The first "vv" card's thumbnail starts YoutubeActivity with the card's video id as
        // "video_id".
        row(activity, R.id.question_detail_list, "ty", "vv").findViewById(R.id.vuv_image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("NcbihBtxsuo", intent.getStringExtra("video_id"));

        // Robolectric only records started intents, so the YouTube screen is built from the
        // recorded intent; its title arrives asynchronously, hence the wait.
        YoutubeActivity video = Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();
        TextView title = (TextView) video.findViewById(R.id.youtube_title);
        TestHost.idleUntil(() -> "Johny Johny Yes Papa".equals(title.getText().toString()));
        video.findViewById(R.id.youtube_thumb).performClick();
        // Tapping the thumbnail opens the video's watch URL in another activity.
        assertEquals("https://www.youtube.com/watch?v=NcbihBtxsuo", shadowOf(video).getNextStartedActivity().getDataString());
    }

    @Test
    public void cardFavouriteSendsIncfcAndCuratorMarksSpam() throws Exception {
        LaunchActivity activity = launch("u3");
        View card = row(activity, R.id.question_detail_list, "ty", "vv");
        card.findViewById(R.id.vuv_fav_button).performClick();
        assertEquals("Added favourite", toast());
        // The static favoriteVideoIds set is updated at once, while the count reaches the server
        // in the background.
        assertTrue(LaunchActivity.favoriteVideoIds.contains("NcbihBtxsuo"));
        TestHost.idleUntil(() -> ApiClient.fetch("api/v1/getvideofeed", 1, null).contains("\"fc\":21"));

        // The spam action is visible because launch stored "u3" as curator.
        assertEquals(View.VISIBLE, card.findViewById(R.id.mark_spam).getVisibility());
        card.findViewById(R.id.mark_spam).performClick();
        TestHost.idleUntil(() -> "Marked spam".equals(toast()));
    }

    @Test
    public void linkRecognitionAcceptsTheYoutubeLinkForms() {
        String id = "tFoUuFq3vHw";
        String[] accepted = {"https://www.youtube.com/watch?v=", "http://youtube.com/watch?feature=player_embedded&v=",
                "https://youtu.be/", "https://m.youtube.com/watch?v=", "https://www.youtube.com/embed/",
                "https://www.youtube.com/v/", "https://www.youtube.com/e/", "https://www.youtube-nocookie.com/embed/",
                "look: youtube.com/watch?list=x&v="};
        // The link is the assertion message, so a failure names the form that broke.
        for (String link : accepted) assertEquals(link, id, DisplayUtils.extractYoutubeVideoId(link + id));
        // Parameters after the id, such as &t=30, are not taken into it.
        assertEquals(id, DisplayUtils.extractYoutubeVideoId("https://www.youtube.com/watch?v=" + id + "&t=30"));
        String[] rejected = {"https://vimeo.com/" + id, "https://youtu.be/short", id, "", null};
        // A foreign host, a too-short id, a bare id, an empty string and null each give null
        // rather than throwing.
        for (String link : rejected) assertNull(link, DisplayUtils.extractYoutubeVideoId(link));
    }

    @Test
    public void categoryIsRequiredOnlyWhenCategoriesAreOffered() throws Exception {
        LaunchActivity activity = launch("u1");
        // An empty static tag list before the screen opens means no categories are offered.
        VideoUrlFragment.tagList = new JSONArray();
        View root = openAddVideo(activity);
        assertEquals(View.GONE, root.findViewById(R.id.vud_h_scroll).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.vud_category_select).getVisibility());
        ((EditText) root.findViewById(R.id.add_video_url)).setText("https://www.youtube.com/watch?v=lnHIgRhJctc");
        // With no chips the submit goes through without a category being chosen.
        root.findViewById(R.id.vud_submit_button).performClick();
        TestHost.idleUntil(() -> "Posted".equals(toast()));
        JSONObject posted = new JSONObject(ApiClient.fetch("api/v1/getvideofeed", 1, null)).getJSONArray("blocks").getJSONObject(0);
        assertEquals("lnHIgRhJctc", posted.optString("videoid"));
        assertFalse(posted.has("tag"));
    }
}
