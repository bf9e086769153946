package com.calvivan.audio;

/**
 * Callbacks from AudioAnalyser, which can arrive on its VoiceSender thread.
 */
public interface AudioAnalyzerListener
{
	/**
	 * notification of an error reading the audio input
	 */
   public abstract void onError(int rc);

	/**
	 * notification that a block of audio was received
	 */
   abstract void onVoiceReceived(byte[] voiceData);
}
