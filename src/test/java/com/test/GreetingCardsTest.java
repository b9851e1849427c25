/*
 * Drives greeting card creation from the `greeting` link: choosing a photo in the gallery after a
 * storage permission grant, generating the card, sharing it, and handling a template that cannot
 * be fetched. Each card is checked by taking the first path given to the media scanner shadow,
 * decoding every GIF frame with Glide's decoder and counting pixels close to an expected colour in
 * fixed rectangles. openGreeting() sets the activity field that top() reads and clears
 * ShareDialog.lastShown, so each test must call it first.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.facebook.share.widget.ShareDialog;
import com.rhymebox.rain.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Activities.LaunchActivity;
import com.test.Fragments.GalleryFragment;
import com.test.Fragments.GreetingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Greeting cards, reached by the `greeting` link, with the backend stand-in's templates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GreetingCardsTest {
    /**
     * Set by openGreeting(); top() fails with NullPointerException before that.
     */
    private LaunchActivity activity;

    @Test
    public void greetingLinkMakesAnAnimatedCardWithPhotoAndNameThenSharesIt() throws Exception {
        GreetingFragment greeting = openGreeting();
        View view = greeting.getView();
        ViewPager pager = view.findViewById(R.id.pager_images);
        // The pager holds one page per template, two here.
        assertEquals(2, pager.getAdapter().getCount());

        // The gallery asks for storage; once allowed, it lists the media store's photo; the user taps it.
        view.findViewById(R.id.add_image).performClick();
        TestHost.idleUntil(() -> top() instanceof GalleryFragment);
        // A 60×60 all-yellow PNG is put into the media store, giving the gallery exactly one photo
        // and the card a colour to look for in its photo region.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        Uri photo = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Bitmap yellow = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
            yellow.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Grants exactly the permissions the gallery last asked for, then reports them to the
        // activity under request code 1.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[asked.length]); // all PERMISSION_GRANTED
        GridView grid = top().getView().findViewById(R.id.gridGallery);
        // The grid shows the photo only after the grant, so this waits for its single child.
        TestHost.idleUntil(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Choosing a photo pops back to the same greeting fragment instance, not a new one.
        TestHost.idleUntil(() -> top() == greeting);
        assertEquals(View.VISIBLE, view.findViewById(R.id.fg_user_image).getVisibility());
        assertEquals("Image Selected, Please write the name or Generate greeting", ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.kids_name)).setText("anna");
        // The second click lands while the first generation runs and only shows the busy toast.
        view.findViewById(R.id.create_greeting).performClick();
        view.findViewById(R.id.create_greeting).performClick();
        assertEquals("Please wait, one getting already in process", ShadowToast.getTextOfLatestToast());
        View card = view.findViewById(R.id.f_g_image);
        TestHost.idleUntil(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pager.getVisibility());
        // The card's file path is the first path given to the media scanner.
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        // Every frame must carry both the caption and the photo, checked with count()'s tolerance
        // of 40 per channel.
        for (Bitmap frame : frames(new FileInputStream(path))) {
            assertTrue(count(frame, 0, 0, 120, 14, Color.WHITE) > 0);     // the caption, top right
            assertTrue(count(frame, 15, 80, 40, 105, Color.YELLOW) > 0); // the round photo, bottom left
        }

        view.findViewById(R.id.whatsapp).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Action, package and stream extra are joined into one string so a mismatch shows all
        // three at once.
        assertEquals(Intent.ACTION_SEND + " com.whatsapp " + path, sent.getAction() + " " + sent.getPackage() + " " + sent.getExtras().get(Intent.EXTRA_STREAM));
        view.findViewById(R.id.facebook).performClick();
        // The share dialog appears later, so this waits for it; its first photo needs white in the
        // top eighth, where the caption sits.
        TestHost.idleUntil(() -> ShareDialog.lastShown != null);
        Bitmap shared = ShareDialog.lastShown.getPhotos().get(0).getBitmap();
        assertTrue(count(shared, 0, 0, shared.getWidth(), shared.getHeight() / 8, Color.WHITE) > 0);

        // c_n_card hides the card and brings the template pager back.
        view.findViewById(R.id.c_n_card).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
    }

    @Test
    public void cardIsAGifOfTheChosenTemplatesFramesWithNoCaptionWithoutAName() throws Exception {
        GreetingFragment greeting = openGreeting();
        ((ViewPager) greeting.getView().findViewById(R.id.pager_images)).setCurrentItem(1);
        // A template that can't be fetched ends that try: the progress bar goes and the next try runs.
        String templateUrl = GreetingFragment.imageUrls.getString(1);
        // imageUrls is static, so the real URL is saved and put back after the failed try, leaving
        // later generations and tests the real template.
        GreetingFragment.imageUrls.put(1, TestHost.server.baseUrl() + "media/none.gif");
        greeting.getView().findViewById(R.id.create_greeting).performClick();
        // A hidden progress bar shows the failed fetch has ended before the second try starts.
        TestHost.idleUntil(() -> greeting.getView().findViewById(R.id.progress_bar_unit_view).getVisibility() == View.GONE);
        GreetingFragment.imageUrls.put(1, templateUrl);
        greeting.getView().findViewById(R.id.create_greeting).performClick();
        TestHost.idleUntil(() -> greeting.getView().findViewById(R.id.f_g_image).getVisibility() == View.VISIBLE);

        List<Bitmap> card = frames(new FileInputStream(ShadowMediaScannerConnection.getSavedPaths().iterator().next()));
        List<Bitmap> template = frames(new URL(GreetingFragment.imageUrls.getString(1)).openStream());
        // The card must have exactly as many frames as the template it was built from.
        assertEquals(template.size(), card.size());
        // Each 120×120 frame has 14400 pixels; all must be within 40 of the template frame's
        // centre colour.
        for (int i = 0; i < card.size(); i++) {
            // Every pixel is the template frame's colour: no caption (and no photo).
            assertEquals(120 * 120, count(card.get(i), 0, 0, 120, 120, template.get(i).getPixel(60, 60)));
        }
    }

    /** The home screen with its feed (whose g_g_a gives the templates), then the link a notification opens. */
    private GreetingFragment openGreeting() throws Exception {
        TestHost.startBackend();
        ShareDialog.lastShown = null;
        // External storage is reported as mounted for the card to be saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
        // The link is sent only after the feed list has loaded, since the templates come from the
        // feed.
        TestHost.waitForBlock((RecyclerView) activity.findViewById(R.id.question_detail_list), "vv");
        Intent link = new Intent().putExtra(DeepLinkActivity.redirectUrlKey, TestHost.server.baseUrl() + "greeting");
        DeepLinkActivity notification = Robolectric.buildActivity(DeepLinkActivity.class, link).create().get();
        // Pausing, delivering the link's intent and resuming hands it to the running activity as a
        // new intent instead of starting a second one.
        controller.pause().newIntent(shadowOf(notification).getNextStartedActivity()).resume();
        TestHost.idleUntil(() -> top() instanceof GreetingFragment && top().getView() != null);
        return (GreetingFragment) top();
    }

    private Fragment top() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Decodes every frame with the GIF decoder of the app's image library. */
    private static List<Bitmap> frames(InputStream gif) {
        // release does nothing, so no bitmap handed out here is recycled through the provider.
        GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }
        });
        // The 0 is the content-length hint passed to the decoder.
        decoder.read(gif, 0);
        List<Bitmap> frames = new ArrayList<>();
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            // advance() moves to the next frame before it is decoded, so the first pass yields
            // frame 0.
            decoder.advance();
            frames.add(decoder.getNextFrame());
        }
        // Status is checked once after all frames, so a decoding error in any frame fails the
        // test.
        assertEquals(GifDecoder.STATUS_OK, decoder.getStatus());
        return frames;
    }

    /** Pixels in the rectangle that are within 40 of the colour on every channel. */
    private static int count(Bitmap bitmap, int left, int top, int right, int bottom, int colour) {
        // Alpha is ignored. For yellow (255, 255, 0), a pixel (250, 250, 10) differs by 5, 5 and
        // 10 and is counted. right and bottom are exclusive, so (0, 0, 120, 14) covers 1680
        // pixels.
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int p = bitmap.getPixel(x, y);
                n += Math.abs(Color.red(p) - Color.red(colour)) < 40 && Math.abs(Color.green(p) - Color.green(colour)) < 40
                        && Math.abs(Color.blue(p) - Color.blue(colour)) < 40 ? 1 : 0;
            }
        }
        return n;
    }
}
