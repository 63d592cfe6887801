/*
 * Wraps the Facebook SDK session for login, logout and feed sharing. The constructor parses
 * permissions from a url and splits them into read and publish lists. login either reuses an open
 * active session or opens a new one, and call is the status callback. When the native auth intent
 * is available, call asks for publish permissions in a second step, then fetches the user before
 * passing the token to the OnFacebookLoginListener. mLoginTimes is only ever incremented, so that
 * publish step can happen only on the controller's first callback. shareItem builds a feed dialog
 * from fields cut out of a url.
 */
package com.valvorix.zupi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.NativeProtocol;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

public class FacebookController implements Session.StatusCallback {
	private Session mSession;
	private OnFacebookLoginListener mListener;
	List<String> mAllPerms;
	List<String> mReadPerms;
	List<String> mPublishPerms;
	/**
	 * Set in login: true when the SDK can build a native proxy-auth intent for the read
	 * permissions.
	 */
	private boolean mHasKatana = false;
	private int mLoginTimes = 0;
	Activity mContext;
	private Handler mHandler = new Handler();

	public FacebookController(Activity context, String url) {
		mContext = context;
		mAllPerms = getPermission(url);
		mReadPerms = new ArrayList<String>();
		mPublishPerms = new ArrayList<String>();
		// Uses the SDK's own classification, e.g. the defaults [email, user_likes, user_photos,
		// publish_stream] give publish [publish_stream] and read the other three.
		for (String p : mAllPerms) {
			if (Session.isPublishPermission(p)) {
				mPublishPerms.add(p);
			} else {
				mReadPerms.add(p);
			}
		}
	}

	public void login(OnFacebookLoginListener listener) {

		// The app id comes from resources, not from Constant.APP_ID.
		final String app_id = mContext.getResources().getString(R.string.app_id);
		mHasKatana = NativeProtocol.createProxyAuthIntent(mContext, app_id, mReadPerms) != null;
		mListener = listener;
		mSession = Session.getActiveSession();
		// An already open session reports its token straight away; no status callback follows.
		if (mSession != null && mSession.isOpened()) {
			if (mListener != null) {
				mListener.onSuccess(mSession.getAccessToken());
			}
		} else {
			mSession = new Session.Builder(mContext).setApplicationId(app_id).build();
			Session.setActiveSession(mSession);
			Session.OpenRequest req = new Session.OpenRequest(mContext);
			// With the native path, only read permissions are requested now and publish
			// permissions are requested later in call; otherwise all permissions are granted in
			// one request.
			req.setPermissions(mHasKatana ? mReadPerms : mAllPerms);
			req.setCallback(this);
			if (mHasKatana) {
				Session.openActiveSession(mContext, true, req);
			} else {
				Session.openActiveSessionAndGrantPerms(mContext, true, req);
			}
		}
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		mSession = session;
		mLoginTimes++;
		// Any callback whose session is not open ends in onFail.
		if (mSession.isOpened()) {
			Session.setActiveSession(mSession);
			// Because the new-permissions request also uses this callback, call runs again with
			// mLoginTimes at 2 and takes the me-request branch.
			if (mLoginTimes == 1 && mHasKatana) {
				Log.i("FBAu", "Authorization's completed without errors. We now request for publish permissions.");
				final Session.NewPermissionsRequest req = new Session.NewPermissionsRequest(mContext, mPublishPerms);
				req.setCallback(this);
				mSession.requestNewPublishPermissions(req);
			} else {
				// The me request checks that the session works; the token is passed on only when a
				// user came back and the session is still open.
				Request.executeMeRequestAsync(mSession, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null && mSession.isOpened()) {
							Log.i("FBAu", "New permissions have acquired. Sending token to server now.");
							String token = mSession.getAccessToken();
							if (mListener != null) {
								mListener.onSuccess(token);
							}
						} else if (mListener != null) {
							mListener.onFail();
						}
					}
				});
			}
		} else if (mListener != null) {
			mListener.onFail();
		}
	}

	public void logout() {
		if (mSession != null) {
			mSession.closeAndClearTokenInformation();
			mSession = null;
		}
	}

	public Session getSession() {
		return mSession;
	}

	public void shareItem(String url) {
		// prepare bundle to publish
		int start = url.indexOf("?link=");
		int end = url.indexOf("&", start + 1);
		String link = url.substring(start, end).replace("?link=", "");

		start = url.indexOf("&caption=");
		end = url.indexOf("&", start + 1);
		String caption = url.substring(start, end).replace("&caption=", "");

		start = url.indexOf("&name=");
		end = url.indexOf("&", start + 1);
		String name = url.substring(start, end).replace("&name=", "");

		start = url.indexOf("&picture=");
		end = url.indexOf("&", start + 1);
		String picture = url.substring(start, end).replace("&picture=", "");

		start = url.indexOf("&description=");
		end = url.indexOf("&", start + 1);
		if (end == -1)
			end = url.length();
		String description = url.substring(start, end).replace("&description=", "");

		Bundle params = new Bundle();
		params.putString("name", Utils.decodeUrl(name));
		params.putString("caption", Utils.decodeUrl(caption));
		params.putString("picture", Utils.decodeUrl(picture));
		params.putString("description", Utils.decodeUrl(description));
		params.putString("link", Utils.decodeUrl(link));

		// The dialog uses the active session rather than mSession.
		WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(mContext, Session.getActiveSession(), params);
		final WebDialog wdlg = builder.build();
		wdlg.setCancelable(true);
		wdlg.setCanceledOnTouchOutside(false);
		wdlg.setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error == null) {
					// Dismissal and toast are posted through mHandler, which is bound to the
					// thread that created the controller.
					FacebookController.this.mHandler.post(new Runnable() {
						@Override
						public void run() {
							wdlg.dismiss();
							Toast.makeText(FacebookController.this.mContext, "Bạn đã share facebook thành công.", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		});
		wdlg.show();
	}

	/**
	 * Reads the permissions from the "scope" parameter of the url; falls back
	 * to the default permissions when none are found.
	 */
	private ArrayList<String> getPermission(String url) {
		ArrayList<String> perms = null;
		try {
			if (url != null) {
				// E.g. "...scope=email%2Cuser_likes&x=1" is cut at its first "&" and splits into
				// "scope=email" and "user_likes", giving [email, user_likes]. A url without "scope"
				// makes substring(-1) throw, which falls back to the defaults.
				String[] permission_array = url.substring(url.indexOf("scope")).split("&")[0].split("%2C");
				for (int i = 0; i < permission_array.length; i++) {
					if (permission_array[i].contains("scope=")) {
						// Strips the six characters of "scope=" from the first element.
						permission_array[i] = permission_array[i].substring(6);
					}
					if (permission_array[i].contains("&")) {
						permission_array[permission_array.length - 1] = permission_array[permission_array.length - 1].split("&")[0];
					}
				}
				perms = new ArrayList<String>();
				for (String p : permission_array) {
					perms.add(p);
				}
			}
		} catch (Exception ex) {
		}

		if (perms == null || perms.size() == 0) {
			perms = new ArrayList<String>();
			perms.addAll(Constant.DEFAULT_FACEBOOK_PERMISSIONS);
		} else {
			// Parsed permissions replace the shared defaults, so a later controller built from a
			// url without scope uses this list.
			Constant.DEFAULT_FACEBOOK_PERMISSIONS = new ArrayList<String>();
			Constant.DEFAULT_FACEBOOK_PERMISSIONS.addAll(perms);
		}

		return perms;
	}

	/**
	 * onSuccess receives the access token; onFail carries no detail.
	 */
	public interface OnFacebookLoginListener {
		void onSuccess(String token);

		void onFail();
	}
}
