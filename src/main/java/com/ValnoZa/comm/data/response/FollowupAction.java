/*
 * Four string fields for follow-up steps; toString prints all of them except summary.
 */
package com.ValnoZa.comm.data.response;

public class FollowupAction 
{
	public String analysis;
	public String upStream;
	public String summary;
	public String vote;
	
	
	@Override
	public String toString() 
	{
		return "FollowupAction [analysis=" + analysis + ", upStream=" + upStream + ", vote=" + vote + "]";
	}
	
}
