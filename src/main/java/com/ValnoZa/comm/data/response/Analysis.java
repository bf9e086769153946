/*
 * Analysis result for one segment: several scored dimensions that share the AnalysisTemper shape,
 * plus a mood breakdown.
 */
package com.ValnoZa.comm.data.response;

public class Analysis 
{
	public AnalysisTemper Temper;
	public AnalysisTemper Valence;
	public AnalysisTemper Arousal;
	public AnalysisTemper Gender;
	
	public AnalysisTemper AudioQuality;
	
	public AnalysisTemper Composure;
	
	public AnalysisMood Mood;
	
	
	
	/**
	 * Each nested value prints through its own toString, and a missing one prints as null.
	 */
	@Override
	public String toString() {
		return "Analysis [Temper=" + Temper + ", Valence=" + Valence + ", Arousal=" + Arousal + ", Gender=" + Gender + ", AudioQuality=" + AudioQuality + ", Composure=" + Composure + ", Mood=" + Mood + "]";
	}
	
}
