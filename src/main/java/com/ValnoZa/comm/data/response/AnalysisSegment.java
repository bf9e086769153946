/*
 * One analysed slice of a recording: its offset, its duration text and the analysis for it.
 */
package com.ValnoZa.comm.data.response;

public class AnalysisSegment
{
	public Analysis analysis;
	public int offset;
	public String duration;
	
	@Override
	public String toString() 
	{
		return "AnalysisSegment [offset=" + offset + ", duration=" + duration + ", analysis=" + analysis + "]";
	}
	
	
}
