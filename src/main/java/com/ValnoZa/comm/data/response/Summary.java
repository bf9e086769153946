/*
 * Mean, mode and mode percentage as strings, Serializable so that an AnalysisTemper holding it can
 * be serialized as well.
 */
package com.ValnoZa.comm.data.response;

import java.io.Serializable;

public class Summary implements Serializable
{
	public String Mean;
	public String Mode;
	public String ModePercent;
	@Override
	public String toString() {
		return "Analysis [Mean=" + Mean + ", Mode=" + Mode + ", ModePercent="
				+ ModePercent + "]";
	}
	
}
