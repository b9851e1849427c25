/*
 * Shows one or more images full screen in a swipeable pager, with zoom, a close button and a
 * "current/total" counter. newInstance stores a single image path or URL in the arguments.
 * onCreateView reads that image, or else a JSON array string stored under "images", and puts the
 * result in a JSONArray. It hands the array to PagerImageAdapter, which builds a zoomable Fresco
 * view for each page. The inflated root view is kept across onCreateView calls and is detached
 * from any old parent before it is returned again.
 */
package com.test.Fragments;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Utils.FileUtils;
import com.test.Utils.zoomable.ZoomableDraweeView;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiImageFragment extends BaseFragment {
    LayoutInflater inflater;
    ViewPager viewPager;
    boolean download;

    //view that can be used for caching
    View rootView;

    public MultiImageFragment() {
    }

    /**
     * The image is stored under "image". A null image makes onCreateView fall back to the "images"
     * key.
     */
    public static MultiImageFragment newInstance(String image, boolean download) {
        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putString("image", image);
        bundle.putBoolean("download", download);
        MultiImageFragment fragment = new MultiImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The cached root is reused. A view still attached to an earlier container is removed from
        // it first, because a View can have only one parent and adding it again would throw.
        if (rootView ==null ) {
            rootView = inflater.inflate(R.layout.zoom_fragment, container, false);
        }else if(rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        Bundle bundle = getArguments();

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        String image = bundle.getString("image");
        download = bundle.getBoolean("download");

        // A single image becomes a one-element array. Otherwise the "images" string is parsed, and
        // a missing or malformed string leaves images null.
        JSONArray images = null;
        if (image != null) {
            images = new JSONArray();
            images.put(image);
        } else {
            String imagesString = bundle.getString("images");
            try {
                images = imagesString == null ? null : new JSONArray(imagesString);
            } catch (JSONException ex) {
                images = null;
            }
        }

        // With no images the pager gets no adapter, and only the close button does anything.
        if (images == null) {
            return rootView;
        }

        final int count = images.length();

        final TextView countText = (TextView) rootView.findViewById(R.id.count_multi_image);
        // The counter starts at "1/N", so three images show "1/3". It is hidden when there is one
        // image or none.
        countText.setText(String.format(Locale.getDefault(), "1/%d", count));

        if (count <= 1) {
            countText.setVisibility(View.GONE);
        }


        viewPager = (ViewPager) rootView.findViewById(R.id.login_fragment_pager);
        viewPager.setAdapter(new PagerImageAdapter(images));
        // The cached pager still holds the listener of an earlier view; only this one is kept.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page index 2 of 3 shows "3/3".
                countText.setText((position + 1) + "/" + count);
            }
        });


        AnalyticsTracker.trackPageView("full_image");

        return rootView;
    }

    /**
     * Page views are created on demand and removed when destroyed. The object returned for each
     * page is the page's own View, which isViewFromObject relies on.
     */
    final class PagerImageAdapter extends PagerAdapter {

        JSONArray images;

        public PagerImageAdapter(JSONArray images) {
            this.images = images;
        }

        public View createPageView(int position) {

            ZoomableDraweeView imageView = new ZoomableDraweeView(AppContext.getContext());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setTransitionName("aiuv_image");
            }

            String url = images.optString(position);

            if (url != null) {
                // A path that FileUtils.isValidFile accepts is loaded as a file URI; anything
                // else, such as an http URL, is parsed as a URI. Progressive rendering is off, so
                // the image appears only once it is fully decoded.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource
                        (FileUtils.isValidFile(url) ? Uri.fromFile(new File(url)) :
                                Uri.parse(url)).setProgressiveRenderingEnabled(false)
                        .build();

                // Passing the view's old controller lets Fresco reuse it. Animated images start
                // playing as soon as they load.
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(imageView.getController())
                        .setAutoPlayAnimations(true)
                        .build();
                imageView.setController(draweeController);
            }


            return imageView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPageView(position);
            // The view must be added to the container here, because ViewPager only keeps the
            // returned object as the page key.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return images.length();
        }
    }
}
