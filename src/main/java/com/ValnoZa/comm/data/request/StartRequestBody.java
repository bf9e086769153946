/*
 * Request body for starting an analysis: the requested analysis type names, the audio format and
 * the person metadata, each with a plain getter and setter.
 */
package com.ValnoZa.comm.data.request;

public class StartRequestBody {
	
	
	
	public String[] requiredAnalysisTypes; 
	
	 
	
	 
	public DataFormat dataFormat; 
	
	
	public  PersonInfo metadata; //person info
	
	
	/**
	 * Pre-builds format and metadata so callers can fill their fields at once; the type list stays
	 * null until set.
	 */
	public StartRequestBody()
	{
		
		dataFormat = new DataFormat();
		metadata = new PersonInfo();
		
	}

	public DataFormat getDataFormat() 
	{
		return dataFormat;
	}

	public void setDataFormat(DataFormat data_format) 
	{
		this.dataFormat = data_format;
	}

	public PersonInfo getRecorderInfo() 
	{
		return metadata;
	}

	public void setRecorderInfo(PersonInfo recorder_info) 
	{
		this.metadata = recorder_info;
	}

	public String[] getRequiredAnalysisTypes()
	{
		return requiredAnalysisTypes;
	}

	public void setRequiredAnalysisTypes(String[] requiredAnalysisTypes) 
	{
		this.requiredAnalysisTypes = requiredAnalysisTypes;
	}
	
}
