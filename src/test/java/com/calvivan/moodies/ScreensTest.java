/*
 * Checks the record screen's side screens and hooks under Robolectric with no server: help, share
 * and its wall-post activity, internal settings, the leave reminder, analytics reports and the
 * offline record button. Most tests build the record screen with its first-launch flag already
 * cleared, and some load a saved session through the vault's result so a mood page is showing.
 */
package com.calvivan.moodies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.calvivan.moodies.activities.InternalSettingsActivity;
import com.calvivan.moodies.activities.RecordScreenActivity;
import com.calvivan.moodies.activities.Session;
import com.calvivan.moodies.activities.VoteUtils;
import com.calvivan.moodies.facebook.FacebookInviteActivity;
import com.calvivan.moodies.helper.HelperScreenActivity;
import com.calvivan.moodies.objects.Mood;
import com.flurry.android.FlurryAgent;
import com.ValnoZa.comm.data.response.AnalysisTemper;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Share, help, internal settings, reminder, analytics, offline. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private RecordScreenActivity recordScreen() {
		// Marks the first launch as done, so the record screen opens no welcome screen on setup.
		app.getSharedPreferences(RecordScreenActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
			.putBoolean(RecordScreenActivity.firstTimeLanuch, false).commit();
		return Robolectric.buildActivity(RecordScreenActivity.class).setup().get();
	}

	/** A record screen showing a session chosen in the vault, on its first mood's page. */
	private RecordScreenActivity showingSavedMood() {
		RecordScreenActivity activity = recordScreen();
		Session session = new Session();
		session.moods = new ArrayList<Mood>();
		AnalysisTemper temper = new AnalysisTemper();
		temper.Value = "40";
		// A single mood with temper value 40; the share test looks for its texts "Feeling hope"
		// and "self esteem".
		session.moods.add(new Mood(40, "Feeling hope", "calm", 0, 5000, "self esteem", "love", "", null, temper));
		activity.findViewById(R.id.recordsFolderBtn).performClick();
		// Answers the vault with RESULT_OK and the session under DATABASEPOSITION, as choosing a
		// saved session would, so its moods fill the pager.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
			new Intent().putExtra("DATABASEPOSITION", session));
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
		return activity;
	}

	@Test
	public void helpOpensAndItsReturnRefreshesTheVoteButtons() {
		RecordScreenActivity activity = showingSavedMood();
		// Voting is not enabled yet, so the agree button stays hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.agreenorm).getVisibility());

		activity.findViewById(R.id.helpBtn).performClick();
		ShadowActivity.IntentForResult help = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(HelperScreenActivity.class.getName(), help.intent.getComponent().getClassName());
		Robolectric.buildActivity(HelperScreenActivity.class, help.intent).setup();
		VoteUtils.setVoteEnabled(activity, true);
		// Voting is enabled while help is open; returning even with RESULT_CANCELED must make the
		// record screen re-read that state and show the agree button.
		shadowOf(activity).receiveResult(help.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.agreenorm).getVisibility());
	}

	@Test
	public void shareOffersTheMoodAndItsFacebookEntryOpensTheSharePage() {
		RecordScreenActivity activity = showingSavedMood();
		// Registers an email app for message/rfc822 so the share code's email intent resolves to a
		// package.
		ResolveInfo email = new ResolveInfo();
		email.activityInfo = new ActivityInfo();
		email.activityInfo.packageName = "com.android.email";
		email.activityInfo.name = "com.android.email.Compose";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
			new Intent(Intent.ACTION_SEND).setType("message/rfc822"), email);

		activity.findViewById(R.id.shareBtn).performClick();
		// the last started comes first: the email chooser, then the plain text one
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", text.getType());
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Feeling hope"));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.android.email", mail.getPackage());
		// The wall-post entry is offered as an extra initial intent of the email chooser.
		Intent facebook = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(FacebookInviteActivity.class.getName(), facebook.getComponent().getClassName());

		// With the share intent's extras, the invite activity opens the share page with the mood's
		// text and finishes at once.
		FacebookInviteActivity invite = Robolectric.buildActivity(FacebookInviteActivity.class, facebook).setup().get();
		Intent page = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getData().getQueryParameter("quote").contains("self esteem"));
		assertTrue(invite.isFinishing());
	}

	@Test
	public void settingsButtonsFillTheUrlAndDoneStoresIt() {
		InternalSettingsActivity settings = Robolectric.buildActivity(InternalSettingsActivity.class,
			InternalSettingsActivity.getIntent(app)).setup().get();
		EditText url = settings.findViewById(R.id.internal_settings_serverurl_edittext);
		// The URL field starts with the base URL currently in use.
		assertEquals(com.ValnoZa.session.wrapper.Session.getBASE_URL(), url.getText().toString());
		settings.onDevClick(null);
		String dev = url.getText().toString();
		settings.onBetaClick(null);
		String beta = url.getText().toString();
		assertTrue(!dev.equals(beta));
		url.setText("http://127.0.0.1:1/v3");
		// Reset fills the same URL the beta button does.
		settings.onResetClick(null);
		assertEquals(beta, url.getText().toString());

		url.setText("http://127.0.0.1:1/v3");
		// Done writes the field into the session wrapper's base URL and closes the screen.
		settings.onDoneClick(null);
		assertEquals("http://127.0.0.1:1/v3", com.ValnoZa.session.wrapper.Session.getBASE_URL());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void leavingTheRecordScreenSetsTheReminderWhichOpensTheSplash() {
		ActivityController<RecordScreenActivity> controller = Robolectric.buildActivity(RecordScreenActivity.class).setup();
		// Taking the record screen through pause, stop and destroy schedules the reminder alarm.
		controller.pause().stop().destroy();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm's PendingIntent targets the ReminderNotificationManager receiver.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ReminderNotificationManager.class.getName(), fired.getComponent().getClassName());

		// Delivering that intent by hand posts a notification whose tap opens the splash.
		new ReminderNotificationManager().onReceive(app, fired);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
			.getAllNotifications().get(0);
		assertEquals(WelcomeSplash.class.getName(),
			shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void screensReportTheirStartsAndEventsToTheAnalytics() {
		// The events list is static, so earlier tests' entries are cleared to keep this screen's
		// event at index 0.
		FlurryAgent.events.clear();
		RecordScreenActivity activity = recordScreen();
		Map<String, String> hit = ((ApplicationContextProvider) app)
			.getTracker(ApplicationContextProvider.TrackerName.APP_TRACKER).sent.get(0);
		// &ec and &ea are the hit's event category and action keys; opening the record screen
		// sends the app-entrance event to the tracker.
		assertEquals(MoodiesConstants.ANALYTICS_CATEGORY_APP_ENTRANCE, hit.get("&ec"));
		assertEquals(MoodiesConstants.ANALYTICS_ACTION_APP_ENTRANCE, hit.get("&ea"));
		// The same entrance event is logged to the second analytics list, its parameters printed
		// as a map.
		assertTrue(FlurryAgent.events.get(0).startsWith(MoodiesConstants.ANALYTICS_CATEGORY_APP_ENTRANCE
			+ " {actionName=" + MoodiesConstants.ANALYTICS_ACTION_APP_ENTRANCE));
		// The screen's start is also reported as a session start under its simple class name.
		assertTrue(FlurryAgent.sessions.contains("start " + activity.getClass().getSimpleName()));
		assertTrue(com.google.android.gms.analytics.GoogleAnalytics.reports.contains("start RecordScreenActivity"));
	}

	@Test
	public void offlineRecordingOnlyToastsWhileVaultAndHelpStillOpen() {
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RecordScreenActivity activity = recordScreen();
		activity.findViewById(R.id.recBtn).performClick();
		assertEquals("There is no internet connection, please connect your device to the internet.",
			ShadowToast.getTextOfLatestToast());
		// No service was started and the record button stays, so the press only showed the toast.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.recBtn).getVisibility());

		activity.findViewById(R.id.recordsFolderBtn).performClick();
		// The vault and help still open without a network.
		assertEquals(VaultActivity.class.getName(),
			shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.helpBtn).performClick();
		assertEquals(HelperScreenActivity.class.getName(),
			shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
