/*
 * Session duration and status with a summary; toString prints only the first two fields.
 */
package com.ValnoZa.comm.data.response;

public class AnalysisResult 
{
	public String duration;
	public String sessionStatus;
	public AnalysisSummary analysisSummary;
	
	@Override
	public String toString() {
		return "FollowupAction [duration=" + duration + ", sessionStatus=" + sessionStatus + "]";
	}

}
