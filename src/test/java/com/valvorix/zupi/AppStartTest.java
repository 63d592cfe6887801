/*
 * Checks the app start end to end under Robolectric. Creating the application must already have
 * sent a GCM registration request for the sender id, and the launcher intent must resolve to
 * MainActivity. MainActivity must then load either the home link or the page an Intent names,
 * always with the device parameters that Utils.addParamUrl appends. RunZupi reuses loadedUrl.
 */
package com.valvorix.zupi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Works only because MainActivity passes its WebView straight to setContentView; the shadow
	 * remembers the last loadUrl argument, so after a new Intent it answers the newer page.
	 */
	static String loadedUrl(MainActivity activity) {
		return shadowOf((WebView) shadowOf(activity).getContentView()).getLastLoadedUrl();
	}

	@Test
	public void launcherStartsAppRegistersGcmAndLoadsHome() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ZupiApp);
		// The REGISTER request must be the first service the application started.
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", sent.getAction());
		assertEquals(Constant.GCM_SENDER_ID, sent.getStringExtra("sender"));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		String url = loadedUrl(activity);
		// With no extras, the home link gets a fresh query: ?uuid= first, then version, os and
		// os_version, and a positive width and height at the end.
		assertTrue(url, url.startsWith(Constant.LINK_TAB1 + "?uuid="));
		assertTrue(url, url.contains("&version=1.4.1.1&os=android&os_version="));
		assertTrue(url, url.matches(".*&width=[1-9]\\d*&height=[1-9]\\d*"));
	}

	@Test
	public void forceUrlAndUrlExtrasAreLoaded() {
		// forceUrl already carries a query, so the parameters are joined with & instead of ?.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("forceUrl", "http://run.sample.example/deal?id=3");
		assertTrue(loadedUrl(Robolectric.buildActivity(MainActivity.class, push).setup().get())
				.startsWith("http://run.sample.example/deal?id=3&uuid="));

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("url", "http://www.app.example/photo/9")).setup();
		assertTrue(loadedUrl(controller.get()).startsWith("http://www.app.example/photo/9?uuid="));
		// newIntent reuses the same activity, so onNewIntent must load photo/10 and not keep the
		// launch page.
		controller.newIntent(new Intent().putExtra("url", "http://www.app.example/photo/10"));
		assertTrue(loadedUrl(controller.get()).startsWith("http://www.app.example/photo/10?uuid="));
	}
}
