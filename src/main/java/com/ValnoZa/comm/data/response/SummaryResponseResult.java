/*
 * Summary for one recording: its id, an integer duration and the summary values.
 */
package com.ValnoZa.comm.data.response;

public class SummaryResponseResult 
{
	public String recording_id;
	public int duration;
	public Summary summaryItems ;
}
