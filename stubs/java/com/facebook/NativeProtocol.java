/*
 * Stand-in for the Facebook SDK 3 NativeProtocol (a sign-in service, not rebuilt here): the
 * login Intent for the Facebook app, only when that app is on the device.
 */
package com.facebook;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

public final class NativeProtocol {
	static final String KATANA_PACKAGE = "com.facebook.katana";

	public static Intent createProxyAuthIntent(Context context, String applicationId, List<String> permissions) {
		Intent intent = new Intent()
				.setClassName(KATANA_PACKAGE, KATANA_PACKAGE + ".ProxyAuth")
				.putExtra("client_id", applicationId)
				.putExtra("scope", TextUtils.join(",", permissions));
		// Checks only that it resolves; the SDK also verifies the app's signature.
		return context.getPackageManager().resolveActivity(intent, 0) != null ? intent : null;
	}
}
