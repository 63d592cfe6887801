/*
 * Stand-in for the Facebook SDK 3 Request (a sign-in service, not rebuilt here): the "me" request
 * answers on the main looper with a user while the session is open, else with null.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Answers offline, where the SDK fetches the user from Facebook.
				GraphUser user = session.isOpened() ? new GraphUser() {} : null;
				callback.onCompleted(user, new Response());
			}
		});
	}
}
