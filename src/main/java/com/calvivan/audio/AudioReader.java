/*
 * Captures 16-bit PCM from an AudioRecord on its own audio-priority thread and delivers it in
 * fixed-size blocks. startReader configures the recorder and two block buffers, then starts
 * readerRun. readerRun fills one buffer over as many reads as needed and passes each read's
 * samples to the callback. Each full block goes to the Listener and is appended to an in-memory
 * stream, then the buffers swap and the thread waits up to one block period. stopReader clears
 * running, joins the thread, then releases the recorder, and on exit the thread calls
 * callback.Finished and saves the recorded bytes.
 */
package com.calvivan.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Process;
import android.util.Log;

import com.calvivan.moodies.MoodiesUtils;
import com.calvivan.moodies.activities.AudioReaderCallback;

import java.io.ByteArrayOutputStream;

public class AudioReader {

	private static final String TAG = "Audio reader";

	private int audioSource;
	private int channelConfig;
	private AudioRecord audioInput;
	AudioReaderCallback callback;
	/**
	 * Two block buffers are used alternately, so one can be refilled while the other is handed on.
	 */
	private byte[][] inputBuffer = null;
	private int inputBufferWhich = 0;
	/**
	 * Byte offset in the current buffer where the next read writes. It returns to 0 when a block
	 * fills.
	 */
	private int inputBufferIndex = 0;
	private int inputBlockSize = 0;
	private long sleepTime = 0;
    public ByteArrayOutputStream bos;

	private Listener inputListener = null;
	private volatile boolean running = false;
	private Thread readerThread = null;
	
	public AudioReader(int audio_source, int channelconfig) {
		audioSource = audio_source;
		channelConfig = channelconfig;
	}

	public void startReader(
			int sampleRate, 
			int blockSize,
		AudioReaderCallback callback,
			Listener listener) {

		Log.i(TAG, "Reader: Start Thread");

		synchronized (this) {

			// Collects every full block for the whole session and is written to file when
			// readerRun ends.
			bos=new ByteArrayOutputStream();
			// allocate AudioRecord

			int BUFFER_SIZE = 
					AudioRecord.getMinBufferSize(
							sampleRate, 
							channelConfig,
							AudioFormat.ENCODING_PCM_16BIT) * 2;

			audioInput = new AudioRecord(
					audioSource, 
					sampleRate, 
					channelConfig, 
					AudioFormat.ENCODING_PCM_16BIT, 
					BUFFER_SIZE);
			this.callback=callback;
			// blockSize counts samples, and each 16-bit sample takes two bytes.
			inputBlockSize = blockSize * 2;
			// One block's duration in ms: at 8000 Hz and 512 samples, 1000 / 15.625 = 64 ms. It
			// bounds how long the thread waits after each block.
			sleepTime = (long) (1000.0f / (sampleRate / (float) blockSize));
			inputBuffer = new byte[2][inputBlockSize];
			inputBufferWhich = 0;
			inputBufferIndex = 0;

			inputListener = listener;
			// Set before the thread starts, so readerRun's loop sees it as true.
			running = true;
			readerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
					readerRun();
				}
			}, "Audio Reader");
			readerThread.start();

		}
	}


    /**
     * The AudioRecord built here replaces audioInput and is never started. It exists only to read
     * its state, and is released once that is read.
     */
    public boolean  isSuccessInitialize(int sampleRate) {
        // Uses the same buffer-size rule as startReader, so the probe matches what startReader
        // would build.
        int BUFFER_SIZE =
                AudioRecord.getMinBufferSize(
                        sampleRate,
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT) * 2;
        audioInput = new AudioRecord(
                audioSource,
                sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                BUFFER_SIZE);
		boolean isSuccessfull =  audioInput.getState()== AudioRecord.STATE_INITIALIZED;
		audioInput.release();
		return isSuccessfull;

    }

	public void stopReader() {

		Log.i(TAG, "Reader: Signal Stop");

		synchronized (this) {
			running = false;
		}

		try {
			// The join comes before release because the reader thread uses audioInput until it
			// returns, including the stop in its finally block. An interrupted join is ignored,
			// and release still runs.
			if (readerThread != null) readerThread.join();
		} catch (InterruptedException e) {}

		readerThread = null;

		synchronized (this) {
			if (audioInput != null) {
				audioInput.release();
				audioInput = null;
                Log.d(TAG, "audioInput released");
			}
		}

		Log.i(TAG, "Reader: Thread Stopped");

	}

	private void readerRun() {
		// Allows up to 200 ms, checked every 50 ms, for the recorder to reach STATE_INITIALIZED.
		int wait = 200;
		try {
			while (wait > 0 
					&& audioInput != null
					&& audioInput.getState() != AudioRecord.STATE_INITIALIZED) {
				Thread.sleep(50);
				wait -= 50;
			}

		} catch (InterruptedException e) {
		}

		if (audioInput.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "Audio reader failed to initialize");
			readError(Listener.ERR_INIT_FAILED);
			running = false;
			return;
		}

		try {
			Log.i(TAG, "Reader: Start Recording");

			audioInput.startRecording();
			while (running) {

				long stime = System.currentTimeMillis();

				if (!running) break;

				int bytesToRead = inputBlockSize;
				// Reads never cross a block boundary. After a short read of 300 bytes into a
				// 1024-byte block, the next read asks for 724.
				int bytesRemaining = inputBlockSize-inputBufferIndex;
				if (bytesToRead > bytesRemaining) bytesToRead = bytesRemaining;

				byte[] buffer = inputBuffer[inputBufferWhich];
				synchronized (buffer) {

					int nread = audioInput.read(
							buffer,
							inputBufferIndex, 
							bytesToRead);

						Log.e("audio", "nread : "+nread);

					// A zero read skips the index update, so the next pass reads into the same
					// position. A negative read is an error, reported below.
					if (nread == 0) continue;

					// little-endian 16-bit PCM to samples, from where this read wrote them
					short[] sBuffer = new short[Math.max(nread, 0)/2];
					// For example, the bytes 0x34, 0x12 give the sample 0x1234.
					for(int i = 0; i < sBuffer.length; ++i)
						sBuffer[i] = (short) (
								(buffer[inputBufferIndex+2*i+1] << 8) |
								(buffer[inputBufferIndex+2*i] & 0xFF));
					// Each read's samples go to the callback at once, whether or not the block is
					// full.
					if(callback!=null && nread > 0){

						callback.Update(sBuffer);
					}
					if (!running) break;
				if (nread >= 0) {

						int ib = inputBufferIndex + nread; 
						// The buffers swap first, so the next read goes into the other buffer
						// while this one is handed to the listener.
						if (ib >= inputBlockSize) {
                            inputBufferWhich = (inputBufferWhich + 1) % 2;
                            inputBufferIndex = 0;
							readDone(buffer,ib);
                            try {
                                bos.write(buffer,0,ib);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
							long etime = System.currentTimeMillis() ;

						// Waits for what is left of the block period, at least 5 ms. With 64 ms
						// per block and 10 ms spent, it waits 54 ms. After 62 ms spent, it still
						// waits 5.
						long delayTime = sleepTime - (etime-stime);
						if ( delayTime < 5 ) delayTime = 5;

						// wait until the block has been processed
						try {
							// wait releases this buffer's lock, and processAudio's notify on the
							// same array ends the wait early.
							buffer.wait(delayTime);
						} catch (InterruptedException e) {
						}
							} else {
							// A partial block keeps filling the same buffer on the next pass.
							inputBufferIndex = ib; 
							}

					} else {
						Log.e(TAG, "Audio read failed: error " + nread);
						readError(Listener.ERR_READ_FAILED);
						// Ends the loop, and the finished callback and file save below still run.
						running = false;
					}

				}

			}

			// Reached whenever the loop ends without an exception, including after a read error.
			if(callback != null) {
				callback.Finished();
				callback = null;
			}
            MoodiesUtils.saveToFile(bos.toByteArray());

        } finally {
			Log.i(TAG, "Reader: Stop Recording");
			// Runs even if a callback throws, so recording is not left on. stopReader releases the
			// recorder afterwards.
			if (audioInput.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) audioInput.stop();
		}

	}

	private void readDone(byte[] buffer, int readSize) {
		// inputListener is set by startReader, so both forwards require startReader to have run.
		inputListener.onReadComplete(buffer, readSize);
	}

	private void readError(int rc) {
		inputListener.onReadError(rc);
	}

	/* Listener class
	 * --------------
	 */
	public static abstract class Listener {
		/**
		 * AudioAnalyser compares its stored error to ERR_OK to decide whether to report one.
		 */
		public static final int ERR_OK = 0;
		public static final int ERR_INIT_FAILED = 1;
		public static final int ERR_READ_FAILED = 2;
		public abstract void onReadComplete(byte[] buffer, int nreadBytes);	
		public abstract void onReadError(int rc);
	}

}
