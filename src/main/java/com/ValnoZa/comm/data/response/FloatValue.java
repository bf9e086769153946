/*
 * Wraps one float under the field name value, which defaults to 0.
 */
package com.ValnoZa.comm.data.response;

public class FloatValue 
{	
	public float value; 
	
	@Override
	public String toString()
	{
		return "FloatValue [value=" + value + "]";
	}
	
	
	
}
