/*
 * Keeps one interstitial ad ready for display, with a shared instance that getInstance creates
 * lazily. The constructor requests the first ad at once. showIfLoaded shows an ad only when one is
 * ready and then requests the next. The listener requests another ad whenever a shown ad is
 * dismissed. The public static counters and flags are process-wide state that other code can read
 * or set.
 */
package com.test.choice;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.test.Utils.AppContext;

public class AdManager {
   private InterstitialAd interstitialAd;
    public static int fullAdCount = 6, fullYAdCount = 3;
    public static boolean showArticleAds = false, isLoading = false, isShowing = false;
    public static int maxShows = 6;
    static AdManager instance;

    /**
     * Double-checked creation: the outer null test avoids taking the lock once the instance
     * exists, and the inner test stops two threads that both saw null from building two managers.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }


    /**
     * Builds the ad from the application-wide context, sets its unit id and starts the first
     * request before the listener is attached.
     */
    public AdManager() {
        interstitialAd = new InterstitialAd(AppContext.getContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        loadAd(interstitialAd);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                // A dismissed ad cannot be shown again, so a new request starts here.
                super.onAdClosed();
                // load the next ad once this one is done
                loadAd(interstitialAd);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Sends a default request with no extra options.
     */
    public static void loadAd(InterstitialAd ad) {
        ad.loadAd(new AdRequest.Builder()
                .build());
    }


    public void showIfLoaded() {
        // Only acts when isLoaded() returns true; then show() runs before a new request is made.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // The next request starts right after show(), and onAdClosed makes a further request
            // when this ad is dismissed.
            loadAd(interstitialAd);
        }
    }
}
