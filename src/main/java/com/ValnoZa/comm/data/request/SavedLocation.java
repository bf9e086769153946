/*
 * Shared single instance holding account, carrier and user details plus a last known location;
 * SaveLocation merges a new fix into that location field by field, with l required to be non-null.
 */
package com.ValnoZa.comm.data.request;

import java.util.List;

public class SavedLocation
{
	
	/**
	 * volatile so the double-checked lazy creation in getInstance hands other threads a fully
	 * built object.
	 */
	private static volatile SavedLocation instance=null;
	
	public List<String> accounts;
	public String PhoneCarier;
	public String SimOperator;
	public String phoneNum;
	public String googleUser;
	
	public String UserName;
	public BVLocation bvLocation;
	
	public static SavedLocation getInstance()
	{
	  if (instance==null) 
	  {
	     synchronized (SavedLocation.class) 
	     {
	        if (instance==null) 
	        {
	           instance = new SavedLocation();
	        }
	     }   
	  }
	  return instance;
	}
	
	public void SaveLocation(BVLocation l)
	{
		if(bvLocation==null)
			bvLocation = new BVLocation();
		
		if(l.source!=null)
			bvLocation.source = l.source;
		// A zero coordinate counts as absent and never overwrites: merging Lat 0, Long 5 into Lat
		// 3, Long 1 gives Lat 3, Long 5.
		if(l.Lat!=0)
			bvLocation.Lat = l.Lat;
		if(l.Alt!=0)
			bvLocation.Alt = l.Alt;
		if(l.Long!=0)
			bvLocation.Long = l.Long;
	}
	
}
