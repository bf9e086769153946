/*
 * Wraps one string under the field name value.
 */
package com.ValnoZa.comm.data.response;

public class StringValue 
{
	public String value ;

	@Override
	public String toString() 
	{
		return "StringValue [value=" + value + "]";
	}
}
