/*
 * Holds one position fix: its source plus latitude, longitude and altitude.
 */
package com.ValnoZa.comm.data.request;

public class BVLocation 
{
	
	public String source;
	public double  Lat;
	public double  Long;
	public double  Alt;
	
	public BVLocation()
	{
	}
}
