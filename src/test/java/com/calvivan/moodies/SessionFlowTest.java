/*
 * Runs whole recordings through the record screen's buttons against a local AnalysisServer, then
 * checks what the app keeps and shows: saved sessions and audio, the pages and statistic values,
 * playback and votes. setUp clears the database singleton, points the app at the server and opens
 * the record screen past first launch. record feeds a growing sine, starts and stops
 * RecordService, and returns the bytes the microphone gave, so tests can compare them with saved
 * or played audio.
 */
package com.calvivan.moodies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analysisserver.AnalysisServer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivan.adapters.ViewPagerAdapter;
import com.calvivan.moodies.activities.InternalSettingsActivity;
import com.calvivan.moodies.activities.MoodiesDatabaseManager;
import com.calvivan.moodies.activities.RecordScreenActivity;
import com.calvivan.moodies.activities.RecordService;
import com.calvivan.moodies.activities.Session;
import com.calvivan.moodies.activities.VoteUtils;
import com.calvivan.moodies.objects.Mood;
import com.ValnoZa.comm.data.response.AnalysisTemper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** Recording from the record screen, stop and save, play back, vote: recordings made with the record screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class SessionFlowTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AnalysisServer server;
	private RecordScreenActivity activity;
	private ViewPager pager;
	private MoodiesDatabaseManager db;
	/** Amplitude of the first half second that {@link #record} plays; 0 records silence. */
	private int loudness = 200;

	@Before
	public void setUp() throws Exception {
		// Nulls the static singleton by reflection, so instance() below builds a fresh manager for
		// this test.
		Field instance = MoodiesDatabaseManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		server = new AnalysisServer(0, 500);
		server.start();
		// the app is pointed at the stand-in through its internal settings
		InternalSettingsActivity settings = Robolectric.buildActivity(InternalSettingsActivity.class,
			InternalSettingsActivity.getIntent(app)).setup().get();
		((EditText) settings.findViewById(R.id.internal_settings_serverurl_edittext)).setText(server.baseUrl());
		// onDoneClick stores the typed URL, so the app sends to this test's server.
		settings.onDoneClick(null);
		app.getSharedPreferences(RecordScreenActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
			.putBoolean(RecordScreenActivity.firstTimeLanuch, false).commit();
		activity = Robolectric.buildActivity(RecordScreenActivity.class).setup().get();
		pager = activity.findViewById(R.id.pager);
		db = MoodiesDatabaseManager.instance();
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
		server.stop();
	}

	private List<Mood> shownMoods() {
		return ((ViewPagerAdapter) pager.getAdapter()).getRealMoods();
	}

	/**
	 * Records a sine that grows louder each half second with the record button, as the app runs its
	 * service, until the pages show the given number of moods (none: stops at once), then stops.
	 * The microphone gives at most 1000 bytes a read. Returns the audio that it gave.
	 */
	private byte[] record(final int moods) throws InterruptedException {
		final ByteArrayOutputStream heard = new ByteArrayOutputStream();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			ShadowAudioRecord.AudioRecordSource sine = HostSessionTest.sine(300, 0);

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// True when fewer than size bytes have been heard since the last 8000-byte mark,
				// near the start of each half second at 16000 bytes a second; the new sine
				// restarts its wave at the louder amplitude.
				if (heard.size() % 8000 < size) {
					// Amplitude doubles each half second up to 30000: with loudness 200 it is 200,
					// 400, 800 and so on, reaching 25600 in the eighth half second and 30000
					// after.
					sine = HostSessionTest.sine(300, Math.min(30000, loudness << (heard.size() / 8000)));
				}
				// Reads are capped at 1000 bytes, and only the bytes actually returned are kept in
				// heard.
				int read = sine.readInByteArray(data, offset, Math.min(size, 1000), blocking);
				heard.write(data, offset, read);
				return read;
			}
		});
		activity.findViewById(R.id.recBtn).performClick();
		// The click only records the service start; Robolectric does not run it, so it is built
		// from this intent.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(RecordService.class.getName(), start.getComponent().getClassName());
		ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, start).create().startCommand(0, 1);
		Notification recording = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// While recording, the service shows ongoing notification 1 with the recording text.
		assertTrue((recording.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(app.getString(R.string.recording), shadowOf(recording).getContentText());
		TextView counter = activity.findViewById(R.id.pageNumTV);
		// With moods 0 the wait ends at once, so the stop comes before any mood arrives.
		HostSessionTest.waitFor(() -> moods == 0 || counter.getVisibility() == View.VISIBLE && pager.getAdapter().getCount() >= moods);
		if (moods > 0) {
			int pages = pager.getAdapter().getCount();
			// The counter reading n/n shows the pager follows the newest page during recording.
			assertEquals(pages + "/" + pages, counter.getText().toString());
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.recBtn).getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.DisableshareBtn).getVisibility());
			assertNotNull(((EqualizerView) activity.findViewById(R.id.equalizerView)).mSampleData);
		}
		activity.findViewById(R.id.stopRecBtn).performClick();
		// The stop button must stop the service; destroy then runs its teardown.
		assertNotNull(shadowOf(app).getNextStoppedService());
		service.destroy();
		HostSessionTest.waitFor(() -> true);
		return heard.toByteArray();
	}

	private static Session saved(boolean pinned) {
		Session session = new Session();
		session.startTime = "01/01/2026 10:00 AM";
		session.setPinSelected(pinned);
		return session;
	}

	@Test
	public void stopSavesTheSessionItsAudioAndTheStatisticPage() throws Exception {
		AnalysisTemper temper = new AnalysisTemper();
		temper.Value = "50";
		for (int i = 0; i < 10; i++) {
			// Ten saved sessions, only the first pinned, fill the store before the new recording.
			db.insertSession(saved(i == 0), Collections.singletonList(new Mood(50, "p", "s", 0, 500, "old" + i, "love", "", null, temper)));
		}
		// Primes the voting counter and the launch count so that this save enables voting and
		// shows a dialog, as the last asserts check.
		VoteUtils.setEnableVotingCounter(app, 4);
		app.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putInt("launch_count", 9).commit();

		byte[] heard = record(3);

		List<Mood> moods = shownMoods();
		List<Session> sessions = db.getSessions();
		// Still ten: the new session is first, the pinned old0 stays last, and old2 at index 8
		// shows that old1, the oldest unpinned one, was removed.
		assertEquals(10, sessions.size());
		assertEquals("old0", sessions.get(9).name);
		assertEquals("old2", sessions.get(8).name);
		Session session = sessions.get(0);
		// The name is the first mood's primary meta group without whitespace, and the thumbnail is
		// the drawable of that name.
		String name = moods.get(0).getPrimaryMetaGroup().replaceAll("\\s", "");
		assertEquals(name, session.name);
		assertEquals("com.calvivan.moodies:drawable/" + name, session.thumb);
		assertEquals(moods.size(), session.moods.size());
		for (Mood mood : session.moods) {
			assertEquals("", mood.getVote());
		}
		byte[] audio = MoodiesUtils.readFromFile(session.session_id);
		assertTrue(audio.length > 0);
		// The saved audio is the start of what the microphone gave, byte for byte; it may be
		// shorter.
		assertArrayEquals(Arrays.copyOf(heard, audio.length), audio);

		// After stop the pager shows its last page, the statistic page with the highest and lowest
		// moods.
		assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
		// Highest and lowest are picked by tempLevel and shown by their primary result.
		Comparator<Mood> byTemper = Comparator.comparingInt(m -> m.tempLevel);
		assertEquals(Collections.max(moods, byTemper).primaryResult,
			((TextView) activity.findViewById(R.id.highest_point_value)).getText().toString());
		assertEquals(Collections.min(moods, byTemper).primaryResult,
			((TextView) activity.findViewById(R.id.lowest_point_value)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.playBtn).getVisibility());

		// This save enabled voting, announced by a toast, and a dialog is showing.
		assertTrue(VoteUtils.isVoteEnabled(app));
		assertTrue(ShadowToast.showedToast("New feature functionality! Agree with our analysis? Now you can vote!"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void silenceShowsItsFirstMoodAsHighestAndLowest() throws Exception {
		// Every shift of 0 stays 0, so all moods come from silence.
		loudness = 0;
		record(2);
		String first = shownMoods().get(0).primaryResult;
		assertEquals(first, ((TextView) activity.findViewById(R.id.highest_point_value)).getText().toString());
		assertEquals(first, ((TextView) activity.findViewById(R.id.lowest_point_value)).getText().toString());
	}

	@Test
	public void stopWithoutMoodsSavesNothing() throws Exception {
		record(0);
		// Without moods no session is stored, MoodiesUtils.id is -1 and the screen returns to its
		// idle buttons.
		assertTrue(db.getSessions().isEmpty());
		assertEquals(-1, MoodiesUtils.id);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.recBtn).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.playBtn).getVisibility());
	}

	@Test
	public void playStartsAtTheShownMoodAndThePagesFollowTheAudio() throws Exception {
		record(4);
		byte[] audio = MoodiesUtils.readFromFile(db.getSessions().get(0).session_id);
		final List<byte[]> played = Collections.synchronizedList(new ArrayList<byte[]>());
		// Collects each block written to an AudioTrack; the listener is global, so finally removes
		// it.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			pager.setCurrentItem(2);
			Mood mood = shownMoods().get(2);
			activity.findViewById(R.id.playBtn).performClick();
			HostSessionTest.waitFor(() -> !played.isEmpty());
			// Playback starts at the shown mood's start in whole seconds, at 16000 bytes a second:
			// a startTime of 1500 ms truncates to 1 s, so 16000 bytes in.
			int from = mood.startTime / 1000 * 16000;
			assertArrayEquals(Arrays.copyOfRange(audio, from, from + played.get(0).length), played.get(0));
			// The pager then moves past page 2 as playback reaches later moods.
			HostSessionTest.waitFor(() -> pager.getCurrentItem() > 2);

			activity.findViewById(R.id.stopPlayBtn).performClick();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.playBtn).getVisibility());
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.stopPlayBtn).getVisibility());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	@Test
	public void votesAreStoredShownAndPostedWithTheToken() throws Exception {
		VoteUtils.setVoteEnabled(app, true);
		record(2);
		List<Mood> moods = shownMoods();
		// a mood without a vote URL posts nothing; the votes are posted one after the other
		moods.get(0).voteUrl = null;
		pager.setCurrentItem(0);
		// The first agree is stored but posted nowhere, so the server's first vote is the agree on
		// mood 1.
		activity.findViewById(R.id.agreenorm).performClick();
		pager.setCurrentItem(1);
		activity.findViewById(R.id.agreenorm).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.agreesel).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.agreenorm).getVisibility());
		HostSessionTest.waitFor(() -> server.votes().size() == 1);
		// Switching mood 1 to disagree shows disagree selected and agree unselected again, and
		// posts a second vote.
		activity.findViewById(R.id.disagreenorm).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.disagreesel).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.agreenorm).getVisibility());
		HostSessionTest.waitFor(() -> server.votes().size() == 2);

		List<Mood> stored = db.getSessions().get(0).moods;
		// Both votes are stored, including the one with no URL, and on mood 1 the later vote
		// replaces the earlier.
		assertEquals("agree", stored.get(0).getVote());
		assertEquals("disagree", stored.get(1).getVote());
		Mood mood = moods.get(1);
		Map<String, String> agree = server.votes().get(0);
		Map<String, String> disagree = server.votes().get(1);
		// Agree posts score 3 with verbal yes and disagree score 1 with no, each with the mood's
		// subject, offset and duration in milliseconds.
		assertEquals("3", agree.get("voteScore"));
		assertEquals("yes", agree.get("verbalVote"));
		assertEquals("1", disagree.get("voteScore"));
		assertEquals("no", disagree.get("verbalVote"));
		assertEquals(mood.getPrimaryMetaGroup(), agree.get("subject"));
		assertEquals("" + mood.startTime, agree.get("offset"));
		assertEquals("" + mood.duration, agree.get("duration"));
		assertTrue(agree.get("token").startsWith("Bearer "));
		assertFalse(server.votes().get(1).get("token").isEmpty());
	}
}
