// Stand-in for Flurry's FlurryAgent: logs and keeps what it is sent, sends nothing.
// FlurryAgent.sessions: one String per session call, "start <Activity simple name>" or "end <Activity simple name>".
// FlurryAgent.events: one String per logEvent, "<event name> <params>" with the params sorted by key,
// e.g. "Moods result {actionName=Happy, labelString=x}".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static final List<String> sessions = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        sessions.add("start " + context.getClass().getSimpleName());
        Log.d(TAG, "start session " + context.getClass().getSimpleName() + " (key " + apiKey + ")");
    }

    public static void onEndSession(Context context) {
        sessions.add("end " + context.getClass().getSimpleName());
        Log.d(TAG, "end session " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        String event = eventId + " " + new TreeMap<String, String>(parameters);
        events.add(event);
        Log.d(TAG, "event " + event);
    }
}
