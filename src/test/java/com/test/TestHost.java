package com.test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.test.Utils.ApiClient;
import com.test.Utils.AppContext;
import com.test.Utils.ApiPaths;
import com.test.Utils.RequestHeaders;
import com.test.Utils.UserManager;
import com.test.Utils.events.EventManager;
import com.test.adapter.FeedAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** The host's part in tests: the backend stand-in, the settings that point the app at it, and waiting. */
public final class TestHost {
    /**
     * Kept static so the next startBackend can stop it, and so tests can hold its monitor (see
     * VideosTest).
     */
    public static BackendServer server;

    /**
     * Starts a fresh backend stand-in and points the app's hosts at it. Robolectric keeps the app's
     * static fields between tests, so the process-wide state is cleared here as a new process has it.
     */
    public static BackendServer startBackend() throws Exception {
        System.setProperty("http.agent", "Robolectric");
        UserManager.currentUser = null;
        AppContext.setCurrentActivity(null);
        // These fields are found by name, so renaming one makes every test fail here with
        // NoSuchFieldException.
        clearStatic(EventManager.class, "instance");
        clearStatic(RequestHeaders.class, "cachedAuthToken");
        clearStatic(RequestHeaders.class, "cachedGuestToken");
        // Stop the previous test's server first, so it does not keep answering alongside the new
        // one.
        if (server != null) server.stop();
        server = BackendServer.start(0);
        ApiClient.baseUrl = server.baseUrl();
        ApiPaths.youtubeHost = server.baseUrl();
        // "media/" is appended directly, so baseUrl() has to end in a slash.
        ApiPaths.mediaHost = server.baseUrl() + "media/";
        return server;
    }

    static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (background work runs on real threads). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Waits for 20 s at most, then fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked only after an idle pass. A condition that is already true,
            // such as () -> true, therefore just drains the main looper once.
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** Waits until the list's feed holds a block of type ty; returns its position. */
    public static int waitForBlock(final RecyclerView list, final String ty) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals.
        final int[] found = {-1};
        idleUntil(() -> {
            FeedAdapter adapter = (FeedAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // The first matching position wins.
                if (ty.equals(adapter.getItemAt(i).optString("ty"))) { found[0] = i; return true; }
            }
            return false;
        });
        // idleUntil fails with an AssertionError on timeout, so -1 is never returned.
        return found[0];
    }

    /** Draws the activity's window into target/NAME (GraphicsMode NATIVE gives real pixels). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured at exactly 1080x1920 whatever the emulated screen is. A layout pass is needed
        // before draw, and callers rely on it to lay out rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory. If "target" is missing, FileOutputStream throws
        // FileNotFoundException.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
