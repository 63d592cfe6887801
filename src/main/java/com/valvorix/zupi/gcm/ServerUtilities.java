package com.valvorix.zupi.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.valvorix.zupi.Constant;
import com.valvorix.zupi.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Talks to the app's server about the device's GCM registration.
 */
public final class ServerUtilities {

	public static void register(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(Constant.GCM_PARAM_REGISTER_UUID, Utils.getUUID(context)));
		params.add(new BasicNameValuePair(Constant.GCM_PARAM_REGISTER_TYPE, Constant.GCM_PARAM_VALUE_REGISTER_TYPE));
		params.add(new BasicNameValuePair(Constant.GCM_PARAM_REGISTER_TOKEN, regId));
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constant.GCM_REGISTER_URL);
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse respone = httpclient.execute(httppost);
			Log.i("Zupi", "register token: " + respone.getStatusLine().getStatusCode());
			if (respone.getStatusLine().getStatusCode() == 200) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		} catch (Exception ex) {
			Log.i("Zupi", "register token exception: " + ex.getMessage());
		}
	}

	public static void unregister(Context context, String regId) {
		GCMRegistrar.setRegisteredOnServer(context, false);
	}
}
