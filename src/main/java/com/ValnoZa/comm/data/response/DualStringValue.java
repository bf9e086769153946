/*
 * A pair of strings, primary and secondary, with a readable toString.
 */
package com.ValnoZa.comm.data.response;

public class DualStringValue 
{
	public String Primary;
	public String Secondary;
	@Override
	public String toString() {
		return "DualStringValue [Primary=" + Primary + ", Secondary=" + Secondary + "]";
	}
	
}
