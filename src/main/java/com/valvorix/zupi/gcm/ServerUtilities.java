/*
 * Sends this device's UUID, a fixed register type and its GCM token to the server as JSON, and
 * marks the registration done only when the server accepted it. unregister just clears that mark
 * without sending any request.
 */
package com.valvorix.zupi.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.valvorix.zupi.Constant;
import com.valvorix.zupi.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the app's server about the device's GCM registration.
 */
public final class ServerUtilities {

	public static void register(Context context, String regId) {
		try {
			JSONObject json = new JSONObject();
			json.put(Constant.GCM_PARAM_REGISTER_UUID, Utils.getUUID(context));
			json.put(Constant.GCM_PARAM_REGISTER_TYPE, Constant.GCM_PARAM_VALUE_REGISTER_TYPE);
			json.put(Constant.GCM_PARAM_REGISTER_TOKEN, regId);
			// doHttpPostJson answers null unless the server said 200.
			if (Utils.doHttpPostJson(json, Constant.GCM_REGISTER_URL) != null) {
				// Only a non-null answer sets the flag, so after a failed post GCMRegister finds
				// the device unregistered on the server and sends it again on its next run.
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		} catch (JSONException ex) {
			// A JSON failure is only logged, and the server flag stays unset.
			Log.i("Zupi", "register token exception: " + ex.getMessage());
		}
	}

	public static void unregister(Context context, String regId) {
		GCMRegistrar.setRegisteredOnServer(context, false);
	}
}
