/*
 * Reply to a start request: a status and a recording id.
 */
package com.ValnoZa.comm.data.response;

public class StartResponse
{
	public String status; 
	public String recordingId;
	
	@Override
	public String toString()
	{
		return "StartResponse [status=" + status + ", recordingId="
				+ recordingId + "]";
	}
	
	
}
