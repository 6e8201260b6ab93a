/*
 * Checks the app's entry path: the manifest's launcher activity is resolved and built through the
 * full Robolectric lifecycle. Each home button must then start its own screen, as seen in the
 * shadow's record of started activities.
 */
package com.ElriNix.Removeapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher entry, as a device's launcher does, and taps both buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launcherOpensHomeWhoseButtonsOpenBothScreens() throws Exception {
		// Asking the package manager for the launch intent makes a manifest that names another
		// activity fail the class check below.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ElriNix.Removeapps");
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		assertEquals(Home.class, home.getClass());

		// Each click records one started intent, and getNextStartedActivity takes them back in
		// order.
		home.findViewById(R.id.button1).performClick();
		assertEquals(desinstaller.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.button2).performClick();
		assertEquals(move.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
