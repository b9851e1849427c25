package com.test.Fragments;

import android.graphics.Bitmap;

import com.test.Utils.EventListener;
import com.test.Utils.ImageUtils;
import com.test.Utils.MainThread;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Gets the loaded template frames and writes the finished card file at the task's output path.
 */
class CardWriteCallback implements EventListener {

    final CardGenerationTask task;
    final String displayName;
    final Bitmap bitmap;

    CardWriteCallback(CardGenerationTask task, String displayName, Bitmap bmp) {
        this.task = task;
        this.displayName = displayName;
        bitmap = bmp;
    }

    /**
     * Encodes the loaded frames into the card file, then updates the UI on the main thread.
     */
    @Override
    public void onSuccess(Object... args) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(task.outputPath);
            try {
                // Takes args[0] to be the list of frames; the name, the photo path and the round photo
                // bitmap are passed to the encoder with it.
                byte[] bytes = ImageUtils.encodeGif((ArrayList) args[0], displayName, task.fragment.selectedImagePath, bitmap);
                fileOutputStream.write(bytes);
            } finally {
                fileOutputStream.close();
            }
            task.fragment.generating = false;
            MainThread.post(new GalleryScanRunnable(this));
            // The hint comes 5 s later and the ad 10 s later, so the two do not overlap the toast
            // from the gallery scan.
            MainThread.postDelayed(new ShareHintRunnable(this), 5000);

            MainThread.postDelayed(new InterstitialAdRunnable(this), 10000);

        } catch (Exception e) {
            e.printStackTrace();
            // A failed card still ends this generation: the next one may start, and the progress
            // bar is hidden.
            task.fragment.generating = false;
            MainThread.post(new GalleryScanRunnable(this));
        }
    }

    @Override
    public void onFailure(Object... args) {
        // A template that fails to load ends this generation as a failed write does.
        task.fragment.generating = false;
        MainThread.post(new GalleryScanRunnable(this));
    }
}
