/*
 * Lets the user choose a template from a paged list of remote GIFs, add an optional photo and
 * name, build an animated card and share it. The template list is a static JSONArray filled once
 * with seven URLs. generateCard starts CardGenerationTask; that task, CardWriteCallback and the
 * runnables it posts read and write this fragment's package-private fields: paths, views, the
 * generating and shared flags and the interstitial ad. A share sets shared, and the next onResume
 * clears it and offers the interstitial two seconds later. A static weak reference lets other code
 * refresh the pager.
 */
package com.test.Fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rhymebox.rain.R;
import com.test.Utils.ApiPaths;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.FileUtils;
import com.test.Utils.ImageTransforms;
import com.test.Utils.MainThread;
import com.test.Utils.ResultCallback;
import com.test.Utils.TextFormatUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;

public class GreetingFragment extends BaseFragment implements View.OnClickListener{

    /**
     * selectedImagePath is the chosen photo, or null when none is set. CardGenerationTask sets
     * cardPath as soon as it reserves a file, so it can name a file that is not yet valid.
     */
    String selectedImagePath, cardPath;
    private EditText nameInput;
    ImageView cardImage;
    ProgressBar progressBar;
    ViewPager viewPager;
    private ImageView userImage;
    /**
     * Static, so it outlives fragment instances; onCreateView builds it only while it is null, and
     * CardPagerAdapter takes its page count and URLs from it.
     */
    public static JSONArray imageUrls;
    /**
     * A weak reference, so the static field does not keep the adapter alive; it is cleared in
     * onPause and set again in onResume.
     */
    public static WeakReference<CardPagerAdapter> pagerRef;
    ScrollView scrollView;
    /**
     * generating stops overlapping card runs. shared records that a share was started: the next
     * onResume then schedules the interstitial, and InterstitialAdRunnable skips it.
     */
    boolean generating = false, shared = false;
    com.google.android.gms.ads.InterstitialAd interstitialAd;


    /**
     * Does nothing while paused, when the reference is cleared, or once the adapter has been
     * collected.
     */
    public static void notifyImagesChanged(){
        if(pagerRef != null && pagerRef.get() != null){
            pagerRef.get().notifyDataSetChanged();
        }
    }

    /**
     * Pages over imageUrls with a fresh ImageView loaded by Glide per page; isViewFromObject works
     * because instantiateItem returns that view.
     */
    public class CardPagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 90% of the pager's width, so part of the next page shows;
            // setClipChildren(false) in onCreateView lets it draw.
            return 0.9f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(AppContext.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(DisplayUtils.dpToPx(10),DisplayUtils.dpToPx(10),DisplayUtils.dpToPx(10),DisplayUtils.dpToPx(10));
            Glide.with(AppContext.getContext()).load(imageUrls.opt(position)).into(imageView);
            imageView.setBackgroundColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.grey_tone_light, null));
            imageView.setSelected(false);
            imageView.setPadding(0, 0, 0, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the tapped page with a blue background and 3 dp padding, so the colour
                    // shows as a border. Other pages are not reset, and the task uses the pager's
                    // current item, not this mark.
                    imageView.setSelected(true);
                    imageView.setBackgroundColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.md_blue_100, null));
                    int padding = DisplayUtils.dpToPx(3);
                    imageView.setPadding(padding,padding,padding,padding);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public GreetingFragment() {
    }

    private void generateCard(){
        // Stops a second generation from starting while one is still running; the flag is cleared
        // in CardWriteCallback once the card file has been written or its writing failed.
        if(generating) {
            DisplayUtils.showLongToast("Please wait, one getting already in process");
            return;
        }
        AnalyticsTracker.trackEvent("card","generated","");
        generating = true;
        // The photo preview is hidden while the card is built and appears again only when a new
        // photo is picked.
        userImage.setVisibility(View.GONE);
        // The task turns an empty formatted name into no sender line.
        String displayName = TextFormatUtils.DisplayNameFormatter.format(nameInput.getText().toString());
        // Uses the thread pool rather than the serial default, so the run does not queue behind
        // other AsyncTasks such as the bitmap load for sharing.
        new CardGenerationTask(this, displayName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    final void loadInterstitialAd(){
        // Builds a fresh request on each call. It runs at view creation and again right after an
        // ad is shown, so the next ad loads.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_greeting, container, false);

        // Every view creation makes a new interstitial, replacing the one held before.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(AppContext.getContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AnalyticsTracker.trackEvent("full_add","opened","opened");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AnalyticsTracker.trackEvent("full_add","closed","closed");
            }
        });
        loadInterstitialAd();


        AnalyticsTracker.trackPageView("greeting_card");

        // Filled only on first use; each URL is joined to ApiPaths.mediaHost, and this order is
        // the page order.
        if(imageUrls == null) {
            imageUrls = new JSONArray();
            imageUrls.put(ApiPaths.mediaHost + "xmas_gif/ny_1.gif");
            imageUrls.put(ApiPaths.mediaHost + "xmas_gif/ny_7.gif");
            imageUrls.put(ApiPaths.mediaHost + "xmas_gif/ny_2.gif");
            imageUrls.put(ApiPaths.mediaHost + "xmas_gif/ny_5.gif");
            imageUrls.put(ApiPaths.mediaHost + "xmas_gif/ny_4.gif");
            imageUrls.put(ApiPaths.mediaHost + "xmas_gif/ny_3.gif");
            imageUrls.put(ApiPaths.mediaHost + "xmas_gif/ny_6.gif");
        }

        TextView addImageButton = view.findViewById(R.id.add_image);
        TextView createGreetingButton = view.findViewById(R.id.create_greeting);
        LinearLayout sendGreetingLayout = view.findViewById(R.id.send_greeting);
        LinearLayout whatsappLayout = view.findViewById(R.id.whatsapp);
        LinearLayout facebookLayout = view.findViewById(R.id.facebook);
        nameInput = view.findViewById(R.id.kids_name);
        cardImage = view.findViewById(R.id.f_g_image);
        userImage = view.findViewById(R.id.fg_user_image);

        scrollView = view.findViewById(R.id.root_scroll);
        TextView createNew = view.findViewById(R.id.c_n_card);
        createNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardImage.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                selectedImagePath = null;
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // Loads a drawable into cardImage, which is hidden below once the pager is shown.
        Glide.with(AppContext.getContext()).load(R.drawable.frame_1).into(cardImage);
        progressBar = view.findViewById(R.id.progress_bar_unit_view);
        viewPager = view.findViewById(R.id.pager_images);

        if(imageUrls != null){
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setClipChildren(false);
            CardPagerAdapter adapter = new CardPagerAdapter();
            // The reference is set on every view creation, and again on resume because onPause
            // clears it.
            pagerRef = new WeakReference<>(adapter);
            viewPager.setAdapter(adapter);
            cardImage.setVisibility(View.GONE);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    AnalyticsTracker.trackEvent("card","card_scrolled","");
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }else{
            viewPager.setVisibility(View.GONE);
        }

        // CardGenerationTask shows this bar and GalleryScanRunnable hides it.
        if(progressBar != null){
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.grey_bg_intro, null), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar_actionbar);
        toolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        addImageButton.setOnClickListener(this);
        sendGreetingLayout.setOnClickListener(this);
        createGreetingButton.setOnClickListener(this);
        whatsappLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        nameInput.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // The picker returns a list of paths and only the first is used; the back action then
        // leaves the picker before the preview is updated.
        if (view.getId() == R.id.add_image) {
            AppContext.pickImages(new ResultCallback() {
                @Override
                public void onResult(DisplayUtils.FetchStatus result, Object data) {
                    if (result.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                        AnalyticsTracker.trackEvent("card","image_changed","");
                        selectedImagePath = ((ArrayList<String>) data).get(0);
                        getActivity().onBackPressed();
                        userImage.setVisibility(View.VISIBLE);
                        ImageTransforms.CircleTransform circleTransform = new ImageTransforms.CircleTransform(AppContext.getContext());
                        Glide.with(AppContext.getContext()).load(selectedImagePath).transform(circleTransform).into(userImage);
                        // With a name already typed, picking a photo starts generation at once;
                        // otherwise the user is asked to finish.
                        if (!TextUtils.isEmpty(nameInput.getText().toString())) {
                            DisplayUtils.showLongToast("Image Selected, Generating greeting");
                            generateCard();
                        }else{
                            DisplayUtils.showLongToast("Image Selected, Please write the name or Generate greeting");
                        }
                    }
                }
            });
        }else if(view.getId() == R.id.create_greeting){
            generateCard();
        } else if (view.getId() == R.id.whatsapp) {

            // Shares only when FileUtils.isValidFile accepts the card, so a card still being
            // written is refused.
            if (cardPath != null && FileUtils.isValidFile(cardPath)) {
                shared = true;
                AnalyticsTracker.trackEvent("card","share_click_whatsapp","closed");
                DisplayUtils.shareImageToWhatsapp(cardPath);
            } else {
                DisplayUtils.showLongToast("Create card to share");
            }
            // Runs whether or not a share started. If the fragment is no longer added after 7
            // seconds, the share is counted as done.
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(!GreetingFragment.this.isAdded()){
                        AnalyticsTracker.trackEvent("card","actually_shared_whatsApp","closed");
                    }
                }
            },7000);
        }else if (view.getId() == R.id.facebook){
            if (cardPath != null && FileUtils.isValidFile(cardPath)) {
                AnalyticsTracker.trackEvent("card","share_click_facebook","closed");
                // Decodes the card into a 300 by 300 bitmap on the thread pool, since get()
                // blocks. A failure leaves bitmap null, and onPostExecute records it as an event.
                new AsyncTask(){
                    Bitmap bitmap = null;
                    @Override
                    protected void onPreExecute() {

                    }

                    @Override
                    protected Object doInBackground(Object[] params) {

                        try {
                            bitmap = Glide.with(AppContext.getContext()).load(cardPath).asBitmap().into(300,300).get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        if(bitmap != null) {
                            shared = true;
                            // Casts AppContext's context to Activity, so that context must be an
                            // activity at this point.
                            DisplayUtils.shareBitmapToFacebook(bitmap, (Activity) AppContext.getContext());
                            MainThread.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if(!GreetingFragment.this.isAdded()){
                                        AnalyticsTracker.trackEvent("card","actually_shared_Facebook","closed");
                                    }
                                }
                            },7000);
                        }else{
                            AnalyticsTracker.trackEvent("card","facebook_bitmap_failed","closed");
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null,null);
            } else {
                DisplayUtils.showLongToast("Create card to share");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that notifyImagesChanged does nothing while the fragment is paused.
        pagerRef = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the reference from the pager's current adapter.
        pagerRef = new WeakReference<>((CardPagerAdapter) viewPager.getAdapter());
        ((Activity)AppContext.getContext()).getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Only after a share: clears the flag, then 2 seconds later shows a loaded interstitial if
        // no new share started meanwhile, and loads the next one.
        if(shared){
            shared = false;
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (interstitialAd != null && interstitialAd.isLoaded() && !shared) {
                        interstitialAd.show();
                        loadInterstitialAd();
                    }
                }
            },2000);
        }
    }
}
