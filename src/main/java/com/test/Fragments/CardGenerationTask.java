/*
 * Builds a greeting card off the main thread and hands the finished work to a CardWriteCallback.
 * Before it starts, it shows the fragment's progress bar and picks the template for the pager's
 * current page. In the background it reserves an output file, stores its path on the fragment and,
 * if a photo is set, loads it as a 45 by 45 circular bitmap. It then asks ImageUtils for the
 * frames.
 */
package com.test.Fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.test.Utils.AppContext;
import com.test.Utils.FileUtils;
import com.test.Utils.ImageTransforms;
import com.test.Utils.ImageUtils;

import java.util.concurrent.ExecutionException;

class CardGenerationTask extends AsyncTask {

    final GreetingFragment fragment;
    final String displayName;
    String imageUrl;
    String outputPath;

    CardGenerationTask(GreetingFragment fragment, String displayName) {
        this.fragment = fragment;
        this.displayName = displayName;
    }

    @Override
    protected void onPreExecute() {
        fragment.progressBar.setVisibility(View.VISIBLE);
        // The page index is read on the main thread; an index outside the list gives the empty
        // string rather than an exception.
        imageUrl = GreetingFragment.imageUrls.optString(fragment.viewPager.getCurrentItem(), "");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String fullName = TextUtils.isEmpty(displayName) ? "" : "From: " + displayName;
        outputPath = FileUtils.createImageFile().getPath();
        fragment.cardPath = outputPath;
        Bitmap userImage = null;
        if (fragment.selectedImagePath != null) {
            try {
                ImageTransforms.CircleTransform circleTransform = new ImageTransforms.CircleTransform(AppContext.getContext());
                // get() blocks this worker thread; if it is interrupted or the load fails,
                // userImage stays null and null is passed on.
                userImage = Glide.with(AppContext.getContext()).load(fragment.selectedImagePath).asBitmap().transform(circleTransform).into(45, 45).get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        CardWriteCallback callback = new CardWriteCallback(this, fullName, userImage);
        ImageUtils.loadGifFrames(fragment.selectedImagePath, fullName, imageUrl, callback);
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {

    }
}
