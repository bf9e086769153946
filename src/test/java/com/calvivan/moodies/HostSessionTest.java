/*
 * Drives HostSession and RecordService against a local AnalysisServer under Robolectric, with
 * ShadowAudioRecord sources feeding generated PCM in place of the microphone. Each test starts a
 * fresh server and points Session at it. Results come from MOODS_UPDATE broadcasts or the Events
 * counters, read after waitFor idles the main looper. The server's recorded start bodies and its
 * failing and time-limit switches let tests check what was sent and force the error and timeout
 * paths.
 */
package com.calvivan.moodies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analysisserver.AnalysisServer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioRecord;
import android.os.Looper;

import com.ValnoZa.comm.data.request.SavedLocation;
import com.ValnoZa.session.wrapper.Session;
import com.calvivan.moodies.activities.RecordService;
import com.calvivan.moodies.objects.Mood;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

/** Recording through RecordService to the stand-in analysis server, the summary, and HostSession's error and timeout paths. */
@RunWith(RobolectricTestRunner.class)
public class HostSessionTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private AnalysisServer server;

	@Before
	public void startServer() {
		server = new AnalysisServer(0, 500);
		server.start();
		// Points the session wrapper at this test's server, so the sessions started below send to
		// it.
		Session.setBASE_URL(server.baseUrl());
	}

	@After
	public void stopServer() {
		// Clears the audio source a test set, so the next test does not read it.
		ShadowAudioRecord.clearSource();
		server.stop();
	}

	/** A sine as 16-bit little-endian PCM, read as from the microphone. */
	static ShadowAudioRecord.AudioRecordSource sine(final double hz, final int amplitude) {
		return new ShadowAudioRecord.AudioRecordSource() {
			long sample;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Each pass writes one 16-bit sample as low byte then high byte; sample keeps
				// counting across calls, so consecutive reads continue one wave. An odd size
				// leaves its last byte untouched while size is still returned.
				for (int i = 0; i + 1 < size; i += 2, sample++) {
					short s = (short) (amplitude * Math.sin(2 * Math.PI * hz * sample / 8000 + 0.3));
					data[offset + i] = (byte) s;
					data[offset + i + 1] = (byte) (s >> 8);
				}
				return size;
			}
		};
	}

	/** Sends seconds of the sine to the session in the reader's 1024-byte blocks. */
	private static void sendSine(HostSession session, double hz, int amplitude, double seconds) {
		ShadowAudioRecord.AudioRecordSource source = sine(hz, amplitude);
		// At 2 bytes a sample and 8000 samples a second, one second is 16000 bytes: 1.6 s gives
		// 25600 / 1024 = 25 blocks, while 1.5 s gives 23.44, so 24 blocks (about 1.54 s) are sent.
		for (int i = 0; i < seconds * 16000 / 1024; i++) {
			byte[] block = new byte[1024];
			source.readInByteArray(block, 0, block.length, true);
			session.sendVoice(block);
		}
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// Idles the main looper on each pass so posted callbacks and broadcasts are delivered,
		// then sleeps 50 ms so background work can progress; fails after 15 seconds.
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * Counts each listener callback, so a test can wait for and assert exact numbers of updates,
	 * timeouts and errors.
	 */
	private static class Events implements HostSession.OnMoodListUpdatedListener {
		int updates, timeouts, errors;

		public void onMoodListUpdated(HostSession session) { updates++; }
		public void onSessionTimeout(HostSession session) { timeouts++; }
		public void onSessionError(HostSession session) { errors++; }
	}

	/** Records the signal with RecordService until a MOODS_UPDATE arrives, stops, and gives its moods. */
	@SuppressWarnings("unchecked")
	private List<Mood> record(ShadowAudioRecord.AudioRecordSource source) throws InterruptedException {
		ShadowAudioRecord.setSource(source);
		final List<List<Mood>> updates = new ArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				updates.add((List<Mood>) intent.getSerializableExtra(RecordService.PARAMETER_MOODS));
			}
		};
		// The receiver collects every MOODS_UPDATE while the service runs; only the last list is
		// returned.
		context.registerReceiver(receiver, new IntentFilter(RecordService.ACTION_MOODS_UPDATE), Context.RECEIVER_NOT_EXPORTED);
		Location location = new Location("gps");
		location.setLatitude(32.0853);
		location.setLongitude(34.7818);
		Intent intent = new Intent(context, RecordService.class).putExtra(RecordService.PARAMETER_LOCATION, location);
		ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, intent).create().startCommand(0, 1);
		// Waits for the first mood broadcast, so each call yields moods from at least one analysed
		// stretch.
		waitFor(() -> !updates.isEmpty());
		service.destroy();
		context.unregisterReceiver(receiver);
		return updates.get(updates.size() - 1);
	}

	@Test
	public void recordingSendsLocationAndBroadcastsMoodsAnalysedFromTheAudio() throws Exception {
		SavedLocation.getInstance().SimOperator = "TestSim";
		Mood quiet = record(sine(300, 1000)).get(0);
		Mood loud = record(sine(2500, 20000)).get(0);

		String start = server.startBodies().get(0);
		assertTrue(start, start.contains("\"Lat\":32.0853") && start.contains("\"Long\":34.7818"));
		assertTrue(start, start.contains("\"SimOperator\":\"TestSim\"") && start.contains("\"sample_rate\":8000"));

		List<String> groups = Arrays.asList(context.getResources().getStringArray(R.array.meta_groups));
		assertTrue(quiet.toString(), groups.contains(quiet.getPrimaryMetaGroup()) && groups.contains(loud.getPrimaryMetaGroup()));
		// The two signals differ in both pitch and loudness; the test expects different meta
		// groups and a lower temper for the quiet one.
		assertNotEquals(quiet.getPrimaryMetaGroup(), loud.getPrimaryMetaGroup());
		assertTrue(quiet.getTempLevel() + " < " + loud.getTempLevel(), quiet.getTempLevel() < loud.getTempLevel());
		assertEquals(String.valueOf(loud.getTempLevel()), loud.getAnalysisTemper().Value);
		assertEquals(0, quiet.getStartTime());
		assertEquals(500, quiet.duration);
		assertEquals("", quiet.getVote());
		// Each mood's vote URL lies under the server's /recording/ path and differs between
		// recordings.
		assertTrue(quiet.getVoteUrl(), quiet.getVoteUrl().startsWith(server.baseUrl() + "/recording/"));
		assertNotEquals(quiet.getVoteUrl(), loud.getVoteUrl());
	}

	@Test
	public void aRestartWithoutIntentRecordsAgain() throws Exception {
		ShadowAudioRecord.setSource(sine(300, 1000));
		ServiceController<RecordService> service = Robolectric.buildService(RecordService.class).create();
		// a sticky service that the system restarts gets no intent
		service.get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
		// Passes once the server has received a start request, showing the null-intent restart
		// began a recording.
		waitFor(() -> !server.startBodies().isEmpty());
		service.destroy();
	}

	@Test
	public void aMicrophoneThatFailsToReadEndsTheRecording() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Every read fails, so the service must end the recording and broadcast
				// ACTION_FINISHED for waitFor to pass.
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		final boolean[] finished = new boolean[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				finished[0] = true;
			}
		};
		context.registerReceiver(receiver, new IntentFilter(RecordService.ACTION_FINISHED), Context.RECEIVER_NOT_EXPORTED);
		ServiceController<RecordService> service = Robolectric.buildService(RecordService.class).create().startCommand(0, 1);
		waitFor(() -> finished[0]);
		service.destroy();
		context.unregisterReceiver(receiver);
	}

	@Test
	public void stopSendsTheSummaryToTheListenerSetWhenStopping() throws Exception {
		HostSession session = new HostSession(context);
		Events events = new Events();
		final String[] summary = new String[2];
		session.setListener(events);
		session.setSummaryListener((primary, secondary) -> { summary[0] = primary; summary[1] = secondary; });
		session.startSession();
		// 1.6 s of audio, 25 blocks, so waitFor can see at least one mood update.
		sendSine(session, 300, 1000, 1.6);
		waitFor(() -> events.updates > 0);
		Mood mood = session.getMoods().get(0);

		session.stopSession();
		// Clearing the listener right after stopSession checks that the summary goes to the
		// listener held when stop was called, not the one present when it arrives.
		session.setSummaryListener(null);
		waitFor(() -> summary[0] != null);
		assertEquals(mood.getPrimaryMetaGroup(), summary[0]);
		assertEquals(mood.getSeconderyMetaGroup(), summary[1]);
	}

	@Test
	public void failingStartOrPollReportsSessionError() throws Exception {
		server.setFailing(true);
		HostSession refused = new HostSession(context);
		Events events = new Events();
		refused.setListener(events);
		refused.startSession();
		// With the server refusing, startSession must report exactly one session error.
		waitFor(() -> events.errors == 1);
		refused.stopSession();

		server.setFailing(false);
		HostSession session = new HostSession(context);
		Events later = new Events();
		session.setListener(later);
		session.startSession();
		sendSine(session, 300, 1000, 1);
		waitFor(() -> later.updates > 0);
		// Failing the server only after updates arrived makes a later poll fail, which must report
		// one error on the second session.
		server.setFailing(true);
		waitFor(() -> later.errors == 1);
		assertEquals(0, events.updates);
	}

	@Test
	public void aRecordingLongerThanTheServerTakesTimesOut() throws Exception {
		// Limits the server to 1000 ms of audio while sendSine sends about 1536 ms, so the session
		// must report one timeout.
		server.setMaxMillis(1000);
		HostSession session = new HostSession(context);
		Events events = new Events();
		session.setListener(events);
		session.startSession();
		sendSine(session, 300, 1000, 1.5);
		waitFor(() -> events.timeouts == 1);
		// The moods received before the timeout are kept: two of them.
		assertEquals(2, session.getMoods().size());
		session.stopSession();
	}
}
