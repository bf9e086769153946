/*
 * Runs the app end to end under Robolectric as a user would, printing each step. It points the app
 * at a local AnalysisServer through the internal settings, passes the splash, first-launch and
 * tutorial screens, records a shifting generated voice through RecordService, then prints the mood
 * and statistic pages and opens the records folder. Each screen is reached by taking the intent
 * the previous one started and building it with open.
 */
package com.calvivan.moodies;

import static org.robolectric.Shadows.shadowOf;

import analysisserver.AnalysisServer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivan.adapters.ViewPagerAdapter;
import com.calvivan.moodies.activities.InternalSettingsActivity;
import com.calvivan.moodies.activities.RecordScreenActivity;
import com.calvivan.moodies.activities.RecordService;
import com.calvivan.moodies.objects.Mood;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The README's start command (mvn test -Prun): starts the stand-in analysis server on 127.0.0.1
 * and runs the app under Robolectric from its launcher, as a user would, printing each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private final Application app = RuntimeEnvironment.getApplication();

	private static void say(String text) {
		System.out.println("[moodies] " + text);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The activity class comes from the intent's component name, so open accepts any explicit
		// intent another screen started.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		say("screen: " + type.getSimpleName());
		return activity;
	}

	private static void press(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		say("press " + word);
		// Clicks the first view whose text contains word; with no match, get(0) throws
		// IndexOutOfBoundsException.
		found.get(0).performClick();
	}

	@Test
	public void launch() throws Exception {
		AnalysisServer server = new AnalysisServer(0, 1000);
		server.start();
		say("analysis server at " + server.baseUrl());

		InternalSettingsActivity settings = open(InternalSettingsActivity.getIntent(app));
		((EditText) settings.findViewById(R.id.internal_settings_serverurl_edittext)).setText(server.baseUrl());
		// Done stores the URL, so later sessions send to this server.
		press(settings, "Done");

		Activity splash = open(new Intent(app, WelcomeSplash.class));
		// Two seconds of main-looper time pass the splash's 1500 ms delay, so it has started the
		// record screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		RecordScreenActivity record = open(shadowOf(splash).getNextStartedActivity());
		// On first launch the record screen opens a welcome screen, whose Accept then opens the
		// tutorial.
		Activity welcome = open(shadowOf(record).getNextStartedActivity());
		press(welcome, "Accept");
		Activity tutorial = open(shadowOf(welcome).getNextStartedActivity());
		((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0).performClick();
		say("tutorial closed: back on " + record.getClass().getSimpleName());

		// a voice that changes pitch and loudness every second
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long sample;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i + 1 < size; i += 2, sample++) {
					long second = sample / 8000;
					// Each whole second sets amplitude 1500 + 5000 * (second % 4) and pitch 120 +
					// 90 * (second % 3) Hz: at second 5 that is 6500 at 210 Hz, and the pattern
					// repeats every 12 seconds.
					short s = (short) ((1500 + 5000 * (second % 4)) * Math.sin(2 * Math.PI * (120 + 90 * (second % 3)) * sample / 8000));
					data[offset + i] = (byte) s;
					data[offset + i + 1] = (byte) (s >> 8);
				}
				return size;
			}
		});
		say("press record");
		record.findViewById(R.id.recBtn).performClick();
		// The service the record button started is built here from its intent, since Robolectric
		// does not run started services by itself.
		ServiceController<RecordService> service = Robolectric.buildService(RecordService.class,
			shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		ViewPager pager = record.findViewById(R.id.pager);
		// Recording goes on until the pager holds at least four pages.
		HostSessionTest.waitFor(() -> pager.getAdapter().getCount() >= 4);
		say("press stop");
		record.findViewById(R.id.stopRecBtn).performClick();
		service.destroy();
		HostSessionTest.waitFor(() -> true);
		for (Mood mood : ((ViewPagerAdapter) pager.getAdapter()).getRealMoods()) {
			say("mood page " + mood.getTime() + ": " + mood.getPrimaryMetaGroup() + " - " + mood.getPrimaryResult()
				+ " (temper " + mood.getAnalysisTemper().Value + ", " + mood.getAnalysisTemper().Group + ")");
		}
		say("statistic page: highest " + ((TextView) record.findViewById(R.id.highest_point_value)).getText()
			+ ", lowest " + ((TextView) record.findViewById(R.id.lowest_point_value)).getText());
		// Opens the records folder and shows the screen it starts before the server stops.
		record.findViewById(R.id.recordsFolderBtn).performClick();
		open(shadowOf(record).getNextStartedActivity());
		server.stop();
	}
}
