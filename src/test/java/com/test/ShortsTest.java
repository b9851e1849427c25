/*
 * Drives the app's shorts features end to end under Robolectric against a local backend that
 * TestHost starts. Each test signs in or launches LaunchActivity, opens the shorts tab, taps real
 * views, and then checks both the screen and what the backend holds as read through ApiClient. The
 * user-step helpers tap a view only once it is shown and idle the main looper afterwards. The
 * reading helpers find rows by a key in each row's JSONObject block. Network replies arrive on
 * real threads, so the waits go through until, which idles the looper and polls for up to twenty
 * seconds.
 */
package com.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.rhymebox.rain.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Activities.LaunchActivity;
import com.test.Fragments.HorizontalPagerFragment;
import com.test.Fragments.MultiImageFragment;
import com.test.Utils.ApiClient;
import com.test.Utils.AppContext;
import com.test.Utils.ShortWriteFragment;
import com.test.Utils.UserManager;
import com.test.Utils.zoomable.ZoomableDraweeView;
import com.test.Views.UniversalRecyclerView;
import com.test.adapter.FeedAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

/** Shorts: write, edit, delete, the detail pager, like, save, the full-screen image and approving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortsTest {
    /**
     * Controller of the LaunchActivity that is running now. signInAndStart destroys it and builds
     * a new one, and shortDetailPagerAndItsLink uses it to hand the activity a new intent.
     */
    private ActivityController<LaunchActivity> home;
    private LaunchActivity activity;

    @Before
    public void clearState() throws Exception {
        // Runs before every test, because the tests expect the same starting shorts: s3, s2, s1 in
        // that order.
        TestHost.startBackend();
        // These UserManager sets are static (field.get(null) reads them) and outlive a single test
        // in the shared JVM. Clearing them stops a like recorded in one test, as checked with
        // UserManager.hasTag, from leaking into the next.
        for (String name : new String[]{"tagsAdded", "tagsRemoved"}) {
            Field field = UserManager.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Set<?>) field.get(null)).clear();
        }
    }

    @Test
    public void writeAShortWithAPictureFromTheGallery() throws Exception {
        signInAndStart("ravi@example.com", "secret22");
        // The writer must open from two drawer routes: the row whose "ci" is "write_article", and
        // the dg_title_3 view inside the row whose "ty" is "dig". Back returns home after each.
        fromDrawer("ci", "write_article", 0);
        assertTrue(top() instanceof ShortWriteFragment);
        activity.onBackPressed();
        fromDrawer("ty", "dig", R.id.dg_title_3);
        assertTrue(top() instanceof ShortWriteFragment);
        activity.onBackPressed();

        RecyclerView feed = shortsTab();
        tap(activity.findViewById(R.id.short_article_write));
        ShortWriteFragment writer = (ShortWriteFragment) top();
        View form = writer.getView();
        TextView select = form.findViewById(R.id.select_image), viewPhoto = form.findViewById(R.id.af_view_photo);
        tap(select);
        // Until storage access is granted the gallery reads none of the device's images.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The picture is created and the permission granted only after the request is checked, so
        // the result delivered next is what lets the gallery read it.
        String picture = devicePicture();
        // Robolectric shows no permission dialog, so the grant is delivered to the activity by
        // hand.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        chooseFirstImage();
        assertSame(writer, top());
        // The preview opened from the form carries the chosen file's path as its "image" argument,
        // which must equal the path devicePicture wrote.
        tap(viewPhoto);
        assertEquals(picture, top().getArguments().getString("image"));
        tap(top().getView().findViewById(R.id.close));
        // With a picture already chosen, tapping select again clears it: the view-photo link hides
        // and the button text returns to art_add_photos.
        tap(select);
        assertEquals(View.GONE, viewPhoto.getVisibility());
        assertEquals(activity.getString(R.string.art_add_photos), select.getText().toString());
        tap(select);
        chooseFirstImage();
        post(form, "Bath time songs", "We sing while the tub fills up.");
        // A successful post removes the writer from the screen, and the new short then appears at
        // feed position 0.
        until(() -> !writer.isAdded());
        assertEquals(activity.getString(R.string.success_message), ShadowToast.getTextOfLatestToast());
        until(() -> "Bath time songs".equals(block(feed, 0).optString("t")));
        // The upload ends up as the img of the first subData entry, under media/uploads/ on the
        // backend. Reading one byte shows the file is served.
        String image = block(feed, 0).getJSONArray("subData").getJSONObject(0).getString("img");
        assertTrue(image.startsWith(TestHost.server.baseUrl() + "media/uploads/"));
        assertTrue(new URL(image).openStream().read() >= 0);

        tap(activity.findViewById(R.id.short_article_write));
        View left = top().getView();
        ((EditText) left.findViewById(R.id.question)).setText("Rainy day songs");
        ((EditText) left.findViewById(R.id.description)).setText("Boots on, we sing in the puddles.");
        // Uses performClick rather than tap so no idle runs, and the back press happens while the
        // request is still in flight.
        left.findViewById(R.id.post_article).performClick();
        activity.onBackPressed();   // the user leaves before the reply: it is still posted, and the home screen stays
        until(() -> "Rainy day songs".equals(block(feed, 0).optString("t")));
        assertEquals(activity.getString(R.string.success_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        tap(activity.findViewById(R.id.short_article_write));
        View again = top().getView();
        // With the server stopped the post fails, and the button's text turns to art_retry.
        TestHost.server.stop();
        post(again, "Bath time songs", "We sing while the tub fills up.");
        TextView button = again.findViewById(R.id.post_article);
        until(() -> activity.getString(R.string.art_retry).equals(button.getText().toString()));
    }

    @Test
    public void editAShortFromItsMenu() throws Exception {
        signInAndStart("ravi@example.com", "secret22");
        RecyclerView feed = shortsTab();
        // The edit form must be prefilled with s3's title.
        tap(optionsOf(feed, "s3").findViewById(R.id.edit_layout));
        ShortWriteFragment writer = (ShortWriteFragment) top();
        assertEquals("Singing rhymes in the car", ((EditText) writer.getView().findViewById(R.id.question)).getText().toString());
        post(writer.getView(), "Singing rhymes on long drives", "Long drives pass faster when everyone sings along.");
        until(() -> !writer.isAdded());
        until(() -> "Singing rhymes on long drives".equals(block(feed, 0).optString("t")));
        // After the edit s3 stays first and the order is unchanged, so editing adds no new row.
        assertEquals(Arrays.asList("s3", "s2", "s1"), shortIds(feed));
    }

    @Test
    public void deleteAShortFromItsMenu() throws Exception {
        signInAndStart("ravi@example.com", "secret22");
        RecyclerView feed = shortsTab();
        Dialog menu = optionsOf(feed, "s3");
        assertEquals("Delete Short", ((TextView) menu.findViewById(R.id.delete_content)).getText().toString());
        tap(menu.findViewById(R.id.delete_layout));
        until(() -> !shortIds(feed).contains("s3"));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // stored returns null once the backend no longer has the short.
        assertNull(stored("s3"));
    }

    @Test
    public void shortDetailPagerAndItsLink() throws Exception {
        signInAndStart("ravi@example.com", "secret22");
        // The feed order is s3, s2, s1, and the pager opened from s2 holds 3 pages with s2's at
        // position 1.
        tap(row(shortsTab(), "id", "s2").findViewById(R.id.article_image));
        View bar = ((HorizontalPagerFragment) top()).getView();
        RecyclerView pages = bar.findViewById(R.id.afp_list);
        assertEquals(3, pages.getAdapter().getItemCount());
        // Inside a page, position 0 is the header with the title and later positions are items
        // with aiu_desc.
        RecyclerView inner = holderAt(pages, 1).findViewById(R.id.af_recycler_view);
        assertEquals("Healthy snacks toddlers enjoy", text(holderAt(inner, 0), R.id.ahv_title));
        assertTrue(text(holderAt(inner, 1), R.id.aiu_desc).startsWith("Banana slices"));
        assertTrue(holderAt(pages, 1).findViewById(R.id.af_like_unlike).isShown());
        assertEquals("Food", text(bar, R.id.af_category));
        tap(bar.findViewById(R.id.af_share));
        // Sharing starts a chooser, so the actual share intent is the EXTRA_INTENT inside it. Its
        // text is the title, a newline, then the base URL plus short/s2.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Healthy snacks toddlers enjoy\n" + TestHost.server.baseUrl() + "short/s2", share.getStringExtra(Intent.EXTRA_TEXT));
        tap(bar.findViewById(R.id.af_save));
        until(() -> "Shorts saved in to your list".equals(ShadowToast.getTextOfLatestToast()));
        // The back icon pops the pager, leaving no fragment in the container.
        tap(bar.findViewById(R.id.af_back_icon));
        assertNull(top());

        // A notification's link to a short.
        Intent link = new Intent(activity, DeepLinkActivity.class).putExtra("redirect_url", TestHost.server.baseUrl() + "short/s1");
        // DeepLinkActivity turns the link into the intent it starts next. That intent reaches the
        // existing home through newIntent between pause and resume, the order Android uses for
        // onNewIntent. s1 then opens in a fragment holding a feed_list.
        home.pause().newIntent(shadowOf(Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get()).getNextStartedActivity()).resume();
        idle();
        RecyclerView detail = row(top().getView().findViewById(R.id.feed_list), "id", "s1").findViewById(R.id.af_recycler_view);
        assertEquals("Five tips for a calm bedtime", text(holderAt(detail, 0), R.id.ahv_title));
    }

    @Test
    public void aShortWithoutSlidesOrAuthorShowsItsCardAndOpensItsTitle() throws Exception {
        launch();
        RecyclerView feed = shortsTab();
        // subData and user are JSONObject.NULL rather than absent, so the card and the pager must
        // cope with explicit nulls.
        JSONObject bare = new JSONObject().put("ty", "avh").put("id", "s9").put("t", "Lullabies for long nights")
                .put("subData", JSONObject.NULL).put("user", JSONObject.NULL);   // neither slides nor an author
        ((UniversalRecyclerView) feed).loadWithItems(null, new ArrayList<>(Collections.singletonList(bare)));
        tap(row(feed, "id", "s9").findViewById(R.id.article_image));
        RecyclerView inner = holderAt(top().getView().findViewById(R.id.afp_list), 0).findViewById(R.id.af_recycler_view);
        assertEquals("Lullabies for long nights", text(holderAt(inner, 0), R.id.ahv_title));
        // With no slides the page holds just the title header.
        assertEquals(1, inner.getAdapter().getItemCount());
    }

    @Test
    public void likeAShortIsSentAndKept() throws Exception {
        signInAndStart("ravi@example.com", "secret22");
        RecyclerView feed = shortsTab();
        tap(row(feed, "id", "s1").findViewById(R.id.article_image));
        // s1 is page 2 of the pager. Before the like, its heart has no color filter.
        assertNull(heartOfPage(2).getColorFilter());
        tap((View) heartOfPage(2).getParent());
        // The like is confirmed on the backend: "lf" turns true and "lc" reads 13. Locally,
        // UserManager records the tag.
        until(() -> stored("s1").optBoolean("lf"));
        assertEquals(13, stored("s1").optInt("lc"));
        assertTrue(UserManager.hasTag("s1", false));
        activity.onBackPressed();
        // Reopening the pager shows the filter, so the liked state outlives closing the screen.
        tap(row(feed, "id", "s1").findViewById(R.id.article_image));
        assertNotNull(heartOfPage(2).getColorFilter());
    }

    @Test
    public void saveAndUnsaveAShort() throws Exception {
        signInAndStart("ravi@example.com", "secret22");
        tap(row(shortsTab(), "id", "s1").findViewById(R.id.save_short));
        until(() -> "Shorts saved in to your list".equals(ShadowToast.getTextOfLatestToast()));
        fromDrawer("ci", "my_saved_items", 0);
        // In the saved list the same save_short view reads "Delete". It asks for confirmation,
        // accepted with the positive button.
        TextView toggle = row(top().getView().findViewById(R.id.feed_list), "id", "s1").findViewById(R.id.save_short);
        assertEquals("Delete", toggle.getText().toString());
        tap(toggle);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        until(() -> "Short deleted from your list".equals(ShadowToast.getTextOfLatestToast()));
        // After unsaving, the backend's saved items hold no blocks.
        assertEquals(0, new JSONObject(ApiClient.getJson("api/v1/saveditems")).getJSONArray("blocks").length());
    }

    @Test
    public void fullScreenImageShowsItsCounterClosesAndZooms() throws Exception {
        launch();
        tap(row(shortsTab(), "id", "s1").findViewById(R.id.article_image));
        Fragment pager = top();
        // s1 is page 2. Its inner position 1 holds the image that opens full screen.
        RecyclerView inner = holderAt(pager.getView().findViewById(R.id.afp_list), 2).findViewById(R.id.af_recycler_view);
        tap(holderAt(inner, 1).findViewById(R.id.aiuv_image));
        MultiImageFragment full = (MultiImageFragment) top();
        assertEquals(TestHost.server.baseUrl() + "media/shorts/s1.png", full.getArguments().getString("image"));
        TextView counter = full.getView().findViewById(R.id.count_multi_image);
        // With a single image the counter reads 1/1 but stays hidden.
        assertEquals("1/1", counter.getText().toString());
        assertEquals(View.GONE, counter.getVisibility());
        ZoomableDraweeView image = (ZoomableDraweeView) ((ViewGroup) full.getView().findViewById(R.id.login_fragment_pager)).getChildAt(0);
        assertTrue(image.isShown());
        // Spans of 200, 400 and 600 pixels move the fingers apart, which must leave the view
        // scaled above 1.
        pinch(image, 200, 400, 600);
        assertTrue(image.getScaleX() > 1f);
        tap(full.getView().findViewById(R.id.close));
        assertSame(pager, top());
        // Opened with no image (nor images), it shows just its close button.
        AppContext.showFragment(MultiImageFragment.newInstance(null, false), true, true);
        idle();
        tap(top().getView().findViewById(R.id.close));
        assertSame(pager, top());
    }

    @Test
    public void curatorAndExpertApproveAndALongPressCopiesTheLink() throws Exception {
        // The first account approves s3, which the backend then shows as status 1. A long press on
        // s1's row puts the short's link on the clipboard.
        signInAndStart("meera@example.com", "secret33");
        RecyclerView feed = shortsTab();
        tap(row(feed, "id", "s3").findViewById(R.id.mark_approve_article));
        until(() -> stored("s3").optInt("status") == 1);
        row(feed, "id", "s1").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TestHost.server.baseUrl() + "short/s1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The second sign-in reuses the running home. It marks s2 through mark_expert_approved,
        // which the backend then shows with isApproved true.
        signInAndStart("asha@example.com", "secret11");
        tap(row(shortsTab(), "id", "s2").findViewById(R.id.mark_expert_approved));
        until(() -> stored("s2").optBoolean("isApproved"));
    }

    @Test
    public void titleOverFiveAndDescriptionOverTenCharacters() throws Exception {
        signInAndStart("ravi@example.com", "secret22");
        shortsTab();
        tap(activity.findViewById(R.id.short_article_write));
        View form = top().getView();
        // Each case is title, description and the expected toast. "Naps!" (5 characters) is
        // refused and "Naps!!" (6) passes, so a title needs more than five characters. Likewise
        // "Ten chars." (10) is refused and "Eleven char" (11) passes.
        String[][] cases = {{"", "Eleven char", "Please enter your title"},
                {"Naps!", "Eleven char", "Please enter little more details to your title"},
                {"Naps!!", "", "Please enter some description"},
                {"Naps!!", "Ten chars.", "Please enter little more details to your description"},
                {"Naps!!", "Eleven char", activity.getString(R.string.success_message)}};
        for (String[] c : cases) {
            // Reset so only a toast from this attempt can match.
            ShadowToast.reset();
            post(form, c[0], c[1]);
            until(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        JSONObject feed = new JSONObject(ApiClient.getJson("api/v1/getpostfeed"));
        // The feed holds 4 blocks: the three starting shorts plus the single accepted post. No
        // refused case reached the backend.
        assertEquals(4, feed.getJSONArray("blocks").length());
        assertEquals("Naps!!", feed.getJSONArray("blocks").getJSONObject(0).getString("t"));
    }

    @Test
    public void deleteRemovesOnlyThatRow() throws Exception {
        signInAndStart("meera@example.com", "secret33");
        RecyclerView feed = shortsTab();
        assertEquals(Arrays.asList("s3", "s2", "s1"), shortIds(feed));
        tap(optionsOf(feed, "s2").findViewById(R.id.delete_layout));
        until(() -> !shortIds(feed).contains("s2"));
        // Only s2 leaves the list, and the backend still holds s3 and s1.
        assertEquals(Arrays.asList("s3", "s1"), shortIds(feed));
        assertNotNull(stored("s3"));
        assertNotNull(stored("s1"));
    }

    // ---- the user's steps ----

    private void launch() {
        // setup() takes the activity through create, start, resume and visible.
        home = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = home.get();
    }

    /** Signs in as the app does (the sign-up request stores the user and the token), then starts the app again. */
    private void signInAndStart(String email, String password) throws Exception {
        // The first sign-in needs a running activity. Later calls reuse the current one.
        if (home == null) launch();
        UserManager.fetchUser(new JSONObject().put("fromFb", false)
                .put("userData", new JSONObject().put("email", email).put("password", password)), null, false, false);
        // Waiting for this exact email also rules out the previously signed-in user when accounts
        // switch.
        until(() -> UserManager.getCurrentUser() != null && email.equals(UserManager.getCurrentUser().getEmail()));
        // The home is rebuilt so it starts with the signed-in user already in place.
        home.pause().stop().destroy();
        launch();
    }

    private void tap(View view) throws Exception {
        // Waiting until shown keeps a tap off views that are hidden or not yet attached. Failing
        // that, until throws after twenty seconds.
        until(view::isShown);
        view.performClick();
        idle();
    }

    /** Opens the drawer with the toolbar's button and taps its row (or a view in it); it slides as frames are drawn. */
    private void fromDrawer(String key, String value, int viewId) throws Exception {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.toolbar_actionbar);
        // Every ImageButton directly in the toolbar is tapped.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) tap(bar.getChildAt(i));
        }
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.drawer_list);
        // The drawer counts as fully open once its left edge reaches 0.
        frames(() -> drawer.isShown() && drawer.getLeft() == 0);
        View row = row(drawer, key, value);
        // A viewId of 0 means the row itself is tapped.
        tap(viewId == 0 ? row : row.findViewById(viewId));
        // Waits for the drawer to close so the next step sees the screen underneath.
        frames(() -> !layout.isDrawerOpen(GravityCompat.START));
    }

    private void frames(Callable<Boolean> done) throws Exception {
        View window = activity.getWindow().getDecorView();
        // One bitmap the size of the window is reused for every frame. createBitmap rejects a zero
        // width or height, so the window must already be laid out.
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        until(() -> {
            window.draw(frame);
            return done.call();
        });
    }

    private RecyclerView shortsTab() throws Exception {
        // tab_2 shows the shorts list. The wait ends once at least one "avh" block is loaded.
        tap(activity.findViewById(R.id.tab_2));
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.sf_list);
        until(() -> shortIds(feed).size() > 0);
        return feed;
    }

    private Dialog optionsOf(RecyclerView feed, String id) throws Exception {
        // The self_service view opens the short's options dialog, which is taken as the latest
        // dialog shown.
        tap(row(feed, "id", id).findViewById(R.id.self_service));
        return ShadowDialog.getLatestDialog();
    }

    private void post(View form, String title, String description) throws Exception {
        ((EditText) form.findViewById(R.id.question)).setText(title);
        ((EditText) form.findViewById(R.id.description)).setText(description);
        // Tapping post runs the form's checks before anything is sent.
        tap(form.findViewById(R.id.post_article));
    }

    /** A picture taken on the device: a media store row and its file. */
    private String devicePicture() throws Exception {
        ContentValues values = new ContentValues();
        values.put(Media.DISPLAY_NAME, "bath.png");
        values.put(Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH places the row under DCIM/Camera. The DATA column read back gives the file
        // path that the gallery reports.
        values.put(Media.RELATIVE_PATH, "DCIM/Camera");
        Uri row = activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = activity.getContentResolver().query(row, new String[]{Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        // The folder may not exist yet, and FileOutputStream fails without it.
        file.getParentFile().mkdirs();
        // A real 64 by 48 PNG is written so both the gallery and the upload have bytes to read.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return file.getPath();
    }

    private void chooseFirstImage() throws Exception {
        // The gallery grid fills asynchronously, so the first cell is clicked only once it exists.
        GridView grid = top().getView().findViewById(R.id.gridGallery);
        until(() -> grid.getChildCount() > 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
    }

    private ImageView heartOfPage(int page) throws Exception {
        // The heart is the first child of af_like_unlike. The tests tap its parent, the whole like
        // area.
        ViewGroup like = holderAt(top().getView().findViewById(R.id.afp_list), page).findViewById(R.id.af_like_unlike);
        return (ImageView) like.getChildAt(0);
    }

    /** Two fingers moving apart over the view, through the given spans. */
    private static void pinch(View view, float... spans) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps the default id 0. The second pointer needs id 1.
        ids[1].id = 1;
        // The first finger goes down at (500, 500).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        for (int i = 0; i < spans.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Both fingers sit on either side of x = 500, half the span each way. A span of 200
            // puts them at 400 and 600.
            at[0].x = 500 - spans[i] / 2;
            at[1].x = 500 + spans[i] / 2;
            at[0].y = at[1].y = 500;
            // The first step adds the second finger, with pointer index 1 shifted into the action
            // bits. Later steps are moves.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Event times step 20 ms apart (20, 40, 60) and carry two pointers.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 20 * (i + 1), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    // ---- reading the screen and the stand-in ----

    private Fragment top() {
        // Null when no fragment sits in the container, which is what the home screen is checked
        // by.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static JSONObject block(RecyclerView list, int position) {
        return ((FeedAdapter) list.getAdapter()).getItemAt(position);
    }

    private static List<String> shortIds(RecyclerView feed) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            // Only "avh" blocks count as shorts. Other blocks in the feed are skipped.
            if ("avh".equals(block(feed, i).optString("ty"))) ids.add(block(feed, i).optString("id"));
        }
        return ids;
    }

    /** The row whose block has key = value, scrolled into view. */
    private static View row(RecyclerView list, String key, String value) throws Exception {
        // A one-element array lets the lambda hand its result out.
        View[] found = {null};
        until(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (value.equals(block(list, i).optString(key))) {
                    // Scrolling first lets the holder get bound. Until layout runs,
                    // findViewHolderForAdapterPosition returns null, and the next idle in until
                    // provides that layout.
                    list.scrollToPosition(i);
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                    return (found[0] = holder == null ? null : holder.itemView) != null;
                }
            }
            // No block matched yet. The loop retries in case the list is still loading.
            return false;
        });
        return found[0];
    }

    private static View holderAt(RecyclerView list, int position) throws Exception {
        RecyclerView.ViewHolder[] holder = {null};
        // Retries until the list has laid out a holder at that position.
        until(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    /** The short as the stand-in keeps it; null once it is gone. */
    private static JSONObject stored(String id) throws Exception {
        // optJSONObject yields null when "data" is missing or not an object, which is how a
        // deleted short reads.
        return new JSONObject(ApiClient.getJson("api/v1/getarticle/" + id)).optJSONObject("data");
    }

    private static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs every task due by then,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main thread and its frames until the condition holds (network work runs on real threads). */
    private static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is in real time, since replies come from real threads. The 20 ms sleep
        // gives those threads time to progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
