/*
 * One scored dimension: a value, a group label and a Summary, marked Serializable for Java object
 * serialization.
 */
package com.ValnoZa.comm.data.response;

import java.io.Serializable;

public class AnalysisTemper implements Serializable
{
	public String Value;
	public String Group;
	public Summary Summary;
	
	@Override
	public String toString() {
		return "Analysis [Value=" + Value + ", Group=" + Group + ", Summary=" + Summary + "]";
	}
	
	
}
