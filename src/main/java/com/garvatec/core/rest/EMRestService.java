/*
 * Runs one REST call per Intent on the IntentService worker thread. It reads METHOD, a flat JSON
 * string of PARAMS and an optional RECEIVER from the Intent. It adds the stored username, a
 * timestamp and the app version code, encrypts the encoded parameters, and POSTs them as iv and q
 * to the configured base URL. Progress and outcome go back through the receiver as STATUS_RUNNING,
 * then STATUS_SUCCESS with the response body or STATUS_FAIL with an error text, under the RESULT
 * key alongside METHOD.
 */
package com.garvatec.core.rest;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.crypto.EMCrypt;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.util.EMMasterUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class EMRestService extends IntentService
{
	/**
	 * Android creates services through a no-argument constructor, which supplies the worker thread
	 * name.
	 */
	public EMRestService() 
	{
		super("GARVATEC REST SERVICE");
	}

	public EMRestService(String name)
	{
		super(name);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		ResultReceiver rec = intent.getParcelableExtra("RECEIVER");
		Bundle bundle = new Bundle();
		
		//check base url
		
		String baseUrl = EMMasterUtil.getStringValue(this, "CONFIG_BASE_URL");

		// With no base URL configured the call fails at once, before any parameter is built or any
		// RUNNING status is sent.
		if(baseUrl.isEmpty()){
			bundle.putString("METHOD", intent.getStringExtra("METHOD"));
			bundle.putString("RESULT", "base url is empty");
			if (rec != null)
				rec.send(EMCoreConstant.STATUS_FAIL, bundle);
			return;
		}


		try 
		{
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			
			// Add username
			String userName = EMMasterUtil.getStringValue(this, "CONFIG_USERNAME");
			params.add(new BasicNameValuePair("username", userName));
			
			// Add params
			// - add given values
			String varsString = intent.getStringExtra("PARAMS");
			
			// - get method
			String method = intent.getStringExtra("METHOD");
			// METHOD is put in the bundle only here, so a failure on the username step above
			// reports FAIL without it.
			bundle.putString("METHOD", method);
			 
			JSONObject json = new JSONObject(varsString);
			Iterator<String> iter = json.keys();
			while(iter.hasNext()){
				String key = iter.next();
				// Every PARAMS value must be a JSON string. A number or boolean fails the cast,
				// and the general catch below turns that into STATUS_FAIL.
				params.add(new BasicNameValuePair(key,(String)json.get(key)));
			}
			
			// - add ts
			long ts = System.currentTimeMillis();
			params.add(new BasicNameValuePair("ts", Long.toString(ts)));
			
			// - get version code and add version code
			String version_code = EMMasterUtil.getAppVersionCode(this);
			params.add(new BasicNameValuePair("version_code", version_code));
			
			// - num apps
			if (method.equals("register"))
				params.add(new BasicNameValuePair("num_apps", Integer.toString(EMMasterUtil.getNumApps(this)))); 
			
			// encrypt
			String[] encryptedParams = EMCrypt.encrypt(parameterEncoder(params));
			// The plaintext list is replaced, so the POST body carries only the two encrypted
			// fields: the first array element as iv and the second as q.
			params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("iv", encryptedParams[0]));
			params.add(new BasicNameValuePair("q", encryptedParams[1]));
			
			// RUNNING is sent only after encryption succeeds and just before the network call, so
			// a receiver never sees it for a request that failed while being built.
			if (rec != null)
				rec.send(EMCoreConstant.STATUS_RUNNING, bundle);
			
			HttpPost httpost = new HttpPost(baseUrl);
			httpost.setEntity(new UrlEncodedFormEntity(params));
			
			// set timeout
			HttpParams httpParameters = new BasicHttpParams();
			// The same constant limits connecting, waiting for socket data and waiting for a
			// pooled connection.
			HttpConnectionParams.setConnectionTimeout(httpParameters, EMCoreConstant.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, EMCoreConstant.CONNECTION_TIMEOUT);
			ConnManagerParams.setTimeout(httpParameters, EMCoreConstant.CONNECTION_TIMEOUT);
			
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			
			HttpResponse response = httpClient.execute(httpost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			
			// if invalid http status code, throw error
			if(statusCode != 200) throw new EMException(""+statusCode+":"+statusLine.getReasonPhrase());
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.getEntity().writeTo(out);
			out.close();
			// The body is decoded with the platform default charset.
			String responseString = out.toString();
			
			bundle.putString("RESULT", responseString);
			if (rec != null)
				rec.send(EMCoreConstant.STATUS_SUCCESS, bundle);
		} 
		catch (EMException e) // invalid http error
		{
			bundle.putString("RESULT", e.getMessage());
			if (rec != null)
				rec.send(EMCoreConstant.STATUS_FAIL, bundle);
		} 
		catch (ClientProtocolException e) 
		{
			bundle.putString("RESULT", e.getMessage());
			if (rec != null)
				rec.send(EMCoreConstant.STATUS_FAIL, bundle);
		} 
		catch (IOException e) 
		{
			bundle.putString("RESULT", e.getMessage());
			if (rec != null)
				rec.send(EMCoreConstant.STATUS_FAIL, bundle);
		} 
		catch (Exception e)
		{
			// Each failure path sends the exception's message, which may be null, as RESULT with
			// STATUS_FAIL.
			bundle.putString("RESULT", e.getMessage());
			if (rec != null)
				rec.send(EMCoreConstant.STATUS_FAIL, bundle);
		}
	}

	/**
	 * Joins the pairs as name=value with "&" between them, each value URL-encoded in UTF-8 so that
	 * an "&" or "=" inside it stays in the value. For example, username=a and
	 * common_operator_name=AT&T give "username=a&common_operator_name=AT%26T".
	 */
	private String parameterEncoder(List<NameValuePair> params)
			throws UnsupportedEncodingException
	{
		String PARAMETER_SEPARATOR = "&";
		String KEY_VALUE_SEPARATOR = "=";
		
		StringBuilder result = new StringBuilder();
	    
	    for (NameValuePair param : params) 
	    {
	        if (result.length() != 0) 
	        {
	            result.append(PARAMETER_SEPARATOR);
	        }
	        // Names are appended unencoded, so a name containing "&" or "=" would split the pair.
	        // URLEncoder also turns a space in a value into "+".
	        result.append(param.getName());
	        result.append(KEY_VALUE_SEPARATOR);
	        result.append(URLEncoder.encode(param.getValue(), "UTF-8"));
	    }
	    return result.toString();
	}

}
