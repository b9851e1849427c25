// Stand-in for Play services ads (not served here): a full-screen ad. No ad ever loads: each
// load is answered on the main looper with onAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public final class InterstitialAd {
    private final Handler mainHandler;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Runs without an ad unit id; the real loadAd throws then.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener set by the time the answer arrives hears it.
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Never loaded, so there is nothing to show.
    }
}
