/*
 * Shows one article row: text with web links made clickable, a banner ad shown or hidden by a
 * global flag, and an optional image scaled to the screen width and loaded through Fresco. bind
 * resets the image and its tap each time, because the holder is recycled. Tapping a loaded image
 * opens MultiImageFragment with the image URL.
 */
package com.test.viewholders;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rhymebox.rain.R;
import com.test.Fragments.MultiImageFragment;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.MainThread;
import com.test.Views.CustomTextUnitView;
import com.test.choice.AdManager;

import java.util.Random;

import org.json.JSONObject;

public class ArticleItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * initViews sets these fields itself with findViewById, so they are filled even without the
     * binding class.
     */
    @BindView(R.id.aiu_desc)
    CustomTextUnitView description;

    @BindView(R.id.aiuv_image)
    SimpleDraweeView imageView;

    @BindView(R.id.adView_fragment)
    AdView mAdView;


    public ArticleItemViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        description = (CustomTextUnitView) itemView.findViewById(R.id.aiu_desc);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.aiuv_image);
        // The font is set once per holder, not on each bind.
        description.setCustomTypeFace("fonts/Roboto-Regular.ttf");

        mAdView = (AdView) itemView.findViewById(R.id.adView_fragment);

        // Links are also added again after each setText in bind, through DisplayUtils.
        Linkify.addLinks(description, Linkify.WEB_URLS);
    }


    public void bind(final JSONObject item) {
        // A request is built on every bind but only loaded when AdManager.showArticleAds is true.
        AdRequest adRequest = new AdRequest.Builder()
                .build();


        if (AdManager.showArticleAds) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // A missing "des" key gives an empty description.
        description.setText(item.optString("des"));
        DisplayUtils.linkifyWebLinks(description);

        // Without "idata" the image stays cleared and has no tap handler.
        final JSONObject imageData = item.optJSONObject("idata");

        // Clears the image and its tap left from a recycled item before the new one loads.
        imageView.setImageBitmap(null);
        imageView.setOnClickListener(null);


        if (null != imageData) {
            int imageW = imageData.optInt("w");
            int imageH = imageData.optInt("h");
            int height;
            if (imageW > 0 && imageH > 0) {
                // Keeps the aspect ratio at full screen width, multiplying before dividing. An
                // 800×600 image on a 1080 px screen gives 600 × 1080 / 800 = 810 px.
                height = (imageH * MainThread.displayMetrics.widthPixels) / imageW;
            } else {
                // Zero, negative or missing dimensions fall back to a fixed 300 dp height.
                height = DisplayUtils.dpToPx(300);
            }
            // The parent must be a LinearLayout for this cast. The existing params object is
            // changed in place.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = MainThread.displayMetrics.widthPixels;

            // nextInt(10) gives 0 to 9, and the modulo keeps the index inside ShortViewHolder's
            // palette.
            int colorPos = new Random().nextInt(10) % ShortViewHolder.rainbowColors.length;

            // Without an "img" URL the view keeps its new size but gets no picture or tap.
            if (!TextUtils.isEmpty(imageData.optString("img"))) {
                // Resize options ask Fresco to decode to the view's size, and progressive
                // rendering lets partial images appear.
                ImageRequest imageRequest =
                        ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageData.optString("img")))
                                .setProgressiveRenderingEnabled(true)
                                .setResizeOptions(new ResizeOptions(MainThread.displayMetrics.widthPixels, height))
                                .build();


                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(imageView.getController())
                        .setAutoPlayAnimations(true)
                        .build();
                imageView.setBackgroundColor(ShortViewHolder.rainbowColors[colorPos]);
                imageView.setController(controller);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppContext.showFragment(MultiImageFragment.newInstance(imageData.optString("img"), false), true, true);
                    }
                });
            }
        }
    }
}
