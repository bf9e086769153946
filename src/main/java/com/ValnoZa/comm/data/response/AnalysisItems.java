/*
 * Wraps one mood-group summary that holds a primary and a secondary value.
 */
package com.ValnoZa.comm.data.response;

public class AnalysisItems 
{
	
	public DualValue MoodGroupSummary ;
	
}
