/*
 * Gathers static helpers used across the app. A Handler on the main looper lets any thread queue
 * work for the UI. Keyboard, clipboard and connectivity helpers go through AppContext's current
 * context, alongside count formatting, image bounds reading and bitmap saving. The system service
 * helpers need AppContext.init to have run, because getContext falls back to the application
 * context, which is null before then.
 */
package com.test.Utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Main-thread helpers and small device helpers.
 */
public class MainThread {

    /**
     * Bound to the main looper when the class loads, so posting works from any thread, including
     * one with no looper of its own.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Display metrics as they were when the app started (set by AppContext.init), so widthPixels
     * stays the portrait width after a rotation.
     */
    public static DisplayMetrics displayMetrics;

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void showKeyboard(EditText editText) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens the keyboard for the view that has focus once the current screen change is done.
     */
    public static void showKeyboard() {
        // Posted so it runs after work already queued, such as a fragment commit that moves focus.
        post(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppContext.getCurrentActivity();
                View focused = activity != null ? activity.getCurrentFocus() : null;
                if (focused instanceof EditText) {
                    showKeyboard((EditText) focused);
                }
            }
        });
    }

    /**
     * 999 gives "999", 1500 gives "1.5K", 2000000 gives "2M". Tenths are cut, not rounded.
     */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        long unit;
        String suffix;
        if (count < 1000000L) {
            unit = 1000L;
            suffix = "K";
        } else if (count < 1000000000L) {
            unit = 1000000L;
            suffix = "M";
        } else {
            unit = 1000000000L;
            suffix = "B";
        }
        // Counts whole tenths of the unit: 1500 gives 15, shown as 1.5K; 1999 gives 19, shown as
        // 1.9K; 999999 gives 9999, shown as 999.9K rather than 1M.
        long tenths = count / (unit / 10);
        // An exact multiple drops the .0: 2000000 gives 20 tenths, shown as 2M.
        if (tenths % 10 == 0) {
            return (tenths / 10) + suffix;
        }
        return (tenths / 10) + "." + (tenths % 10) + suffix;
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard =
                (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip; "link" is the clip's label, not the copied text.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    /**
     * Reads only the image bounds. Returns {longer side, shorter side}, or null when the file is
     * not a readable image.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // With inJustDecodeBounds no pixels are allocated, and an unreadable file leaves both out
        // sizes at -1.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Orientation is lost: 600x800 and 800x600 both give {800, 600}.
        return new int[]{Math.max(options.outWidth, options.outHeight), Math.min(options.outWidth, options.outHeight)};
    }

    public static void compressBitmap(Bitmap bitmap, String outPath, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outPath);
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True once the application context is known.
     */
    public static boolean isReady() {
        // AppContext.init sets this field.
        return AppContext.appContext != null;
    }
}
