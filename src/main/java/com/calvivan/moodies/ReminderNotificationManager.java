/*
 * The alarm fires only once and nothing here schedules another, so the delay always counts from
 * the latest setAlarms call. Each time it fires, the new notification replaces the earlier one.
 */
package com.calvivan.moodies;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Reminds the user to come back: setAlarms replaces any pending reminder with one a few days
 * ahead, and the alarm, received here, posts a notification that opens WelcomeSplash.
 */
public class ReminderNotificationManager extends BroadcastReceiver {
	/**
	 * Three times INTERVAL_DAY (86,400,000 ms) gives 259,200,000 ms ahead of the moment of the
	 * call.
	 */
	private static final long REMINDER_DELAY = 3 * AlarmManager.INTERVAL_DAY;
	private static final int NOTIFICATION_ID = 2;

	public static void setAlarms(Context context) {
		// The same request code, 0, and the same intent give back the same PendingIntent, so the
		// set below replaces a pending alarm instead of adding a second one.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
			new Intent(context, ReminderNotificationManager.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts in wall-clock time and wakes the device.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REMINDER_DELAY, alarmIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PendingIntent openApp = PendingIntent.getActivity(context, 0,
			new Intent(context, WelcomeSplash.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// setAutoCancel removes the notification once the user taps it to open WelcomeSplash.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(context.getString(R.string.reminder_text))
			.setSmallIcon(R.drawable.appicon)
			.setAutoCancel(true)
			.setContentIntent(openApp);
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id makes a new reminder overwrite an unread one instead of stacking beside it.
		mgr.notify(NOTIFICATION_ID, builder.build());
	}
}
