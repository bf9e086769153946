/*
 * Connects an AudioReader's capture thread to an AudioAnalyzerListener. start builds the reader
 * and a VoiceSender thread. Each finished block arrives on the reader thread through receiveAudio,
 * which keeps it as the latest block and queues it for VoiceSender. Blocks reach the listener
 * through processAudio, either from the VoiceSender loop or when a caller polls doUpdate, which
 * also forwards any pending read error. Shared fields are guarded by the analyser's own lock, and
 * stop must follow start.
 */
package com.calvivan.audio;

import android.util.Log;

import com.calvivan.moodies.activities.AudioReaderCallback;

import java.util.LinkedList;
import java.util.Queue;

public class AudioAnalyser  {
	
	private static final String TAG = "Audio Analyzer";
	//audio
	private int sampleRate = SAMPLE_RATE_IN_HZ;				// sample rate in Hz
	/**
	 * isSuccessInitialize and AudioTrackWritter use this constant directly, whatever rate
	 * setSampleRate was given.
	 */
	public final static int SAMPLE_RATE_IN_HZ = 8000;
	private int inputBlockSize = 512;				// audio block size in samples
	private int sampleDecimate = 1;					// sample decimation factor
	private int historyLen = 4;						// averaging history length

	private AudioReader audioReader;				// audio input object
	private long audioSequence = 0;					// sequence number of audio blocks received
	private byte[] audioData;					// audio block received
	private int readError = AudioReader.Listener.ERR_OK; // audio read error received
	private long audioProcessed = 0;				// last audio sequence number processed  

	private double currentPower = 0;
	AudioReaderCallback callback;
	//listener
	private AudioAnalyzerListener listener = null;

	private Object waitLock;
	boolean isVoiceDetection;
	VoiceSender voiceSender;

	public AudioAnalyser(AudioReaderCallback callback) {
		this.callback=callback;
		audioReader = null;
		waitLock = new Object();
		voiceSender = new VoiceSender();
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setBlockSize(int size) {
		inputBlockSize = size;
	}

	public void setListener(AudioAnalyzerListener listener) {
		this.listener = listener;
	}

	public void setDecimation(int rate) {
		sampleDecimate = rate;
	}

	public void setAverageLen(int len) {
		historyLen = len;
	}
	public boolean start(int audioSource, int channelConfig) {

		audioSequence = 0;
		audioProcessed = 0;
		readError = AudioReader.Listener.ERR_OK;

		if (audioReader != null) {
			audioReader.stopReader();
			if (voiceSender != null) voiceSender.stop();
			Log.d(TAG, "*** problem. audioReader was not null ***");
		}

		audioReader = new AudioReader(audioSource,channelConfig);
		// The reader is asked for inputBlockSize*sampleDecimate samples per block and doubles that
		// into bytes: with the defaults, 512 × 1 = 512 samples, a 1024-byte block.
		audioReader.startReader(sampleRate, inputBlockSize*sampleDecimate, callback, new AudioReader.Listener() {
			@Override
			public final void onReadComplete(byte[] data,int nreadBytes) {
				receiveAudio(data);
			}

			@Override
			public void onReadError(int error) {
				handleError(error);
			}
		});

		// Each start runs its own sender thread, which stop() later ends.
		voiceSender = new VoiceSender();
		new Thread(voiceSender).start();

		return	isSuccessInitialize(audioSource,channelConfig);

	}
/**
 * Probes with a separate AudioReader at the fixed SAMPLE_RATE_IN_HZ, not the rate set through
 * setSampleRate, so start's result comes from that probe and not from the running reader.
 */
public static boolean isSuccessInitialize(int audioSource, int channelConfig){
AudioReader reader = new AudioReader(audioSource,channelConfig);
	return reader.isSuccessInitialize(SAMPLE_RATE_IN_HZ);
}
	/**
	 * Must follow start, because audioReader is used without a null check. stopReader blocks until
	 * the capture thread has exited.
	 */
	public void stop() {
		audioReader.stopReader();
		audioReader = null;
		if (voiceSender != null) {
			voiceSender.stop();
			voiceSender = null;
		}
	}

	/**
	 * Runs on the reader thread. Only the newest block is kept in audioData, so if two blocks
	 * arrive between doUpdate calls, the first one reaches the listener only through VoiceSender.
	 */
	public final void receiveAudio(byte[] data) {
		synchronized (this) {
			audioData = data;
			audioSequence += 1;
			if (voiceSender != null) voiceSender.add(audioData);

		}
	}

	/**
	 * The code is not cleared here or in doUpdate, so every later doUpdate reports it again until
	 * start resets it to ERR_OK.
	 */
	public void handleError(int error) {
		synchronized (this) {
			readError = error; 
		}
	}

	public final void doUpdate(long timeNow) {

		byte[] data = null; 

		synchronized (this) {
			// The sequence check makes repeated polls with no new block do nothing. The block is
			// taken under the lock and processed outside it.
			if (audioData != null && audioSequence > audioProcessed) {
				audioProcessed = audioSequence;
				data = audioData;
			}
		}

		if (data != null) processAudio(data);
		if (readError != AudioReader.Listener.ERR_OK) processError(readError);
	}

	public final void processAudio(byte[] data) {

		// wake the reader thread waiting on this buffer
		synchronized (data) {
			// The reader thread waits on this same array after handing it over, and notify ends
			// that wait before its timeout.
			data.notify(); 
		}

		if (listener != null)
			listener.onVoiceReceived(data);
		else
		{
			Log.d(TAG, "audioTest processAudio - listener == null");
		}
	}

	private final void processError(int error) {
		if (listener != null) 
			listener.onError(error);
	}

	class VoiceSender implements Runnable {
		/**
		 * volatile, so a stop() call from another thread is seen by the loop. Blocks still queued
		 * when the loop ends are not processed.
		 */
		volatile boolean running = true;
		private Queue<byte[]> m_q = new LinkedList<byte[]>();

		public VoiceSender() {
		}

		public void add(byte[] data) {
			synchronized (m_q) {
				m_q.add(data);
			}
		}

		public void stop() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {

				// An empty queue is checked again after 32 ms rather than blocking.
				if (m_q.size() == 0) {
					try {
						Thread.sleep(32);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					continue;
				}

				byte[] b;
				synchronized (m_q) {
					b = m_q.poll();
				}
				// poll returns null on an empty queue, which is handled like the empty check
				// above.
				if (b == null) {
					try {
						Thread.sleep(32);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					continue;
				}

				processAudio(b);
			}

		} 
	}

	public boolean isVoiceDetection() {
		return isVoiceDetection;
	}

}
