package com.test;

import static com.test.VideosTest.launch;
import static com.test.VideosTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rhymebox.rain.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Activities.LaunchActivity;
import com.test.Activities.YoutubeActivity;
import com.test.Services.GcmNotificationService;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.SyncPrefs;
import com.test.Utils.UserManager;
import com.test.choice.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Push messages and their notifications, the deep links they carry, push registration at sign-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAndLinksTest {

    /** Routes base + link with the home screen current; returns the top screen and its url (or user) argument. */
    static String route(LaunchActivity activity, String link) throws Exception {
        DeepLinkRouter.handleDeepLink(TestHost.server.baseUrl() + link, null);
        Fragment top = top(activity);
        Bundle args = top.getArguments() == null ? new Bundle() : top.getArguments();
        return top.getClass().getSimpleName() + " " + args.getString("url", args.getString("user_id", ""));
    }

    /**
     * GCM delivers a message as an ordered broadcast. Its picture here can't be had (404), so the
     * notification comes without it; with a picture that can be had, Fresco's decode does not complete
     * under Robolectric, so that path is not tested.
     */
    @Test
    public void pushMessagePostsANotificationThatOpensDeepLinkActivity() throws Exception {
        String base = TestHost.startBackend().baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("title", "New rhymes").putExtra("text", "Five songs for bedtime").putExtra("nID", "7")
                .putExtra("ty", "q").putExtra("redirect_url", base + "api/v1/getquestion/q1")
                .putExtra("b_image", base + "media/none.png"), null);
        TestHost.idleUntil(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmNotificationService.class, started).create().handleIntent();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestHost.idleUntil(() -> shadowOf(manager).getNotification(7) != null);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("New rhymes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Five songs for bedtime", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));

        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(base + "api/v1/getquestion/q1", tap.getStringExtra("redirect_url"));
        assertEquals("q", tap.getStringExtra("ty"));
    }

    @Test
    public void deepLinkActivityHandsTheLinkToTheHomeScreenAndItsRouter() throws Exception {
        String link = TestHost.startBackend().baseUrl() + "api/v1/getquestion/q2";
        ActivityController<LaunchActivity> home = Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), DeepLinkActivity.class)
                .setAction(Intent.ACTION_VIEW).putExtra("redirect_url", link);
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, tap).setup().get();
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(deepLink.isFinishing());

        home.pause().newIntent(next).resume();
        assertEquals(link, top(home.get()).getArguments().getString("url"));
    }

    @Test
    public void eachRouteLandsWhereTheRouterSays() throws Exception {
        LaunchActivity activity = launch(null);
        String base = TestHost.server.baseUrl();
        String[][] screens = {{"getquestion/q1", "FeedListFragment " + base + "api/v1/getquestion/q1"},
                {"api/v1/taggedrhymes?t=Animals", "FeedListFragment " + base + "api/v1/taggedrhymes?t=Animals"},
                {"custom?t=Picks", "FeedListFragment " + base + "custom?t=Picks"},
                {"api/v1/getvideofeed?t=All", "FeedListFragment " + base + "api/v1/getvideofeed?t=All"},
                {"greeting", "GreetingFragment "}, {"downloaded", "SavedRhymesFragment "},
                {"learntools", "AnimalsToolFragment "}, {"short/s1", "FeedListFragment api/v1/getarticle/s1"},
                {"update_app_page", "UpdateAppFragment "}, {"profile/u1", "ProfileFragment u1"},
                {"edit_profile", "SignUpFragment "}, {"some/page", "WebFragment " + base + "some/page"}};
        for (String[] screen : screens) assertEquals(screen[0], screen[1], route(activity, screen[0]));
        UserManager.currentUser = User.fromJson(new JSONObject().put("id", "u1"));
        assertEquals("EditProfileFragment ", route(activity, "edit_profile"));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.home_pager);
        String[] tabs = {"mypostfeed", "myrhymefeed", "myqafeed"};
        for (int i = tabs.length - 1; i >= 0; i--) {
            DeepLinkRouter.handleDeepLink(base + tabs[i], null);
            assertEquals(tabs[i], i, pager.getCurrentItem());
        }

        DeepLinkRouter.handleDeepLink(base + "api/v1/getyoutubevideo/v1?yvid=tFoUuFq3vHw", null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("tFoUuFq3vHw", video.getStringExtra("video_id"));
        DeepLinkRouter.handleDeepLink(base + "share", null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        DeepLinkRouter.handleDeepLink("https://drive.example/file/d/1/view?intent=true", null);
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://drive.example/file/d/1/view?intent=true", outside.getDataString());
    }

    @Test
    public void routerParsesHostApiAndVersionedFormsCutsTheIdAndSendsTheRestToTheWeb() throws Exception {
        LaunchActivity activity = launch(null);
        String question = "FeedListFragment " + TestHost.server.baseUrl() + "api/v1/getquestion/q3";
        String[] forms = {"getquestion/q3", "api/getquestion/q3", "api/v2/getquestion/q3", "getquestion/q3#answers",
                "api/v1/getquestion/q3!top", "api/getquestion/q3?from=mail"};
        for (String form : forms) assertEquals(form, question, route(activity, form));
        assertEquals("WebFragment " + TestHost.server.baseUrl() + "nothing/here", route(activity, "nothing/here"));
        DeepLinkRouter.handleDeepLink("https://example.org", null);
        assertEquals("https://example.org", top(activity).getArguments().getString("url"));
    }

    @Test
    public void signInSendsThePushRegistrationOnceAndKeepsItsSuccess() throws Exception {
        LaunchActivity activity = launch(null);
        VideosTest.row(activity, R.id.drawer_list, "ty", "dig").findViewById(R.id.dg_title_1).performClick();
        View signUp = top(activity).getView();
        ((EditText) signUp.findViewById(R.id.name)).setText("Ravi Kumar");
        ((EditText) signUp.findViewById(R.id.email)).setText("ravi@example.com");
        ((EditText) signUp.findViewById(R.id.password)).setText("secret22");
        signUp.findViewById(R.id.sign_up_button).performClick();
        TestHost.idleUntil(() -> SyncPrefs.getPrefs().getBoolean("sync", false));
        String regId = GoogleCloudMessaging.getInstance(activity).register(SyncPrefs.projectId);
        assertEquals("u2", TestHost.server.registration(regId).optString("user_id"));

        launch("u2");
        assertNull(TestHost.server.registration(regId));
    }
}
