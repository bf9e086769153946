/*
 * Mean, mode and mode percentage, all kept as strings, with a readable toString.
 */
package com.ValnoZa.comm.data.response;

public class AnalysisSummary
{
	public String Mean;
	public String Mode;
	public String ModePercent;
	
	@Override
	public String toString() 
	{
		return "Analysis [Mean=" + Mean + ", Mode=" + Mode + ", ModePercent=" + ModePercent + "]";
	}
	
}
