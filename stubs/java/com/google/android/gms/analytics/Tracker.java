// Stand-in for Google Analytics v4's Tracker (play-services-analytics' implementation is not
// served): each hit sent, merged with the tracker's own fields (tracking id "&tid", screen name
// "&cd"), is kept in SENT_HITS so that a test can read which screen views were recorded.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public static final List<Map<String, String>> SENT_HITS = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId) {
        if (trackingId != null)
            params.put("&tid", trackingId);
    }

    public synchronized void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public synchronized void enableAdvertisingIdCollection(boolean enabled) {
        params.put("&ate", enabled ? "1" : "0");
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        SENT_HITS.add(Collections.unmodifiableMap(sent));
    }
}
