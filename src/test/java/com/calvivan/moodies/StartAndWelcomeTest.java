/*
 * Drives the first-run path in Robolectric. The splash hands off to the record screen, which on
 * its first launch opens the welcome screen and sends a launcher shortcut request. From the
 * welcome screen, Accept leads to the tutorial, Read opens the terms for a result, and Back asks
 * the record screen to exit. Each next screen is built by hand from the intent the previous one
 * started. Results travel between screens only when passed with receiveResult.
 */
package com.calvivan.moodies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.calvivan.moodies.activities.RecordScreenActivity;
import com.calvivan.moodies.tutorial.TutorialActivity;
import com.calvivan.moodies.welcome.UserTemsActivity;
import com.calvivan.moodies.welcome.WelcomeScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start, the welcome and terms screens, the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class StartAndWelcomeTest {

	/**
	 * Counts the launcher install-shortcut broadcasts the application has sent so far. The first
	 * test compares this count after each record-screen launch to check that the request is made
	 * once, not once per launch.
	 */
	private static long shortcutBroadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
			.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	@Test
	public void splashLeadsToRecordScreenWhichWelcomesOnlyTheFirstTime() {
		WelcomeSplash splash = Robolectric.buildActivity(WelcomeSplash.class).setup().get();
		// Advances main-looper time by two seconds. The test expects the splash to have started
		// the record screen, and to be finishing, once that much time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent record = shadowOf(splash).getNextStartedActivity();
		assertEquals(RecordScreenActivity.class.getName(), record.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The first record screen built from the splash's intent is expected to open the welcome
		// screen and to send exactly one shortcut broadcast.
		RecordScreenActivity first = Robolectric.buildActivity(RecordScreenActivity.class, record).setup().get();
		assertEquals(WelcomeScreen.class.getName(),
			shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, shortcutBroadcasts());

		// A second record screen built from the same intent must start nothing and send no further
		// broadcast. The first-launch state therefore outlives the first instance;
		// VaultActivityTest clears it through the PREFS_NAME preferences and the firstTimeLanuch
		// key.
		RecordScreenActivity second = Robolectric.buildActivity(RecordScreenActivity.class, record).setup().get();
		assertNull(shadowOf(second).getNextStartedActivity());
		assertEquals(1, shortcutBroadcasts());
	}

	@Test
	public void acceptOpensTutorialWhichReturnsToTheRecordScreen() {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		// Accept is expected both to start the tutorial and to finish the welcome screen.
		welcome.findViewById(R.id.welcomeAcceptID).performClick();
		Intent tutorial = shadowOf(welcome).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// The first child of the tutorial's content view is clicked as a whole, and that tap alone
		// must finish the tutorial.
		TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
		((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void termsShowTheirUrlAndAcceptClosesBothScreens() {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		welcome.findViewById(R.id.welcomeReadID).performClick();
		// Read must use startActivityForResult, because getNextStartedActivityForResult only
		// returns requests made that way. Only such a request lets the welcome screen react to the
		// terms screen's result later.
		ShadowActivity.IntentForResult read = shadowOf(welcome).getNextStartedActivityForResult();
		assertEquals(UserTemsActivity.class.getName(), read.intent.getComponent().getClassName());

		UserTemsActivity terms = Robolectric.buildActivity(UserTemsActivity.class, read.intent).setup().get();
		WebView webView = terms.findViewById(R.id.TermsWebViewID);
		// The terms screen must load exactly the URL it was given in the TERMSURL extra into its
		// WebView.
		assertEquals(read.intent.getStringExtra("TERMSURL"), shadowOf(webView).getLastLoadedUrl());

		terms.findViewById(R.id.userTermsAcceptID).performClick();
		assertEquals(TutorialActivity.class.getName(),
			shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
		assertTrue(terms.isFinishing());
		// Activities built separately never pass results to each other, so the terms result is
		// handed to the welcome screen here. RESULT_OK must make the welcome screen finish too.
		shadowOf(welcome).receiveResult(read.intent, Activity.RESULT_OK, null);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void termsCancelKeepsTheWelcomeAndBackExitsThroughTheRecordScreen() {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		welcome.findViewById(R.id.welcomeReadID).performClick();
		ShadowActivity.IntentForResult read = shadowOf(welcome).getNextStartedActivityForResult();
		UserTemsActivity terms = Robolectric.buildActivity(UserTemsActivity.class, read.intent).setup().get();
		terms.findViewById(R.id.UserTermsCancelID).performClick();
		assertTrue(terms.isFinishing());
		// The code that Cancel actually set is passed on, whatever it is, and with it the welcome
		// screen must stay open.
		shadowOf(welcome).receiveResult(read.intent, shadowOf(terms).getResultCode(), null);
		assertFalse(welcome.isFinishing());

		// Back on the welcome screen is expected to start the record screen with the boolean extra
		// EXIT set. A record screen built from that intent finishes during its own setup.
		welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent exit = shadowOf(welcome).getNextStartedActivity();
		assertEquals(RecordScreenActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("EXIT", false));
		assertTrue(Robolectric.buildActivity(RecordScreenActivity.class, exit).setup().get().isFinishing());
	}
}
