/*
 * Static helpers shared across the app. addParamUrl appends the device id, app version, OS version
 * and screen size to a URL, and each value is computed once per process and cached in a static
 * field. The first call therefore needs a Context that can reach the telephony, window and package
 * services. doHttpPostJson posts a JSON body and returns the reply text; decodeUrl undoes URL
 * encoding.
 */
package com.valvorix.zupi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Utils {

	/**
	 * Lazy caches: null or 0 means not loaded yet. Once filled they are never refreshed, so the
	 * screen size stays the first measurement even after rotation.
	 */
	private static String DEVICE_UUID;
	private static String APP_VERSION;
	private static int SCREEN_HEIGHT;
	private static int SCREEN_WIDTH;
	
	/**
	 * URLs already containing "uuid=" come back unchanged, so tagging twice adds nothing. A URL
	 * without '?' gets "?uuid=…", and one like "x?id=5" gets "x?id=5&uuid=…". The values are
	 * appended without URL encoding.
	 */
	public static String addParamUrl(Context mContext, String mUrl){
		if(!mUrl.contains("uuid="))
		{
			if(DEVICE_UUID == null)
	    	{
	    		DEVICE_UUID = getUUID(mContext);
	    	}
			
	    	if(SCREEN_HEIGHT == 0 || SCREEN_WIDTH == 0)
	    	{
	    		loadScreenDimensions(mContext);
	    	}
	    	
	    	if(APP_VERSION == null)
	    	{
	    		APP_VERSION = getAppVersion(mContext);
	    	}
	    	
	    	if(mUrl.contains("?")){
	    		mUrl += "&";
	    	} else {
	    		mUrl += "?";
	    	}
	    	
	    	mUrl += "uuid=" + DEVICE_UUID + "&version=" + APP_VERSION + "&os=android&os_version=" + Build.VERSION.RELEASE + "&width=" + SCREEN_WIDTH + "&height=" + SCREEN_HEIGHT;
		}
		return mUrl;
	}
	
	/**
	 * Tries three sources in turn: the telephony device id, then Build.SERIAL read reflectively
	 * (the catch covers a missing field), then Settings.Secure.ANDROID_ID. The first non-null
	 * value is cached for the process.
	 */
	public static String getUUID(Context activity) {
		if(DEVICE_UUID == null)
    	{
			final TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			DEVICE_UUID = tManager.getDeviceId();
			// check if there is no IMEI (tablets)
	        if ( DEVICE_UUID == null) {
	            try {
	                DEVICE_UUID = Build.class.getField("SERIAL").get(null).toString();
	            } catch (Exception ex) {
	            }
	        }
	        // If there is no serial either
	        if ( DEVICE_UUID == null )
	        	DEVICE_UUID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID); 
    	}
		
		return DEVICE_UUID;
	}
	
	/**
	 * Returns the package's versionName; the literal default survives only if the lookup throws
	 * NameNotFoundException.
	 */
	public static String getAppVersion(Context context){
		String desired_version = "1.0.1.0";
		
		try {
			desired_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return desired_version;
	}
	
	/**
	 * Measures the default display with Display.getWidth/getHeight once both cached values are
	 * still unset. Every call returns a new Point built from the cache.
	 */
	public static Point loadScreenDimensions(Context context){
		if(SCREEN_WIDTH == 0 || SCREEN_HEIGHT == 0)
		{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			
			SCREEN_WIDTH = display.getWidth();
			SCREEN_HEIGHT = display.getHeight();
		}
		return new Point(SCREEN_WIDTH,SCREEN_HEIGHT);
	}
	
	/**
	 * getScreenWidth and getScreenHeight fill both cached values on first use, then return them
	 * without asking the display again.
	 */
	public static int getScreenWidth(Context c){
		if(SCREEN_WIDTH == 0){
			loadScreenDimensions(c);
		}
		return SCREEN_WIDTH;
	}
	
	public static int getScreenHeight(Context c){
		if(SCREEN_HEIGHT == 0){
			loadScreenDimensions(c);
		}
		return SCREEN_HEIGHT;
	}
	
	/**
	 * Sends the JSON as a UTF-8 body with 10-second connect and read timeouts. On HTTP 200 it
	 * returns the reply lines joined without line breaks. Any other status or any exception is
	 * logged and yields null.
	 */
	public static String doHttpPostJson(JSONObject json, String uri) {
		StringBuilder builder = new StringBuilder();
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams myParams = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(myParams, 10000);
		HttpConnectionParams.setSoTimeout(myParams, 10000);
		HttpProtocolParams.setContentCharset(myParams, HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(myParams, HTTP.UTF_8);

		try {
			StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			HttpPost httppost = new HttpPost(uri);
			httppost.setHeader("Content-type", "application/json");
			se.setContentEncoding(HTTP.UTF_8);
			httppost.setEntity(se);
			// Execute HTTP Post Request
			Log.i("Zupi", "httppost: " + httppost.getURI().toString());
			HttpResponse response = httpclient.execute(httppost);
			Log.i("Zupi",
					"resonped error code: "
							+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(),
								"UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				Log.i("Zupi", "responsed string: " + builder.toString());
				return builder.toString();
			}
		} catch (UnsupportedEncodingException e) {
			Log.i("Zupi", "UnsupportedEncodingException: " + e.getMessage());
		} catch (ClientProtocolException e) {
			Log.i("Zupi", "ClientProtocolException: " + e.getMessage());
		} catch (Exception x) {
			Log.i("Zupi", "Exception: " + x.getMessage());
		}
		return null;
	}
	
	/**
	 * The one-argument URLDecoder.decode uses the platform default charset and turns '+' into a
	 * space.
	 */
	public static String decodeUrl(String url){
		return URLDecoder.decode(url);
	}
}
