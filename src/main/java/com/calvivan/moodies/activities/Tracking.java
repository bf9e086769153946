/*
 * Reports app usage to both Google Analytics and Flurry. reportActivityStart and
 * reportActivityStop mark an activity's visible span in both services, and track sends one event
 * to each: a Google Analytics event through the application's APP_TRACKER, with the screen name
 * set first, and a Flurry event named after the category whose parameters carry the action and,
 * when given, the label.
 */
package com.calvivan.moodies.activities;

import android.app.Activity;

import com.calvivan.moodies.ApplicationContextProvider;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class Tracking {

    private final static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    public static void reportActivityStart(Activity activity) {
        GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStart(activity);
        FlurryAgent.onStartSession(activity, FLURRY_API_KEY);
    }

    public static void reportActivityStop(Activity activity) {
        GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStop(activity);
        FlurryAgent.onEndSession(activity);
    }

    public static void track(Activity activity, String openScreenName, String category, String action) {
        // Passes a null label, which leaves labelString out of the Flurry parameters.
        track(activity, openScreenName, category, action, null);
    }

    public static void track(Activity activity, String openScreenName, String category, String action, String label) {

        // The activity's application must be an ApplicationContextProvider, or this cast throws
        // ClassCastException.
        ApplicationContextProvider application = (ApplicationContextProvider) activity.getApplication();
        Tracker tracker = application.getTracker(ApplicationContextProvider.TrackerName.APP_TRACKER);

        // The screen name stays set on the shared tracker, so later hits from it also carry this
        // name.
        tracker.setScreenName(openScreenName);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label);
        tracker.send(eventBuilder.build());

        Map<String,String> params = new HashMap<String, String>();
        params.put("actionName", action);
        if (label != null) {
            params.put("labelString", label);
        }
        FlurryAgent.logEvent(category, params);
    }

}
