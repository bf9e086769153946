package com.calvivan.moodies;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the audio of each saved session in the app's files, under the session's id.
 */
public class MoodiesUtils {
	private static final String TAG = "MoodiesUtils";

	/**
	 * The saved session that the audio being recorded belongs to; -1 when none was saved.
	 */
	public static int id = -1;

	public static void saveToFile(byte[] audio) {
		if (id == -1) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(audioFile(id));
			out.write(audio);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "saveToFile failed", e);
		}
	}

	/**
	 * Returns the session's audio, empty when it has none.
	 */
	public static byte[] readFromFile(int sessionId) {
		File file = audioFile(sessionId);
		byte[] audio = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			while (read < audio.length) {
				read += in.read(audio, read, audio.length - read);
			}
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "readFromFile failed", e);
		}
		return audio;
	}

	private static File audioFile(int sessionId) {
		return new File(ApplicationContextProvider.getContext().getFilesDir(), "session_" + sessionId + ".pcm");
	}
}
