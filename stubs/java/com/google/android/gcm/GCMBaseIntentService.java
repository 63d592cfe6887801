/*
 * Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm, which no
 * package registry serves). Google's push service is not rebuilt: the system, or a test playing
 * it, sends the REGISTRATION and RECEIVE broadcasts that GCMBroadcastReceiver hands on here.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + String.join(",", senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Returning true asks for a retry; this stand-in schedules none. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/**
	 * Holds and releases no wake lock, unlike the library, whose receiver takes one for the
	 * service.
	 */
	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				onRecoverableError(context, error);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				// A non-numeric total_deleted throws here; the library logs it and skips
				// onDeletedMessages.
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		}
	}
}
