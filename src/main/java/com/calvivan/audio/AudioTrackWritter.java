/*
 * Plays 16-bit mono PCM through a single lazily created AudioTrack on the voice-call stream, at
 * AudioAnalyser's 8000 Hz rate. The track is started in the constructor, so each write streams
 * samples straight out. Byte input is first turned into samples, high byte first.
 */
package com.calvivan.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioTrackWritter {

    private static AudioTrackWritter instance;
    private AudioTrack audioTrack;

    private AudioTrackWritter(int sampleRate) {
        int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                minSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    /**
     * The first call builds and starts the track, and later calls return that same instance.
     */
    public static AudioTrackWritter getInstance() {
        if (instance == null)
            instance = new AudioTrackWritter(AudioAnalyser.SAMPLE_RATE_IN_HZ);
        return instance;
    }

    public void write(short[] audioData) {
        int offset = 0;
        while (offset < audioData.length) {
            // In stream mode, write may accept fewer samples than asked, so the loop resubmits the
            // rest from the new offset.
            int written = audioTrack.write(audioData, offset, audioData.length - offset);
            // an error code, or a track that takes nothing, ends the write
            if (written <= 0) break;
            offset += written;
        }
    }

    public void write(byte[] audioData) {
        int offset = 0;
        // offset counts samples, not bytes, so a 1000-byte array is 500 samples.
        while (offset < (audioData.length / 2)) {
            short[] tempshorts = convertToShortArray(audioData);
            int written = audioTrack.write(tempshorts, offset, audioData.length / 2 - offset);
            if (written <= 0) break;
            offset += written;
        }
    }

    /**
     * Reads each byte pair high byte first. The second byte is added unsigned, so 0x01, 0xFF gives
     * 256 + 255 = 511. A trailing odd byte is ignored.
     */
    private short[] convertToShortArray(byte[] readBuffer) {
        int short_index, byte_index;
        int iterations = readBuffer.length;

        short_index = byte_index = 0;
        short[] buffer = new short[readBuffer.length / 2];
        for (; short_index != iterations / 2; ) {
            byte b0 = readBuffer[byte_index];
            byte b1 = readBuffer[byte_index + 1];
            buffer[short_index] = (short) ((b0 * 256) + (b1 & 0xFF));
            ++short_index;
            byte_index += 2;
        }
        return buffer;
    }
}
