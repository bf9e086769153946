/*
 * Callback pair that reports a successful recording start, with its response, or a failed start.
 */
package com.ValnoZa.listener;

import com.ValnoZa.comm.data.response.StartResponse;

public interface StartRecordListener {
	public void onRecordStarted(StartResponse sessionId);
	public void onStartRecordFailed();
}
