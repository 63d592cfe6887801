/*
 * Registers the device with GCM through GCMRegister when the process starts, before any activity
 * is created.
 */
package com.valvorix.zupi;

import android.app.Application;
import android.util.Log;

import com.valvorix.zupi.gcm.GCMRegister;

public class ZupiApp extends Application {
	public void onCreate() {
	    super.onCreate();
		Log.i("ZupiApp", "start registering GCM");
        GCMRegister reg = new GCMRegister(this);
        reg.registerClient();
	}
}
