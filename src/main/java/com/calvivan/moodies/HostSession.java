package com.calvivan.moodies;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ValnoZa.comm.data.request.BVLocation;
import com.ValnoZa.comm.data.request.DataFormat;
import com.ValnoZa.comm.data.request.SavedLocation;
import com.ValnoZa.comm.data.response.AnalysisMood;
import com.ValnoZa.comm.data.response.AnalysisSegment;
import com.ValnoZa.comm.data.response.DualStringValue;
import com.ValnoZa.comm.data.response.GetRecordingAnalysisResponse;
import com.ValnoZa.comm.data.response.StartResponse;
import com.ValnoZa.comm.requests.GetToken;
import com.ValnoZa.listener.RecordSummaryListener;
import com.ValnoZa.listener.StartRecordListener;
import com.ValnoZa.listener.StopRecordListener;
import com.ValnoZa.listener.UpdateListListener;
import com.ValnoZa.session.wrapper.AnalysisParameters;
import com.ValnoZa.session.wrapper.Session;
import com.calvivan.audio.AudioAnalyser;
import com.calvivan.moodies.objects.Mood;

import java.util.ArrayList;

/**
 * One recording's trip to the analysis service at Session.getBASE_URL(): streams the voice,
 * turns each analysed segment into a Mood and asks the summary on stop. The network work runs
 * on the wrapper Session's threads; listeners are called on the main thread.
 */
public class HostSession {
	private static final String TAG = "HostSession";
	private static final int POLLING_INTERVAL = 1000;
	// What notifyListener reports.
	private static final int UPDATED = 0;
	private static final int TIMEOUT = 1;
	private static final int ERROR = 2;

	public interface OnMoodListUpdatedListener {
		void onMoodListUpdated(HostSession session);
		void onSessionTimeout(HostSession session);
		void onSessionError(HostSession session);
	}

	public interface SummarySessionListener {
		void onSummarySessionArrived(String primary, String secondary);
	}

	private final Handler mMainHandler;
	private volatile OnMoodListUpdatedListener mListener;
	private volatile SummarySessionListener mSummaryListener;
	// Replaced, never changed, when it grows, so a list handed out stays as it was.
	private volatile ArrayList<Mood> mMoods = new ArrayList<Mood>();
	private Session mSession;

	public HostSession(Context context) {
		mMainHandler = new Handler(context.getMainLooper());
	}

	public void setListener(OnMoodListUpdatedListener listener) {
		mListener = listener;
	}

	public void setSummaryListener(SummarySessionListener listener) {
		mSummaryListener = listener;
	}

	public void setLocation(BVLocation location) {
		SavedLocation.getInstance().SaveLocation(location);
	}

	public ArrayList<Mood> getMoods() {
		return mMoods;
	}

	/**
	 * Starts a recording of 16-bit 8000 Hz mono PCM asking temper and mood; its metadata carries
	 * the saved location and the SIM, carrier and phone number.
	 */
	public void startSession() {
		AnalysisParameters parameters = new AnalysisParameters();
		parameters.dataFormat.type = DataFormat.AudioDataFormat.PCM.name();
		parameters.dataFormat.bits_per_sample = 16;
		parameters.dataFormat.sample_rate = AudioAnalyser.SAMPLE_RATE_IN_HZ;
		parameters.dataFormat.channels = 1;
		parameters.analysisTypes[0] = Session.eAnalysisType.Temper;
		parameters.analysisTypes[1] = Session.eAnalysisType.Mood;
		parameters.analysisPollingInterval = POLLING_INTERVAL;
		SavedLocation saved = SavedLocation.getInstance();
		parameters.metadata.coordinates = saved.bvLocation;
		parameters.metadata.SimOperator = saved.SimOperator;
		parameters.metadata.PhoneCarier = saved.PhoneCarier;
		parameters.metadata.phoneNum = saved.phoneNum;

		mSession = new Session(GetToken.getApplicationInfo(), parameters);
		mSession.startRecording(new StartRecordListener() {
			@Override
			public void onRecordStarted(StartResponse response) {
				Log.d(TAG, "recording " + response.recordingId);
				mSession.startPolling(new AnalysisListener());
			}

			@Override
			public void onStartRecordFailed() {
				notifyListener(ERROR);
			}
		});
	}

	/**
	 * Blocks sent before the service answered the start are kept and sent after it.
	 */
	public void sendVoice(byte[] voice) {
		mSession.sendAudio(voice);
	}

	/**
	 * Ends the recording; the summary goes to the summary listener set at this call.
	 */
	public void stopSession() {
		final SummarySessionListener summaryListener = mSummaryListener;
		mSession.stopRecording(new StopRecordListener() {
			@Override
			public void onRecordStopped() {
				mSession.getSummary(new RecordSummaryListener() {
					@Override
					public void onRecordSummary(GetRecordingAnalysisResponse respond) {
						// A recording without audio has no summary.
						if (respond.result.analysisSummary == null || summaryListener == null)
							return;
						final DualStringValue pair = respond.result.analysisSummary.MoodGroupSummary.value;
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								summaryListener.onSummarySessionArrived(pair.Primary, pair.Secondary);
							}
						});
					}
				});
			}

			@Override
			public void onStopRecordFailed() {
				Log.e(TAG, "stop failed, no summary");
			}
		});
	}

	/**
	 * Calls the listener that is set when the main thread gets to it.
	 */
	private void notifyListener(final int what) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnMoodListUpdatedListener listener = mListener;
				if (listener == null)
					return;
				if (what == UPDATED)
					listener.onMoodListUpdated(HostSession.this);
				else if (what == TIMEOUT)
					listener.onSessionTimeout(HostSession.this);
				else
					listener.onSessionError(HostSession.this);
			}
		});
	}

	private class AnalysisListener implements UpdateListListener {
		@Override
		public void onAnalysisSampleReceived(GetRecordingAnalysisResponse response) {
			ArrayList<AnalysisSegment> segments = response.result.analysisSegments;
			if (segments.size() > mMoods.size()) {
				ArrayList<Mood> moods = new ArrayList<Mood>(mMoods);
				for (int i = moods.size(); i < segments.size(); i++)
					moods.add(toMood(segments.get(i)));
				mMoods = moods;
				notifyListener(UPDATED);
			}
			if ("timeout".equals(response.result.sessionStatus))
				notifyListener(TIMEOUT);
		}

		@Override
		public void respondFailed() {
			notifyListener(ERROR);
		}
	}

	private Mood toMood(AnalysisSegment segment) {
		AnalysisMood.Group7 composite = segment.analysis.Mood.Composite;
		AnalysisMood.Group7 group21 = segment.analysis.Mood.Group21;
		return new Mood((int) Math.round(Double.parseDouble(segment.analysis.Temper.Value)),
				composite.Primary.Phrase, composite.Secondary.Phrase,
				segment.offset, Integer.parseInt(segment.duration),
				group21.Primary.Phrase, group21.Secondary.Phrase,
				"", mSession.getVoteUrl(), segment.analysis.Temper);
	}
}
