/*
 * Mood result at several groupings, each a Group7 holding a primary and a secondary pair of Id and
 * phrase.
 */
package com.ValnoZa.comm.data.response;

public class AnalysisMood 
{
	public Group7 Group7;
	
	public Group7 Group11;
	
	public Group7 Group21;
	
	public Group7 Composite;

	@Override
	public String toString() {
		return "Analysis [Group7=" + Group7 + ", Group11=" + Group11 + ", Group21=" + Group21 + ", Composite=" + Composite + "]";
	}
	
	/**
	 * An inner, non-static class, so each instance needs an enclosing AnalysisMood; Primary
	 * likewise needs a Group7.
	 */
	public class Group7
	{		
		public Primary Primary;
		public Primary Secondary;
		@Override
		public String toString() {
			return "Analysis [Primary=" + Primary + ", Secondary=" + Secondary + "]";
		}

		public class Primary
		{
			public Integer Id;
			public String Phrase;
			@Override
			public String toString() {
				return "Analysis [Id=" + Id + ", Phrase=" + Phrase + "]";
			}		
		}
	}
}
