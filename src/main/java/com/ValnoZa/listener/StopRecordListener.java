/*
 * Callback pair that reports whether stopping a recording succeeded or failed, passing no data.
 */
package com.ValnoZa.listener;

public interface StopRecordListener {
	
	public void onRecordStopped();
	public void onStopRecordFailed();

}
