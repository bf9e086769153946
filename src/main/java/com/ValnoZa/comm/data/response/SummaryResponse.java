/*
 * Top-level summary reply: a status string and a SummaryResponseResult.
 */
package com.ValnoZa.comm.data.response;

public class SummaryResponse 
{
	public String status;
	public SummaryResponseResult result;
}
