/*
 * Wraps one int under the field name value, which defaults to 0.
 */
package com.ValnoZa.comm.data.response;

public class IntValue 
{
	
	
	public int value;

	@Override
	public String toString()
	{
		return "IntValue [value=" + value + "]";
	}

	
	
}
