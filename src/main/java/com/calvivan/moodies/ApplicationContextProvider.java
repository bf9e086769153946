/*
 * Sets a static Context in onCreate so that classes without one, such as MoodiesUtils when
 * building its file paths, can still reach the app's files. It also builds each analytics Tracker
 * the first time it is asked for and keeps it for the life of the application.
 */
package com.calvivan.moodies;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: hands its context to classes that have none, and keeps the analytics trackers.
 */
public class ApplicationContextProvider extends Application {

	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	public enum TrackerName {
		APP_TRACKER
	}

	private static Context sContext;
	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext returns null until this line has run.
		sContext = getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * Synchronized so that two threads asking at the same time cannot each create a tracker for
	 * the same name.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
