/*
 * Launches whatever activity the manifest names as launcher under Robolectric, the way a user tap
 * would, waits for its key list, and prints each row and any open dialog's message to standard
 * output.
 */
package com.calrotor.buttonremapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: starts the activity that the manifest names MAIN/LAUNCHER under
 * Robolectric, lets the key list load and prints what the screen shows. Run it inside
 * stubs/device/run (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest, so the class that is started is the one it
		// names, not remap by name.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Device.awaitKeyList();
		for (String row : Device.rows(activity))
			System.out.println(row);
		AlertDialog dialog = Device.openDialog();
		// A null dialog means none is showing, as on a supported first run.
		if (dialog != null)
			System.out.println("Dialog: " + Device.message(dialog));
	}
}
