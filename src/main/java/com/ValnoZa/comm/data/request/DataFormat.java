/*
 * Describes the audio being sent as a type string, sample size, sample rate and channel count,
 * with a nested enum listing two format names.
 */
package com.ValnoZa.comm.data.request;

public class DataFormat
{	
  public String type;
  public int bits_per_sample;
  public int sample_rate;
  public int channels;
  
  public enum AudioDataFormat
  {
	  PCM,
	  WAV;
  }
}
