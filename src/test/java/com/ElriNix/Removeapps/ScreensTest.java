/*
 * Drives the two list screens in Robolectric against a shadow package manager holding three apps
 * and a data directory with fixed free space. open builds a screen and waits in idle until its
 * background app load has finished and posted its rows. tap clicks a laid-out row by package name,
 * and queued reads the same REMOVES table the adapter checks to tick rows. batch runs one scenario
 * on both screens, which differ only in the intent action expected.
 */
package com.ElriNix.Removeapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The uninstall and move screens, driven as a user would, with two launchable apps and one not. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void installApps() {
		// Only alpha and beta get a MAIN/LAUNCHER activity, so gamma is the installed app the
		// screens must leave out.
		install("org.alpha", "Alpha", true);
		install("org.beta", "Beta", true);
		install("org.gamma", "Gamma", false);
		// 2560 available blocks at ShadowStatFs's 4096-byte block size give 10,485,760 bytes, the
		// 10 MB the first test expects to see.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 5000, 3000, 2560);
	}

	/**
	 * nonLocalizedLabel is what loadLabel returns for the package, so searches match against
	 * Alpha, Beta and Gamma. With launcher set, an activity named after the package plus ".Main"
	 * gets a filter that a launcher query finds.
	 */
	private static void install(String name, String label, boolean launcher) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.nonLocalizedLabel = label;
		pm.installPackage(info);
		if (launcher) {
			ComponentName main = new ComponentName(name, name + ".Main");
			pm.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(main, filter);
		}
	}

	/** Waits for the background list loads, then runs what they posted to the main thread. */
	private static void idle() throws InterruptedException {
		CountDownLatch loaded = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so the countdown runs only
		// after every AsyncTask queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		// Runs what has been posted to the main looper, which includes the finished loads'
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends ListActivity> ActivityController<T> open(Class<T> screen)
			throws InterruptedException {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		idle();
		return controller;
	}

	private static List<String> shown(ListActivity screen) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
			names.add(((ApplicationInfo) screen.getListAdapter().getItem(i)).packageName);
		}
		return names;
	}

	private static View tap(ListActivity screen, String packageName) {
		ListView list = screen.getListView();
		// getChildAt counts only laid-out rows, so the package must be among the rows on screen; a
		// package that isn't shown gives -1 and no row.
		int position = shown(screen).indexOf(packageName);
		View row = list.getChildAt(position);
		// The position is passed again as the row id.
		list.performItemClick(row, position, position);
		// Runs whatever the click posted to the main thread before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	private static List<String> queued() {
		// Same database name as the adapter's, so packages queued by a tap show up here.
		SQLiteDatabase db = RuntimeEnvironment.getApplication()
				.openOrCreateDatabase("desinstall", 0, null);
		Cursor c = db.rawQuery("SELECT PACKEGES FROM REMOVES", null);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	@Test
	public void listHoldsLaunchableAppsOnlyWithFreeSpace() throws Exception {
		desinstaller screen = open(desinstaller.class).get();
		List<String> names = shown(screen);
		assertTrue(names.containsAll(Arrays.asList("org.alpha", "org.beta")));
		assertFalse(names.contains("org.gamma"));
		assertEquals("Available : 10 MB",
				((TextView) screen.findViewById(R.id.freespace)).getText().toString());
	}

	@Test
	public void searchNarrowsListAndTapTicksTheShownApp() throws Exception {
		desinstaller screen = open(desinstaller.class).get();
		TextView search = (TextView) screen.findViewById(R.id.editText1);
		// No idle before this assertion: the list must empty as soon as the text changes.
		search.setText("zzz");
		assertEquals(0, shown(screen).size());
		// The assertion expects upper-case text to match the label Beta.
		search.setText("BET");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("org.beta"), shown(screen));
		tap(screen, "org.beta");
		assertEquals(Arrays.asList("org.beta"), queued());

		// Clicking the search field must clear it and bring back the full list.
		search.performClick();
		assertEquals("", search.getText().toString());
		assertTrue(shown(screen).contains("org.alpha"));
	}

	@Test
	public void tapTicksAndUnticks() throws Exception {
		move screen = open(move.class).get();
		View bar = screen.findViewById(R.id.removl);
		// The box comes from the tapped row, so the second tap is checked on the same view.
		CheckBox box = (CheckBox) tap(screen, "org.alpha").findViewById(R.id.checkbox);
		assertTrue(box.isChecked());
		// The button text carries the count of queued packages.
		assertEquals("Move (1)", ((TextView) screen.findViewById(R.id.button1)).getText().toString());
		assertEquals(View.VISIBLE, bar.getVisibility());

		// A second tap removes the package from the queue, and with nothing queued the bar hides.
		tap(screen, "org.alpha");
		assertFalse(box.isChecked());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(0, queued().size());
	}

	private static void batch(Class<? extends ListActivity> screenClass, String action)
			throws Exception {
		ActivityController<? extends ListActivity> controller = open(screenClass);
		ListActivity screen = controller.get();
		tap(screen, "org.alpha");
		tap(screen, "org.beta");
		// Leaving, coming back and rotating keep the ticks and start nothing.
		controller.pause().resume();
		// recreate builds a new activity instance, and idle lets its reload finish before the
		// queue and label are read.
		screen = controller.recreate().get();
		idle();
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		assertEquals(Arrays.asList("org.alpha", "org.beta"), queued());
		assertTrue(((TextView) screen.findViewById(R.id.button1)).getText().toString().endsWith("(2)"));

		// Only the first queued package is opened at once; the next one waits until the user comes
		// back.
		screen.findViewById(R.id.button1).performClick();
		Intent first = shadowOf(screen).getNextStartedActivity();
		assertEquals(action, first.getAction());
		assertEquals("package:org.alpha", first.getDataString());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());

		// Each return after a launch opens the next queued package, and after org.beta the table
		// is empty.
		controller.pause().resume();
		assertEquals("package:org.beta", shadowOf(screen).getNextStartedActivity().getDataString());
		assertEquals(0, queued().size());

		// A return with nothing left must show the Done dialog.
		controller.pause().resume();
		idle();
		Dialog done = null;
		// If several Done dialogs were shown, the last one is checked.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof Done) {
				done = dialog;
			}
		}
		assertTrue(done.isShowing());
		// textView2 is the control in the dialog that must close it.
		done.findViewById(R.id.textView2).performClick();
		assertFalse(done.isShowing());
	}

	@Test
	public void uninstallBatchOpensOnePromptPerReturnThenDone() throws Exception {
		batch(desinstaller.class, Intent.ACTION_DELETE);
	}

	@Test
	public void moveBatchOpensOneDetailsScreenPerReturnThenDone() throws Exception {
		batch(move.class, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	}

	@Test
	public void emptyQueueHidesBarAndUnopenableScreenStillLeavesQueue() throws Exception {
		desinstaller screen = open(desinstaller.class).get();
		View bar = screen.findViewById(R.id.removl);
		tap(screen, "org.alpha");
		// Empties the table behind the screen, so the button finds no queue although a row is
		// still ticked.
		RuntimeEnvironment.getApplication().openOrCreateDatabase("desinstall", 0, null)
				.execSQL("DELETE FROM REMOVES");
		screen.findViewById(R.id.button1).performClick();
		assertEquals(View.GONE, bar.getVisibility());

		// From here Robolectric throws ActivityNotFoundException for an intent that no activity
		// resolves. No shadow activity handles the prompt for org.beta, so the screen must show a
		// toast and still clear the queue.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(screen, "org.beta");
		screen.findViewById(R.id.button1).performClick();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, queued().size());
	}
}
