/*
 * Wraps one DualStringValue under the field name value.
 */
package com.ValnoZa.comm.data.response;

public class DualValue 
{
	public DualStringValue value;

	@Override
	public String toString() {
		return "DualValue [value=" + value + "]";
	}
	
	
	
}
