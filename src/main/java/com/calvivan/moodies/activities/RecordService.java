/*
 * Runs recording as a started service. Each start command shows an ongoing notification, opens a
 * HostSession and starts an AudioAnalyser on the camcorder source in mono. Audio chunks from the
 * analyser are copied and sent to the session with sendVoice, and when the session reports a new
 * mood list, that list is broadcast as ACTION_MOODS_UPDATE. Update and Finished broadcast raw
 * sample buffers and an end signal, and Update also resends the mood list when the static
 * SEND_UPDATE flag is set. Destroying the service stops the session and the analyser and removes
 * the notification.
 */
package com.calvivan.moodies.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ValnoZa.comm.data.request.BVLocation;
import com.calvivan.audio.AudioAnalyser;
import com.calvivan.audio.AudioAnalyzerListener;
import com.calvivan.moodies.HostSession;
import com.calvivan.moodies.R;
import com.calvivan.moodies.WelcomeSplash;
import com.calvivan.moodies.objects.Mood;

import java.util.ArrayList;

public class RecordService extends Service implements AudioReaderCallback, HostSession.OnMoodListUpdatedListener , HostSession.SummarySessionListener {
	public static final String TAG = "RecordService";
	private static final int SAMPLE_RATE = 8000;

	private static final int BYTES_PER_SAMPLE = 2;

	private static final int MAX_SECONDS = 5;
	/**
	 * Five seconds of 16-bit mono audio at 8000 Hz: 8000 * 2 * 5 = 80000 bytes.
	 */
	private static final int MAX_BUFFER_SIZE = SAMPLE_RATE * BYTES_PER_SAMPLE * MAX_SECONDS;

	byte[] voiceBuffer;
	int numberOfSamples;
	long recordStartTime;
	
	public static final String PARAMETER_MOODS = "MOODS";
	public static final String PARAMETER_BUFFER = "BUFFER";
    public static final String PARAMETER_LOCATION = "location";

	public static final String ACTION_MOODS_UPDATE = "MOODS_UPDATE";
	public static final String ACTION_BUFFER_UPDATE = "BUFFER_UPDATE";
	public static final String ACTION_FINISHED = "FINISHED";
	/**
	 * When true, the next Update call clears it and rebroadcasts the latest mood list; nothing is
	 * sent while moods is still null.
	 */
	public static boolean SEND_UPDATE = false;
    Location mLocation;

	private ArrayList<Mood> moods;
	private HostSession uplinkSession;

    private AudioAnalyser analyser;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Location is optional; without it no location is passed to the session.
        // A sticky restart passes no intent.
        if(intent != null && intent.hasExtra(PARAMETER_LOCATION)){
            mLocation = intent.getParcelableExtra(PARAMETER_LOCATION);
        }
		// Each start command begins a new recording and replaces the current session and analyser
		// fields.
		startRecording();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		
		stopRecording();

		super.onDestroy();
	}

	/**
	 * The session is created and its listeners attached before the analyser starts, so audio
	 * chunks have a session to go to. A known location is copied into a BVLocation as latitude,
	 * longitude and altitude.
	 */
	private void startRecording() {
		showNotification();
		uplinkSession = new HostSession(this);
		uplinkSession.setListener(this);
		uplinkSession.setSummaryListener(this);

        if (mLocation != null) {
            BVLocation bvLocation = new BVLocation();
            bvLocation.Lat = mLocation.getLatitude();
            bvLocation.Long = mLocation.getLongitude();
            bvLocation.Alt = mLocation.getAltitude();
            uplinkSession.setLocation(bvLocation);
        }

        initRecording();

        if(analyser!=null){
            analyser.setListener(new analyserListener());
            uplinkSession.startSession();
            // start reports whether capture began; numberOfSamples is reset only when it did.
            boolean success = analyser.start(MediaRecorder.AudioSource.CAMCORDER, AudioFormat.CHANNEL_IN_MONO);
            if(success){
                numberOfSamples = 0;
            }
        }
    }
	
	/**
	 * Allocates a fresh analyser and the 80000-byte buffer and records the start time.
	 */
	private void initRecording() {
		Log.d(TAG, "initRecording");
        analyser = new AudioAnalyser(this);
        numberOfSamples = 0;
        voiceBuffer = new byte[MAX_BUFFER_SIZE];

		recordStartTime = System.currentTimeMillis();
	}
	
	/**
	 * Listeners are detached before stopping, so late callbacks do not reach a session being torn
	 * down. uplinkSession is dereferenced without a check, so startRecording must have run first.
	 */
	private void stopRecording() {
		hideNotification();
		moods = null;
		uplinkSession.stopSession();
		uplinkSession.setListener(null);
		uplinkSession.setSummaryListener(null);

        if(analyser != null){

            analyser.setListener(null);
            analyser.stop();
            analyser = null;
        }
        uplinkSession = null;
	}

    @Override
    public void Update(short[] buffer) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BUFFER_UPDATE);
        // Sends each sample buffer as an ACTION_BUFFER_UPDATE broadcast under PARAMETER_BUFFER.
        intent.putExtra(PARAMETER_BUFFER, buffer);
        sendBroadcast(intent);

        if (SEND_UPDATE) {
            SEND_UPDATE = false;
            sendMoodListUpdated();
        }
    }

    @Override
	public void Finished() {
		Intent intent = new Intent();
		intent.setAction(ACTION_FINISHED);
		sendBroadcast(intent);
	}

    @Override
    public void onSummarySessionArrived(String primary, String secondary) {
    }

    /*
	*  Forwards recorded audio to the uplink session
	*/
	private class analyserListener implements AudioAnalyzerListener {
		private final static String TAG = "OnVoiceRecived";
		/**
		 * Replaces voiceBuffer with a new array the size of the chunk and copies the chunk into it
		 * at offset numberOfSamples, which is 0 at this point, so the copy fits exactly; for
		 * example, a 3200-byte chunk fills a 3200-byte array. The copy is sent to the session, and
		 * numberOfSamples is set back to 0.
		 */
		@Override
		public void onVoiceReceived(byte[] buffer) {
			Log.d(TAG, "audioTest on voice recived: "+buffer.length);
			voiceBuffer = new byte[buffer.length];
			System.arraycopy(buffer, 0, voiceBuffer, numberOfSamples, buffer.length);
			uplinkSession.sendVoice(voiceBuffer);
			numberOfSamples = 0;
		}
		@Override
		public void onError(int errornum) {}
	}//end of analyserListener class
	
	@Override
	public void onMoodListUpdated(HostSession session) {
		// The log reads the first mood, so the session's list must not be empty here. Storing the
		// list lets a later SEND_UPDATE rebroadcast it.
		Log.d(TAG, "onMoodListUpdated called" + session.getMoods().get(0).getPrimaryResult());
		moods = session.getMoods();
		sendMoodListUpdated();
	}

    private void sendMoodListUpdated(){
        if (moods != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_MOODS_UPDATE);
            // moods is an ArrayList, so it goes into the intent as a Serializable, and each Mood
            // has to be serializable for the broadcast to carry it.
            intent.putExtra(PARAMETER_MOODS, moods);
            sendBroadcast(intent);
        }
    }

	@Override
	public void onSessionTimeout(HostSession session) {
	}

	@Override
	public void onSessionError(HostSession session) {
	}

    /**
     * Posts notification id 1 with the ongoing flag, so the user cannot clear it; tapping it opens
     * WelcomeSplash.
     */
    private void showNotification()
    {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(getString(R.string.app_name))
                		.setContentText(getString(R.string.recording))
                		.setSmallIcon(R.drawable.appicon);
        
        // Gets an instance of the NotificationManager service
        NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, WelcomeSplash.class);
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and updates
        // its extras instead of creating a new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        mBuilder.setContentIntent(resultPendingIntent);
        
        Notification n = mBuilder.build();
        n.flags |= Notification.FLAG_ONGOING_EVENT;
        mgr.notify(1, n);
    }

    private void hideNotification(){
        NotificationManager mgr =  (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only id 1.
        mgr.cancelAll();
    }
}
