/*
 * Top-level reply to a recording analysis query: a status string and a ResponseResult.
 */
package com.ValnoZa.comm.data.response;

public class GetRecordingAnalysisResponse 
{
	public String status;
	public ResponseResult result;
	
	@Override
	public String toString() {
		return "GetRecordingAnalysisResponse [status=" + status + ", result=" + result
				+ " ]";
	}

}
