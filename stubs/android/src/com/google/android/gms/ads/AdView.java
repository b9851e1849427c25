// Stand-in for Play services ads (not served here): a banner ad view for layouts. No ad ever
// loads, so it stays an empty frame (no height when its height is wrap_content).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad service: nothing is fetched and the view keeps no content.
    }
}
