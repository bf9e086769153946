/*
 * Callback pair that delivers each received analysis sample response, or signals that a response
 * failed.
 */
package com.ValnoZa.listener;

import com.ValnoZa.comm.data.response.GetRecordingAnalysisResponse;

public interface UpdateListListener {
	public void onAnalysisSampleReceived(GetRecordingAnalysisResponse sessionId);
	public void respondFailed();
}
