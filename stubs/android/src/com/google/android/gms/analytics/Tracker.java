// Stand-in for Play services analytics (not served here): a tracker that keeps every hit it is
// sent, with its tracking id and the screen name current at the time, for tests to read.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        kept.put("trackingId", trackingId);
        if (screenName != null) {
            kept.put("screenName", screenName);
        }
        sentHits.add(kept);
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}
