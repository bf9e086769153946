package com.ValnoZa.comm.requests;

import android.util.Log;

import com.ValnoZa.session.wrapper.Session;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Holds the token that authorises requests to the analysis service at Session.getBASE_URL().
 * Asking for it goes over the network, so never call getInstance on the main thread.
 */
public class GetToken
{
	private static final String TAG = "GetToken";
	// Placeholders for the app's key at the analysis service.
	public static final String API_KEY = "YOUR_API_KEY";
	public static final String PRODUCT_ID = "moodies";

	private static GetToken instance = null;

	/**
	 * The Authorization header; null while no token could be had.
	 */
	public Header access_token;
	// A token is good only at the server that issued it.
	private String issuer;

	/**
	 * The app's own ApplicationInfo.
	 */
	public static ApplicationInfo getApplicationInfo()
	{
		ApplicationInfo info = new ApplicationInfo();
		info.productId = PRODUCT_ID;
		info.apiKey = API_KEY;
		return info;
	}

	public static GetToken getInstance()
	{
		return getInstance(getApplicationInfo());
	}

	/**
	 * Asks the server for a token, with the given application's key, when there is none yet for
	 * the current BASE_URL.
	 */
	public static synchronized GetToken getInstance(ApplicationInfo info)
	{
		if (instance == null)
			instance = new GetToken();
		String server = Session.getBASE_URL();
		if (instance.access_token == null || !server.equals(instance.issuer))
			instance.request(server, info);
		return instance;
	}

	private void request(String server, ApplicationInfo info)
	{
		access_token = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(server + "/token");
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("productId", info.productId));
			nameValuePairs.add(new BasicNameValuePair("apiKey", info.apiKey));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			String resp_str = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() == 200)
			{
				String token = JsonParser.parseString(resp_str).getAsJsonObject().get("access_token").getAsString();
				access_token = new BasicHeader("Authorization", "Bearer " + token);
				issuer = server;
			}
			else
				Log.e(TAG, "token refused: " + response.getStatusLine());
		} catch (IOException e)
		{
			Log.e(TAG, "token request failed: " + e);
		} finally
		{
			httpclient.getConnectionManager().shutdown();
		}
	}
}
