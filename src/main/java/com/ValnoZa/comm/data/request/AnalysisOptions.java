/*
 * Carries two on/off flags that pick which extra analysis output to request.
 */
package com.ValnoZa.comm.data.request;

public class AnalysisOptions
{
	 public boolean base_emotions_summary;
	 public boolean phrases;
}
