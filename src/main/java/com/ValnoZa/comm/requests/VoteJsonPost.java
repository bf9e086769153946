/*
 * Sends a vote as a URL-encoded form POST, with a header taken from the GetToken singleton. Post
 * builds a new client for each call, sends the form, logs the sent body and the reply, and shuts
 * the client down. VerbalScoreEnum maps each vote choice to the number sent as voteScore.
 */
package com.ValnoZa.comm.requests;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class VoteJsonPost
{
  /**
   * YES sends 3, NO sends 1 and UNDEFINED sends -1; each constant passes its own value, so the
   * field's initial -1 is always replaced by the constructor.
   */
  public enum VerbalScoreEnum { 
  	VERBAL_SCORE_YES(3), 
  	VERBAL_SCORE_NO(1), 
  	VERBAL_SCORE_UNDEFINED(-1);
      private int verbalScore = -1; 
      VerbalScoreEnum(int aInt) {verbalScore = aInt;}
      public int getVerbalScore(){return verbalScore;}; 
  } 
  
  /**
   * Blocks the calling thread until the reply arrives. Protocol and I/O failures are logged and end
   * the call with nothing returned or thrown. The client is shut down either way.
   */
  public static void Post(String url, VerbalScoreEnum voteScore, String subject, long offset, String verbalVote, int duration)
  {
    // Create a new HttpClient and Post Header
    DefaultHttpClient httpclient = new DefaultHttpClient();
    GetToken gt = GetToken.getInstance();
    HttpPost httppost = new HttpPost(url);
    httppost.addHeader(gt.access_token);
    try
    {
      // Add the data to the call
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
      // The field order is fixed, so VERBAL_SCORE_NO with subject s, offset 1500, vote no and
      // duration 4 encodes in UTF-8 as voteScore=1&subject=s&offset=1500&verbalVote=no&duration=4.
      nameValuePairs.add(new BasicNameValuePair("voteScore", Integer.toString(voteScore.getVerbalScore())));
      nameValuePairs.add(new BasicNameValuePair("subject", subject));
      nameValuePairs.add(new BasicNameValuePair("offset", Long.toString(offset)));
      nameValuePairs.add(new BasicNameValuePair("verbalVote", verbalVote));
      nameValuePairs.add(new BasicNameValuePair("duration", Integer.toString(duration)));
      httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
      
      // Execute HTTP Post Request
      
      HttpResponse response = httpclient.execute(httppost);
      String resp_str;
      Log.e("VoteJsonPost", "send" + url);
      // Reads back the request's own form body, so the log shows exactly what was sent.
      HttpEntity resEntityGet = httppost.getEntity();
      if (resEntityGet != null)
      {  
    	  resp_str = EntityUtils.toString(resEntityGet);
          Log.e("VoteJsonPost", "send" + resp_str);
      }
      
      // EntityUtils.toString consumes the reply body; the text is only logged and is never
      // returned.
      resEntityGet = response.getEntity();
      if (resEntityGet != null)
      {  
    	  resp_str = EntityUtils.toString(resEntityGet);
          Log.e("VoteJsonPost", "response" + resp_str);
      }
    } catch (ClientProtocolException e)
    {
      Log.e("VoteJsonPost", "post failed", e);
    } catch (IOException e)
    {
      Log.e("VoteJsonPost", "post failed", e);
    } finally
    {
      // Runs on success and on failure alike, closing the connections of this call's own client,
      // so nothing is reused across calls.
      httpclient.getConnectionManager().shutdown();
    }
  }
  
  
}
