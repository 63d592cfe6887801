/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm, which no package
 * registry serves): it asks Google's push service to register by the usual service Intent, and
 * keeps the registration id and the server flag in the app's SharedPreferences.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {
	public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTER);
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", String.join(",", senderIds));
		context.startService(intent);
	}

	/**
	 * Never cleared on an app version change, unlike the library, which then answers an empty id.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * No expiry, unlike the library, whose flag lapses after a set lifespan.
	 */
	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
