package com.test.Fragments;

import android.media.MediaScannerConnection;
import android.view.View;

import com.bumptech.glide.Glide;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.FileUtils;

class GalleryScanRunnable implements Runnable {

    final CardWriteCallback callback;

    GalleryScanRunnable(CardWriteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Runs on the main thread once the card file has been written or its writing failed; the
        // progress bar is hidden whether or not the file is valid.
        callback.task.fragment.progressBar.setVisibility(View.GONE);
        if (FileUtils.isValidFile(callback.task.outputPath)) {
            callback.task.fragment.cardImage.setVisibility(View.VISIBLE);
            Glide.with(AppContext.getContext()).load(callback.task.outputPath).asGif().into(callback.task.fragment.cardImage);
            callback.task.fragment.viewPager.setVisibility(View.GONE);
            DisplayUtils.showLongToast("Please wait...Saving Card in Gallery.You can use it from Gallery also");
            // Adds the card to the media store so that it shows up in gallery apps.
            MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{callback.task.outputPath}, null, new ScanListener(this));
        }
    }
}
