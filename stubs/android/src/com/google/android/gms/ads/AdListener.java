// Stand-in for Play services ads (not served here): the ad event listener. Every hook does
// nothing unless a subclass overrides it, as callers expect when they call super.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
