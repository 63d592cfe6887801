/*
 * Not an assertion test: it boots the app under Robolectric the way the launcher would. It then
 * prints the GCM registration Intent that the application start sent and the URL MainActivity
 * loaded, read through AppStartTest.loadedUrl.
 */
package com.valvorix.zupi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on its host as the launcher does and prints what it did:
 * mvn test -Dtest=RunZupi
 */
@RunWith(RobolectricTestRunner.class)
public class RunZupi {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// toUri(0) flattens the Intent, extras included, into one printable line.
		System.out.println("GCM registration Intent: " + shadowOf(app).getNextStartedService().toUri(0));
		System.out.println("MainActivity loaded: " + AppStartTest.loadedUrl(activity));
	}
}
