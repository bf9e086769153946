package com.calvivan.moodies.activities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Voting is unlocked once enough sessions were saved; the count and the state are kept in
 * SharedPreferences.
 */
public class VoteUtils {
	private static final String PREFS_NAME = "vote_prefs";
	private static final String ENABLE_VOTING_COUNTER = "enable_voting_counter";
	private static final String VOTE_ENABLED = "vote_enabled";
	private static final String VOTE_HAS_BEEN_ENABLED = "vote_has_been_enabled";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getEnableVotingCounter(Context context) {
		return prefs(context).getInt(ENABLE_VOTING_COUNTER, 0);
	}

	public static void setEnableVotingCounter(Context context, int counter) {
		prefs(context).edit().putInt(ENABLE_VOTING_COUNTER, counter).commit();
	}

	/**
	 * Enabling also records that voting was enabled once, which stays after a later disable.
	 */
	public static void setVoteEnabled(Context context, boolean enabled) {
		SharedPreferences.Editor editor = prefs(context).edit().putBoolean(VOTE_ENABLED, enabled);
		if (enabled) {
			editor.putBoolean(VOTE_HAS_BEEN_ENABLED, true);
		}
		editor.commit();
	}

	public static boolean isVoteEnabled(Context context) {
		return prefs(context).getBoolean(VOTE_ENABLED, false);
	}

	public static boolean isVoteHasBeenEnabled(Context context) {
		return prefs(context).getBoolean(VOTE_HAS_BEEN_ENABLED, false);
	}
}
