/*
 * Starts the device's two-step push registration. With no id yet, it asks GCM for one, and the id
 * arrives later by broadcast. With an id that is not yet marked on the server, it sends that id
 * there.
 */
package com.valvorix.zupi.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.valvorix.zupi.Constant;

/**
 * Registers the device with GCM, and its registration id with the app's server.
 */
public class GCMRegister {
	private final Context mContext;

	public GCMRegister(Context context) {
		mContext = context;
	}

	public void registerClient() {
		final String regId = GCMRegistrar.getRegistrationId(mContext);
		if (regId.equals("")) {
			Log.i("GCMRegister", "registering with GCM");
			GCMRegistrar.register(mContext, Constant.GCM_SENDER_ID);
		} else if (!GCMRegistrar.isRegisteredOnServer(mContext)) {
			// The server call runs on a new thread because it makes a network request.
			new Thread(new Runnable() {
				public void run() {
					ServerUtilities.register(mContext, regId);
				}
			}).start();
		}
	}
}
