/*
 * Callback contract that hands a recording analysis response to its implementer as a summary.
 */
package com.ValnoZa.listener;

import com.ValnoZa.comm.data.response.GetRecordingAnalysisResponse;

public interface RecordSummaryListener {
	public void onRecordSummary(GetRecordingAnalysisResponse respond);
}
