/*
 * Robolectric tests that drive the launch activity on the main looper against the TestHost
 * backend, clicking drawer rows and form buttons as a user would. They then check the current and
 * stored user, the auth token, the toasts and which fragment is in the container. Each test starts
 * with no account set on LoginManager and a newly set-up activity. Helpers find drawer rows by
 * their feed keys, scroll lists so a row is bound, and poll with until, which idles the looper in
 * short steps until a condition holds.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.rhymebox.rain.R;
import com.test.Activities.LaunchActivity;
import com.test.Fragments.EditProfileFragment;
import com.test.Fragments.GalleryFragment;
import com.test.Fragments.ProfileFragment;
import com.test.Fragments.SignUpFragment;
import com.test.Services.GcmRegistrar;
import com.test.Utils.PrefKeys;
import com.test.Utils.SyncPrefs;
import com.test.Utils.UserManager;
import com.test.adapter.FeedAdapter;
import com.test.choice.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Accounts: sign-up, Facebook sign-in, login-gated actions, restart, logout, profile, edit profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {
    private ActivityController<LaunchActivity> launch;
    private LaunchActivity a;

    @Before
    public void start() throws Exception {
        TestHost.startBackend();
        // With no account set, the social sign-in button has nothing to sign in with; the social
        // sign-in test sets one later.
        LoginManager.setAccount(null);
        launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        a = launch.get();
    }

    // ---- the user's steps ----

    @Test
    public void emailSignUpFromTheDrawerSignsInRegistersPushAndShowsTheUser() throws Exception {
        signUp("Nia Patel", "nia@example.com", "secret99");
        // Also waits for push registration, so the assertions below run only once the whole
        // sign-up flow has settled.
        until(() -> GcmRegistrar.isSyncGcm() && !(top() instanceof SignUpFragment));
        User user = UserManager.getCurrentUser();
        assertEquals("Nia Patel", user.getName());
        // The user JSON saved in preferences must carry the same id as the in-memory user, so the
        // saved and current copies agree.
        assertEquals(user.getUserId(), new JSONObject(PrefKeys.getPrefs().getString(PrefKeys.loggedInUserKey, "{}")).getString("id"));
        assertNotNull(SyncPrefs.getPrefs().getString(PrefKeys.authTokenKey, null));
        assertEquals("Nia Patel", text(row("dtop"), R.id.drawer_user_name));
    }

    @Test
    public void facebookSignInPostsTheGraphAccountAndCancelsWithoutOne() throws Exception {
        openSignUp();
        // First click with no account set: no user is signed in and no dialog is shown.
        top().getView().findViewById(R.id.btnFB).performClick();
        idle();
        assertNull(UserManager.getCurrentUser());
        assertNull(ShadowDialog.getLatestDialog());

        LoginManager.setAccount(new JSONObject().put("id", "fb42").put("name", "Kiran Das")
                .put("first_name", "Kiran").put("email", "kiran@example.com"));
        top().getView().findViewById(R.id.btnFB).performClick();
        // After an account is set, the same click must sign in and leave the sign-up form.
        until(() -> UserManager.getCurrentUser() != null && !(top() instanceof SignUpFragment));
        assertEquals("fb42", UserManager.getCurrentUser().getFbId());
        assertEquals("Kiran Das", text(row("dtop"), R.id.drawer_user_name));
    }

    @Test
    public void aQuestionAskedSignedOutOpensSignUpAndIsPostedAfterSignIn() throws Exception {
        // Second tile of the signed-out drawer grid; the submit below leaves the sign-up form on
        // top, which fillSignUp then fills.
        row("dig").findViewById(R.id.dg_title_2).performClick();
        idle();
        ((EditText) top().getView().findViewById(R.id.ask_question_text)).setText("When do babies start to talk?");
        top().getView().findViewById(R.id.ask_question_submit).performClick();
        idle();
        fillSignUp("Nia Patel", "nia@example.com", "secret99");
        until(() -> ShadowToast.showedToast("Question posted"));
        String id = UserManager.getCurrentUser().getUserId();
        // Reads the new user's question list straight from the server to confirm the question
        // typed before sign-in was posted.
        assertTrue(get("api/v1/myquestions/" + id).contains("When do babies start to talk?"));
    }

    @Test
    public void theStoredUserIsReadBackWhenTheAppStartsAgain() throws Exception {
        signIn();
        String id = UserManager.getCurrentUser().getUserId();
        // Destroying the activity and clearing the cached user makes the next launch read the user
        // back from preferences.
        launch.pause().stop().destroy();
        UserManager.currentUser = null;
        a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(id, UserManager.getCurrentUser().getUserId());
        assertEquals("Asha Rao", text(row("dtop"), R.id.drawer_user_name));
        // a stored user whose first child entry is null is read back as well
        PrefKeys.getPrefs().edit().putString(PrefKeys.loggedInUserKey, "{'id':'u9','name':'Mira','chrn':[null]}".replace('\'', '"')).commit();
        UserManager.currentUser = null;
        a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals("u9", UserManager.getCurrentUser().getUserId());
    }

    @Test
    public void logoutFromTheDrawerClearsUserAndTokenAndShowsSignedOutItems() throws Exception {
        signIn();
        row("logout").performClick();
        // The user is cleared first; the drawer then needs a further idle before it shows the
        // signed-out items.
        until(() -> UserManager.getCurrentUser() == null);
        assertNull(PrefKeys.getPrefs().getString(PrefKeys.loggedInUserKey, null));
        assertNull(SyncPrefs.getPrefs().getString(PrefKeys.authTokenKey, null));
        idle();
        // Signed out, the grid row's first action is sign_in again and the logout row is gone.
        assertEquals("sign_in", item("dig").getJSONArray("a").getString(0));
        assertEquals(-1, position("logout"));
    }

    @Test
    public void profileFromMyProfileAndFromACardSwitchesBetweenShortsVideosAndQuestions() throws Exception {
        signIn();
        row("dig").performClick();
        RecyclerView list = profileList("u1");
        assertEquals("Asha Rao", text(holder(list, TestHost.waitForBlock(list, "ph")), R.id.pf_user_name));
        TestHost.waitForBlock(list, "avh");
        // Position 0 is the profile header; its second and third buttons switch the list to "vv"
        // blocks and then to "qa" blocks.
        View header = holder(list, 0);
        header.findViewById(R.id.phf_button2).performClick();
        TestHost.waitForBlock(list, "vv");
        header.findViewById(R.id.phf_button3).performClick();
        TestHost.waitForBlock(list, "qa");

        // Back leaves the profile; then the author name on a "vv" card in the feed must open that
        // author's profile.
        a.onBackPressed();
        RecyclerView feed = (RecyclerView) a.findViewById(R.id.question_detail_list);
        int pos = TestHost.waitForBlock(feed, "vv");
        String uid = ((FeedAdapter) feed.getAdapter()).getItemAt(pos).getJSONObject("user").getString("id");
        holder(feed, pos).findViewById(R.id.comment_user_name).performClick();
        TestHost.waitForBlock(profileList(uid), "ph");
    }

    @Test
    public void editProfileUploadsAPickedImageAndSavesTheUser() throws Exception {
        // A 400 by 300 PNG in the cache directory is the one picture the Images provider reports.
        File photo = new File(a.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Images.path = photo.getAbsolutePath();
        // Registered under the media store authority, so the gallery's image queries reach Images.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        signIn();
        row("edit_profile").performClick();
        idle();
        View form = top().getView();
        assertEquals("Asha Rao", ((EditText) form.findViewById(R.id.fep_user_name)).getText().toString());
        assertEquals("asha@example.com", ((EditText) form.findViewById(R.id.fep_email)).getText().toString());

        form.findViewById(R.id.chang_image_text).performClick();
        idle();
        GalleryFragment gallery = (GalleryFragment) top();
        // Opening the gallery must request storage read permission first, and the grid is still
        // empty at this point.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        GridView grid = (GridView) gallery.getView().findViewById(R.id.gridGallery);
        assertEquals(0, grid.getCount());
        shadowOf(a.getApplication()).grantPermissions(asked);
        // The grant is recorded in the shadow application so the provider's permission check
        // passes, then the result is delivered to the activity by hand.
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        until(() -> grid.getChildCount() > 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Tapping the first picture uploads it; this toast marks the end of the upload.
        until(() -> ShadowToast.showedToast("Image uploaded, click on save"));

        ((EditText) form.findViewById(R.id.fep_user_name)).setText("Asha R");
        form.findViewById(R.id.fep_save_button).performClick();
        until(() -> !(top() instanceof EditProfileFragment));
        // The user saved in preferences carries the new name and an image path on the server's
        // uploads.
        JSONObject stored = new JSONObject(PrefKeys.getPrefs().getString(PrefKeys.loggedInUserKey, "{}"));
        assertEquals("Asha R", stored.getString("name"));
        assertTrue(stored.getString("image").contains("media/uploads/"));
        assertEquals("Asha R", text(row("dtop"), R.id.drawer_user_name));
    }

    // ---- rules ----

    @Test
    public void signUpFieldRulesShowTheirMessageAndTheServersRefusalShowsItsMsg() throws Exception {
        openSignUp();
        // Each case breaks one field and keeps the others valid, so exactly one rule's message is
        // expected; a name of only spaces fails the name rule.
        fillSignUp("  ", "nia@example.com", "secret99");
        assertEquals("Please enter your full  name", ShadowToast.getTextOfLatestToast());
        fillSignUp("Nia", "nia@example", "secret99");
        assertEquals("Please enter a valid email id", ShadowToast.getTextOfLatestToast());
        fillSignUp("Nia", "nia@example.com", "");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());

        // Well-formed input that the server refuses shows the server's message, and the user stays
        // signed out on the form.
        fillSignUp("Asha", "asha@example.com", "wrong-password");
        until(() -> ShadowToast.showedToast("Wrong password for asha@example.com"));
        assertFalse(ShadowToast.showedToast("Please enter your name"));
        assertFalse(ShadowToast.showedToast("Please enter a valid email"));
        assertFalse(ShadowToast.showedToast("Password must have at least 6 characters"));
        assertNull(UserManager.getCurrentUser());
        assertTrue(top() instanceof SignUpFragment);
    }

    @Test
    public void editProfileRulesShowTheirMessages() throws Exception {
        signIn();
        row("edit_profile").performClick();
        idle();
        View form = top().getView();
        EditText name = (EditText) form.findViewById(R.id.fep_user_name);
        EditText email = (EditText) form.findViewById(R.id.fep_email);
        View save = form.findViewById(R.id.fep_save_button);
        name.setText("");
        save.performClick();
        // Each save is refused on the client, so the toast can be read without idling.
        assertEquals(a.getString(R.string.error_on_name), ShadowToast.getTextOfLatestToast());
        name.setText("Asha");
        email.setText("");
        save.performClick();
        assertEquals(a.getString(R.string.error_on_email_change), ShadowToast.getTextOfLatestToast());
        email.setText("asha.example.com");
        save.performClick();
        assertEquals(a.getString(R.string.error_on_email_not_valid), ShadowToast.getTextOfLatestToast());
        email.setText("asha@example.com");
        ((Spinner) form.findViewById(R.id.fep_user_gender)).setSelection(1);
        save.performClick();
        assertEquals(a.getString(R.string.error_on_child_name), ShadowToast.getTextOfLatestToast());
        idle();
        // After every refusal the edit form stays in the container.
        assertTrue(top() instanceof EditProfileFragment);
    }

    // ---- helpers ----

    /** The device's image store: one picture, readable only with the storage permission. */
    public static class Images extends ContentProvider {
        /**
         * Absolute path of the picture file; set before the provider is registered, since query
         * returns it as the row's first value.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Acts like the device's media store: without the storage grant every query throws.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("storage permission needed");
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // The four values are placed by position, so the caller's projection must list four
            // columns in this order.
            cursor.addRow(new Object[]{path, 1, 0, "Camera"});
            return cursor;
        }
    }

    private void signIn() throws Exception {
        signUp("Asha", "asha@example.com", "secret11");
        until(() -> UserManager.getCurrentUser() != null && !(top() instanceof SignUpFragment));
    }

    private void signUp(String name, String email, String password) throws Exception {
        openSignUp();
        fillSignUp(name, email, password);
    }

    /** The drawer's sign-in tile (first tile while signed out). */
    private void openSignUp() throws Exception {
        row("dig").findViewById(R.id.dg_title_1).performClick();
        idle();
        // The asserts here let later helpers read the form's fields from top().
        assertTrue(top() instanceof SignUpFragment);
    }

    private void fillSignUp(String name, String email, String password) {
        View form = top().getView();
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.sign_up_button).performClick();
    }

    private Fragment top() {
        // The fragment now in the activity's container, which changes as the flows move between
        // screens.
        return a.getFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView profileList(String userId) throws Exception {
        idle();
        ProfileFragment profile = (ProfileFragment) top();
        // Confirms which user the open profile belongs to through its user_id argument.
        assertEquals(userId, profile.getArguments().getString("user_id"));
        return (RecyclerView) profile.getView().findViewById(R.id.pf_list_view);
    }

    /** The position of the drawer item with this "ty" or "ci", or -1. */
    private int position(String key) {
        FeedAdapter adapter = (FeedAdapter) ((RecyclerView) a.findViewById(R.id.drawer_list)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            JSONObject item = adapter.getItemAt(i);
            // Matches either the block type key "ty" or the "ci" key; optString avoids an
            // exception when an item lacks one of them.
            if (key.equals(item.optString("ty")) || key.equals(item.optString("ci"))) return i;
        }
        return -1;
    }

    private JSONObject item(String key) {
        return ((FeedAdapter) ((RecyclerView) a.findViewById(R.id.drawer_list)).getAdapter()).getItemAt(position(key));
    }

    /** Opens the drawer (as the toolbar's button does) and returns its row. */
    private View row(String key) throws Exception {
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Rows can arrive after the drawer opens, so this waits until the key shows up.
        until(() -> position(key) >= 0);
        return holder((RecyclerView) a.findViewById(R.id.drawer_list), position(key));
    }

    private static View holder(RecyclerView list, int pos) throws Exception {
        // Scrolling first makes the list bind the row, since findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        list.scrollToPosition(pos);
        until(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String get(String path) throws Exception {
        // Reads from the test server directly, without going through the app.
        try (InputStream in = new URL(TestHost.server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 20 ms and advances the clock that far; longer
        // delays need repeated calls, which until makes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // Each poll idles the looper first so posted work can run, then checks; TestHost.idleUntil
        // decides how long polling goes on.
        TestHost.idleUntil(() -> {
            idle();
            return condition.call();
        });
    }
}
