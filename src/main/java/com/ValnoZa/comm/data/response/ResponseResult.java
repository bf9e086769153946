package com.ValnoZa.comm.data.response;

import java.util.ArrayList;

/**
 * The result of a recording's analysis: the segments analysed so far, and on the summary's
 * answer the recording's mood group pair (analysisSummary stays null elsewhere).
 */
public class ResponseResult 
{
	public String duration;
	public String sessionStatus;
	public ArrayList<AnalysisSegment> analysisSegments;
	public AnalysisItems analysisSummary;
	
	@Override
	public String toString() {
		return "ResponseResult [duration=" + duration + ", sessionStatus=" + sessionStatus + ", analysisSegments=" + analysisSegments + ", analysisSummary=" + analysisSummary + "]";
	}

}
