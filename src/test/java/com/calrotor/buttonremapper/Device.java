/*
 * Helpers shared by the tests: they lay out the file tree that the app reads and writes, run shell
 * commands, read files and their permissions, and drive remap's screen through Robolectric. remap
 * parses on background threads, so start and awaitKeyList join those threads and then drain the
 * main looper before anyone reads the list. Rows, dialogs and menu picks are read as a user would
 * see them, text by text.
 */
package com.calrotor.buttonremapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: the device stand-in's tree, and remap's screen as a user sees it. */
class Device {

	/**
	 * The key layout that remap backs up and overwrites; tests compare it with the copies in the
	 * app's files dir.
	 */
	static final String LAYOUT = "/system/usr/keylayout/gpio-keys.kl";

	/**
	 * Lays the stand-in's tree anew (stubs/device/run exports DEVICE_TREE), so that each test
	 * starts from the phone as it was, and clears what remap keeps in a static field.
	 */
	static void reset() throws Exception {
		String tree = System.getenv("DEVICE_TREE");
		// Fails with this message when DEVICE_TREE is unset, before any rm runs.
		assertNotNull("run the tests inside stubs/device/run", tree);
		// The && chain stops at the first failing step and sh asserts a zero exit, so a half-built
		// tree fails the test instead of being used; /system/check is removed so the first run
		// writes it again.
		sh("rm -rf /sys/devices/virtual/input /system/check /system/usr/keylayout/*"
				+ " && cp -a " + tree + "/sys/devices/virtual/input /sys/devices/virtual/"
				+ " && cp -a " + tree + "/system/usr/keylayout/. /system/usr/keylayout/");
		// The static field outlives each activity, so without this the next start would see the
		// value left by an earlier test.
		remap.mKeylayoutFile = null;
	}

	static void sh(String command) throws Exception {
		// inheritIO puts the command's output in the test log, and the command is the assertion
		// message, so a non-zero exit names what failed.
		assertEquals(command, 0, new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor());
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	/** A file's permissions as ls shows them, e.g. "rwx------". */
	static String mode(String path) throws IOException {
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get(path)));
	}

	/** Starts remap as the launcher does and waits for its key list. */
	static remap start() throws InterruptedException {
		// setup drives create, start and resume, which starts remap's background work;
		// awaitKeyList then lets it finish.
		remap activity = Robolectric.buildActivity(remap.class).setup().get();
		awaitKeyList();
		return activity;
	}

	/** Waits for remap's first-run root check and key layout parse, and runs what they post back. */
	static void awaitKeyList() throws InterruptedException {
		// getAllStackTraces lists only live threads, so threads that have already ended are simply
		// not joined.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("MagentoBackground") || t.getName().equals("RootCheck"))
				t.join();
		// Idling afterwards runs whatever the joined threads posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each row's texts as shown: scancode, (original binding), binding, state. */
	static List<String> rows(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView asks the adapter for a new row view at each position.
			ViewGroup row = (ViewGroup) adapter.getView(i, null, null);
			StringBuilder text = new StringBuilder();
			for (int j = 0; j < row.getChildCount(); j++)
				text.append(j == 0 ? "" : "  ").append(((TextView) row.getChildAt(j)).getText());
			rows.add(text.toString());
		}
		return rows;
	}

	/** The alert dialog last shown that is still showing, or null. */
	static AlertDialog openDialog() {
		AlertDialog open = null;
		// Later dialogs overwrite earlier ones and dismissed ones are skipped; null comes back
		// when none is showing, which RemapTest uses to show that a first run opens no dialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog instanceof AlertDialog)
				open = (AlertDialog) dialog;
		return open;
	}

	/** Taps a button of the open dialog. */
	static void click(int button) {
		// Throws NullPointerException when no alert dialog is showing.
		openDialog().getButton(button).performClick();
		// Idling runs the work that the click posted before the caller checks files or dialogs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the options menu as it is inflated from R.menu.menu. */
	static void menu(Activity activity, int item) {
		// onCreateOptionsMenu inflates the activity's items into a RoboMenu so findItem can look
		// them up by id; no menu is ever shown.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(item));
	}

	static String message(AlertDialog dialog) {
		// The message is read through Robolectric's shadow, as AlertDialog has no public getter
		// for it.
		return shadowOf(dialog).getMessage().toString();
	}
}
