/*
 * Holds no logic, only string values. A bundle key must be the same constant on the writing and
 * the reading side. Analytics reports group events by these exact texts, so changing one splits
 * that event's history.
 */
package com.calvivan.moodies;

/**
 * Bundle keys of a mood page and the category and action names of the analytics events.
 */
public class MoodiesConstants {
	/**
	 * A mood page's bundle is written and read under these keys, so use the constants on both
	 * sides, never a copied literal.
	 */
	public static final String MOOD_META = "mood_meta";
	public static final String MOOD_PRIMARY = "mood_primary";
	public static final String MOOD_SECONDARY = "mood_secondary";

	/**
	 * Each event is sent with one of these categories and one of the action names below. "App
	 * Entrance" appears both here and as an action, because category and action are separate
	 * fields.
	 */
	public static final String ANALYTICS_CATEGORY_APP_ENTRANCE = "App Entrance";
	public static final String ANALYTICS_CATEGORY_UI = "UI";
	public static final String ANALYTICS_CATEGORY_MOOD_ANALYSIS = "Mood Analysis";
	public static final String ANALYTICS_CATEGORY_MOODS_RESULT = "Moods Result";
	public static final String ANALYTICS_CATEGORY_MOODS_VOTE = "Moods Vote";

	public static final String ANALYTICS_ACTION_APP_ENTRANCE = "App Entrance";
	public static final String ANALYTICS_ACTION_MOOD_ANALYSIS = "Mood Received";
	public static final String ANALYTICS_ACTION_MOOD_RESULT = "Mood Result";
	public static final String ANALYTICS_ACTION_RECORDING_START = "Recording Start";
	public static final String ANALYTICS_ACTION_RECORDING_STOP = "Recording Stop";
	public static final String ANALYTICS_ACTION_ENTRANCE_VAULT = "Vault Entrance";
	/**
	 * This pair and the vote category record the user's yes or no on a mood.
	 */
	public static final String ANALYTICS_ACTION_MOOD_VOTE_YES = "Vote Yes";
	public static final String ANALYTICS_ACTION_MOOD_VOTE_NO = "Vote No";
	public static final String ANALYTICS_ACTION_VAULT_EVENT_PIN = "Vault Pin";
	public static final String ANALYTICS_ACTION_VAULT_EVENT_TAG = "Vault Tag";
	public static final String ANALYTICS_ACTION_VAULT_EVENT_DELETE = "Vault Delete";
}
