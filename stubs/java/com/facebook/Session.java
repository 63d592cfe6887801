/*
 * Stand-in for the Facebook SDK 3 Session (a sign-in service, not rebuilt here; no package
 * registry serves that SDK). Opening a session opens it at once with a new access token and
 * calls the callback; asking for publish permissions adds them and calls back.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	private static Session activeSession;

	private final String applicationId;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<String> permissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private String applicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(applicationId);
		}
	}

	public static class OpenRequest {
		List<String> permissions = new ArrayList<String>();
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest extends OpenRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			super(activity);
			setPermissions(permissions);
		}
	}

	private Session(String applicationId) {
		this.applicationId = applicationId;
	}

	public static boolean isPublishPermission(String permission) {
		return permission != null && (permission.startsWith("publish") || permission.startsWith("manage"));
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * allowLoginUI is ignored and no login is shown: the session opens at once with a random token
	 * and calls back before returning, where the SDK calls back after its login flow.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, OpenRequest request) {
		return openActive(activity, request);
	}

	public static Session openActiveSessionAndGrantPerms(Activity activity, boolean allowLoginUI, OpenRequest request) {
		return openActive(activity, request);
	}

	private static Session openActive(Activity activity, OpenRequest request) {
		if (activeSession == null) {
			activeSession = new Builder(activity).build();
		}
		activeSession.accessToken = UUID.randomUUID().toString();
		activeSession.grant(request, SessionState.OPENED);
		return activeSession;
	}

	/**
	 * Grants on any state, where the SDK refuses a session that is not open.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		grant(request, SessionState.OPENED_TOKEN_UPDATED);
	}

	private void grant(OpenRequest request, SessionState newState) {
		permissions.addAll(request.permissions);
		state = newState;
		if (request.callback != null) {
			request.callback.call(this, state, null);
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = null;
		permissions.clear();
	}
}
