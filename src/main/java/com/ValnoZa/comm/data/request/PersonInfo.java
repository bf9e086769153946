/*
 * Groups user, device and contact details sent as request metadata. Every field other than the two
 * private ones is public and set directly by callers; nothing here fills them in.
 */
package com.ValnoZa.comm.data.request;

import java.util.Locale;

public class PersonInfo {

	public BVLocation coordinates;
	
	/**
	 * Private, with fixed initial values and no accessors in this class, so other code can neither
	 * read nor change them directly.
	 */
	private String deviceType = "Mooodies Android api 3";
	private String clientversion = "Moodies 3.0.0 api 3 alfa";
	
	public String clientId;
	public String custom_service_id;
	public String[] clientinf;
	
	public String deviceId;

	public String phone; 
	
	
	
	public String name;
	public String email;
	public String sdk;
	public String facebook_id;
	public String twitter_id;
	public String device_info;	
	
	public String SimOperator;
	public String PhoneCarier;
	public String phoneNum;
	public String googleUser;
	public String dispLang;
	public Locale local;
	public String language;
    public String country;
    public String gender;
	public int os_api_level;
	
	
}
