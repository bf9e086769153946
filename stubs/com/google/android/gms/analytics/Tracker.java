// Stand-in for Google Analytics' Tracker: keeps and logs each hit it is sent, sends nothing.
// tracker.sent: one Map per send(), the hit's params plus "&tid" (tracking id) and "&cd" (screen name set last).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    public final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", mTrackingId);
        hit.put("&cd", mScreenName);
        sent.add(hit);
        Log.d(TAG, "hit " + hit);
    }
}
