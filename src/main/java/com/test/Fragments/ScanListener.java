/*
 * Completion listener passed to the media scanner when GalleryScanRunnable registers a written
 * card file; it holds that runnable.
 */
package com.test.Fragments;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ScanListener implements MediaScannerConnection.OnScanCompletedListener {

    final GalleryScanRunnable runnable;

    ScanListener(GalleryScanRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
    }
}
