/*
 * Wraps an AdView row. loadAd builds a default AdRequest and starts a new load on every call, so
 * the adapter decides when and how often a banner is requested.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rhymebox.rain.R;

public class BannerAdViewHolder extends RecyclerView.ViewHolder {
    AdView adView;

    public BannerAdViewHolder(View itemView) {
        super(itemView);
        adView = (AdView) itemView.findViewById(R.id.adView_holder);
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

}
