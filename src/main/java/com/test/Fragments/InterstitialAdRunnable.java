/*
 * Posted ten seconds after a card is written; shows the fragment's interstitial if loaded and no
 * share started, then loads the next.
 */
package com.test.Fragments;

class InterstitialAdRunnable implements Runnable {
    final CardWriteCallback callback;

    InterstitialAdRunnable(CardWriteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.task.fragment.interstitialAd != null && callback.task.fragment.interstitialAd.isLoaded() && !callback.task.fragment.shared) {
            callback.task.fragment.interstitialAd.show();
            callback.task.fragment.loadInterstitialAd();
        }
    }
}
