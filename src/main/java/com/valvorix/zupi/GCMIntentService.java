/*
 * Handles GCM callbacks. Registration and unregistration are forwarded to ServerUtilities. Each
 * message becomes a CloudMessage shown as a custom notification, and tapping it opens
 * MessageHandlerActivity with the message attached. loadBitmap downloads the optional notification
 * image and retries with a larger sample size when decoding runs out of memory.
 */
package com.valvorix.zupi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.valvorix.zupi.gcm.ServerUtilities;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		// The sender id is handed to GCMBaseIntentService.
		super(Constant.GCM_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered");
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		// The server is told about unregistration only when the registrar records the device as
		// registered there.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// The "type" extra is parsed as an int and used as an index into
		// CloudMessage.TYPE.values(), so "0" maps to the first enum constant.
		final int type = Integer.parseInt(intent.getStringExtra("type"));
		final String imageUrl = intent.getStringExtra("image");
		final String url = intent.getStringExtra("url");
		final String message = intent.getStringExtra("body");
		CloudMessage m = new CloudMessage();
		m.imageUrl = imageUrl;
		m.url = url;
		m.type = CloudMessage.TYPE.values()[type];
		m.message = message;
		generateNotification(context, m);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, CloudMessage m) {
		int icon = R.drawable.ic_launcher_zupi;
		long when = System.currentTimeMillis();
		Notification n = new Notification(icon, m.message, when);
		RemoteViews rv = new RemoteViews(GCMIntentService.class.getPackage().getName(), R.layout.gcm_message);
		// The image is downloaded here, so the notification waits for the download; load errors
		// are swallowed so the notification is still posted.
		if (m.getFullImageUrl() != null) {
			try {
				Bitmap bm = loadBitmap(m.getFullImageUrl(), 1, 2);
				rv.setImageViewBitmap(R.id.image, bm);
				rv.setViewVisibility(R.id.image, View.VISIBLE);
			} catch (Exception ex) {
			}
		} else {
			rv.setViewVisibility(R.id.image, View.GONE);
		}
		String title = context.getString(R.string.app_name);
		// The text container is hidden when the message is null or only whitespace.
		if (m.message != null && m.message.trim().length() > 0) {
			rv.setTextViewText(R.id.title, title);
			rv.setTextViewText(R.id.message, m.message);
			rv.setViewVisibility(R.id.container, View.VISIBLE);
		} else {
			rv.setViewVisibility(R.id.container, View.GONE);
		}

		// Sets the default content with no intent; contentView is then replaced by the custom
		// layout and contentIntent is set below.
		n.setLatestEventInfo(context, title, m.message, null);
		n.contentView = rv;

		Intent intent = new Intent(context, MessageHandlerActivity.class);
		// The CloudMessage is sent as a Serializable extra, and MessageHandlerActivity reads it
		// back with getSerializableExtra.
		intent.putExtra(MessageHandlerActivity.EXTRA_MESSAGE_DATA, m);

		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and its extras are
		// replaced by the newest message.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.contentIntent = pi;
		n.tickerText = m.message != null ? m.message : title;
		n.icon = icon;
		n.when = when;

		n.defaults |= Notification.DEFAULT_LIGHTS;
		n.defaults |= Notification.DEFAULT_VIBRATE;
		n.defaults |= Notification.DEFAULT_SOUND;

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id 0, so each new push replaces the notification currently shown.
		nm.notify(0, n);

	}

	static Bitmap loadBitmap(String imgUrl, int inSampleSize, int retryTimes) {
		Bitmap m = null;
		try {
			URL url = new URL(imgUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// A sample size of zero or less is treated as 1.
			opt.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
			m = BitmapFactory.decodeStream(input, null, opt);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			// An IOException returns null without a retry.
			Log.e("DataLoader.AsynchronousImageLoader", "Error loading image from URL: " + imgUrl);
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// retry with a larger sample size to reduce memory use
			Log.w(TAG, "Can not load image with inSampleSize=" + inSampleSize + ": MemoryLeakException. Retrying to load it again...");
			// Each retry adds 1 to the sample size, e.g. (url, 1, 2) tries sizes 1, 2 and 3 and
			// then returns null.
			if (retryTimes > 0) {
				m = loadBitmap(imgUrl, inSampleSize + 1, retryTimes - 1);
			}
		}
		return m;
	}
}
