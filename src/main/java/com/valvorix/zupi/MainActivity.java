/*
 * Shows a WebView as the whole screen and loads a URL chosen from the Intent, both at creation and
 * on each new Intent. It tries forceUrl first, then url, then the home link Constant.LINK_TAB1,
 * and always passes the choice through Utils.addParamUrl to append the device parameters.
 */
package com.valvorix.zupi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The app's start: a WebView on the web site, or on the page an Intent names.
 */
public class MainActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		loadPage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the page now shown, so later reads see the newer
		// extras.
		setIntent(intent);
		loadPage(intent);
	}

	private void loadPage(Intent intent) {
		String url = intent.getStringExtra("forceUrl");
		if (url == null) {
			url = intent.getStringExtra("url");
		}
		if (url == null) {
			url = Constant.LINK_TAB1;
		}
		webView.loadUrl(Utils.addParamUrl(this, url));
	}
}
