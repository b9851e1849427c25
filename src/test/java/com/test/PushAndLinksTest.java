/*
 * Robolectric tests with native graphics for push and deep links. They cover a GCM receive
 * broadcast up to the notification GcmNotificationService posts and the DeepLinkActivity intent
 * its tap starts; DeepLinkActivity forwarding its link to LaunchActivity; DeepLinkRouter's mapping
 * of many link forms to screens or intents; and sign-up sending the push registration to the
 * backend. The route() helper is the common probe: it routes one link, then reports either the
 * activity the router started or the top fragment with its argument. launch and top come from
 * VideosTest.
 */
package com.test;

import static com.test.VideosTest.launch;
import static com.test.VideosTest.top;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rhymebox.rain.R;
import com.test.Activities.*;
import com.test.Services.GcmNotificationService;
import com.test.Utils.*;
import com.test.choice.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** Push messages and their notifications, the deep links they carry, push registration at sign-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAndLinksTest {

    /** Routes a link (on the backend's host unless absolute): the screen it opens and its argument, or the intent it starts. */
    static String route(LaunchActivity activity, String link) throws Exception {
        // A link without a scheme gets the backend's base URL in front. The extras are null, so
        // the link itself is routed.
        DeepLinkRouter.handleDeepLink(link.contains("://") ? link : TestHost.server.baseUrl() + link, null);
        // Consumes the next started activity. When there is one, the result is its class name or
        // action, its data and its video_id extra; otherwise it is the top fragment's simple name
        // and its url argument, falling back to user_id and then to "". For example, "profile/u1"
        // gives "ProfileFragment u1".
        Intent started = shadowOf(activity).getNextStartedActivity();
        Fragment top = top(activity);
        Bundle args = top.getArguments() == null ? new Bundle() : top.getArguments();
        String out = started == null ? top.getClass().getSimpleName() + " " + args.getString("url", args.getString("user_id", ""))
                : (started.getComponent() == null ? started.getAction() : started.getComponent().getClassName())
                + " " + started.getDataString() + " " + started.getStringExtra("video_id");
        // The base URL is removed, so expected values are written relative, as in
        // "FeedListFragment api/v1/getquestion/q1".
        return out.replace(TestHost.server.baseUrl(), "");
    }

    /** GCM sends an ordered broadcast. The picture can't be had (404); one that can is untested: Fresco's decode stalls under Robolectric. */
    @Test
    public void pushMessagePostsANotificationThatOpensDeepLinkActivity() throws Exception {
        String base = TestHost.startBackend().baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        // The category carries the app's package, as a GCM delivery does. The test expects nID "7"
        // to become notification id 7.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("title", "New rhymes").putExtra("text", "Five songs for bedtime").putExtra("nID", "7")
                .putExtra("ty", "q").putExtra("redirect_url", base + "api/v1/getquestion/q1")
                .putExtra("b_image", base + "media/none.png"), null);
        TestHost.idleUntil(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmNotificationService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the test builds the IntentService itself
        // and runs handleIntent on the recorded intent.
        Robolectric.buildIntentService(GcmNotificationService.class, started).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestHost.idleUntil(() -> shadowOf(manager).getNotification(7) != null);
        Notification notification = shadowOf(manager).getNotification(7);
        // The test expects the title in EXTRA_TEXT and the text in EXTRA_BIG_TEXT.
        assertEquals("New rhymes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Five songs for bedtime", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));

        // Sending the content intent starts DeepLinkActivity, carrying redirect_url and ty from
        // the push.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(base + "api/v1/getquestion/q1", tap.getStringExtra("redirect_url"));
        assertEquals("q", tap.getStringExtra("ty"));
    }

    @Test
    public void deepLinkActivityHandsItsLinkToTheRouterAndEachRouteLandsWhereTheRouterSays() throws Exception {
        String link = TestHost.startBackend().baseUrl() + "api/v1/getquestion/q2";
        // A push without a link: its tap carries a null redirect_url; the home screen opens, nothing over it.
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), DeepLinkActivity.class).putExtra("redirect_url", (String) null);
        // The activity DeepLinkActivity starts for a null link is built here, and it must open
        // with no fragment over the home screen.
        Intent bareHome = shadowOf(Robolectric.buildActivity(DeepLinkActivity.class, bare).setup().get()).getNextStartedActivity();
        assertNull(top(Robolectric.buildActivity(LaunchActivity.class, bareHome).setup().get()));
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), DeepLinkActivity.class).putExtra("redirect_url", link);
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, tap).setup().get();
        Intent home = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), home.getComponent().getClassName());
        // DeepLinkActivity only forwards: it starts LaunchActivity with the link and finishes.
        assertTrue(deepLink.isFinishing());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, home).setup().get();
        assertEquals(link, top(activity).getArguments().getString("url"));

        // Each pair is a link and the route() result it must give; the link also serves as the
        // assertion message.
        String[][] routes = {{"getquestion/q1", "FeedListFragment api/v1/getquestion/q1"},
                {"api/v1/taggedrhymes?t=A", "FeedListFragment api/v1/taggedrhymes?t=A"},
                {"custom?t=P", "FeedListFragment custom?t=P"}, {"api/v1/getvideofeed?t=V", "FeedListFragment api/v1/getvideofeed?t=V"},
                {"api/v1/getyoutubevideo/v1?yvid=X1", YoutubeActivity.class.getName() + " null X1"},
                {"greeting", "GreetingFragment "}, {"downloaded", "SavedRhymesFragment "}, {"learntools", "AnimalsToolFragment "},
                {"short/s1", "FeedListFragment api/v1/getarticle/s1"}, {"update_app_page", "UpdateAppFragment "},
                {"profile/u1", "ProfileFragment u1"}, {"share", Intent.ACTION_CHOOSER + " null null"},
                {"edit_profile", "SignUpFragment "}, {"some/page", "WebFragment some/page"},
                {"https://d.example/f/1?intent=true", Intent.ACTION_VIEW + " https://d.example/f/1?intent=true null"}};
        for (String[] route : routes) assertEquals(route[0], route[1], route(activity, route[0]));
        // With nobody signed in, edit_profile opens SignUpFragment; once a user is set, it opens
        // EditProfileFragment.
        UserManager.currentUser = User.fromJson(new JSONObject().put("id", "u1"));
        assertEquals("EditProfileFragment ", route(activity, "edit_profile"));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.home_pager);
        String[] tabs = {"mypostfeed", "myrhymefeed", "myqafeed"};
        // Goes from the last tab to the first, so each step after the first asks for a page other
        // than the one just checked.
        for (int i = tabs.length - 1; i >= 0; i--) {
            route(activity, tabs[i]);
            assertEquals(tabs[i], i, pager.getCurrentItem());
        }
    }

    @Test
    public void routerParsesHostApiAndVersionedFormsCutsTheIdAndSendsTheRestToTheWeb() throws Exception {
        LaunchActivity activity = launch(null);
        // Host-only, api/ and api/v2 forms are all normalised to api/v1. A #, ! or ? part after
        // the id is cut off.
        String[] forms = {"getquestion/q3", "api/getquestion/q3", "api/v2/getquestion/q3", "getquestion/q3#answers",
                "api/v1/getquestion/q3!top", "api/getquestion/q3?from=mail"};
        for (String form : forms) assertEquals(form, "FeedListFragment api/v1/getquestion/q3", route(activity, form));
        // Paths the router does not know, and absolute links to other hosts, open in WebFragment.
        assertEquals("WebFragment nothing/here", route(activity, "nothing/here"));
        assertEquals("WebFragment https://example.org", route(activity, "https://example.org"));
        DeepLinkRouter.handleDeepLink(TestHost.server.baseUrl() + "profile/u4", new Bundle());   // extras without a redirect_url: the uri is routed
        assertEquals("u4", top(activity).getArguments().getString("user_id"));
    }

    @Test
    public void signInSendsThePushRegistrationOnceAndKeepsItsSuccess() throws Exception {
        LaunchActivity activity = launch(null);
        // The drawer's dig row opens the sign-up screen.
        VideosTest.row(activity, R.id.drawer_list, "ty", "dig").findViewById(R.id.dg_title_1).performClick();
        View signUp = top(activity).getView();
        ((EditText) signUp.findViewById(R.id.name)).setText("Ravi Kumar");
        ((EditText) signUp.findViewById(R.id.email)).setText("ravi@example.com");
        ((EditText) signUp.findViewById(R.id.password)).setText("secret22");
        signUp.findViewById(R.id.sign_up_button).performClick();
        // The sync preference turns true once the registration has been sent successfully; the
        // test waits on it.
        TestHost.idleUntil(() -> SyncPrefs.getPrefs().getBoolean("sync", false));
        String regId = GoogleCloudMessaging.getInstance(activity).register(SyncPrefs.projectId);
        // The backend must have the registration id stored for the new user, u2.
        assertEquals("u2", TestHost.server.registration(regId).optString("user_id"));

        // The test expects a fresh launch signed in as u2 to register nothing for that id, since
        // the stored success stops a second send.
        launch("u2");
        assertNull(TestHost.server.registration(regId));
    }
}
