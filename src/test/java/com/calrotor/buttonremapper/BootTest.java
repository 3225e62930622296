/*
 * Checks what follows Apply when the phone boots: the boot broadcast starts OnReboot once,
 * OnReboot posts a notification, and tapping that notification runs Restore. Each test first
 * resets the device tree, starts remap and presses Apply, which stores the "boot" flag that the
 * broadcast consumes. The boot helper sends the broadcast, drains the main looper so receivers
 * run, and returns whatever activity they started.
 */
package com.calrotor.buttonremapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

	private remap activity;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		activity = Device.start();
		// Apply stores the "boot" preference that the broadcast checks, and every test below
		// relies on that state.
		activity.findViewById(R.id.btApply).performClick();
	}

	private Intent boot() {
		activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling delivers the broadcast before the started activity is looked up;
		// getNextStartedActivity returns null when nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	/** Opens OnReboot and returns the one notification that it posts. */
	private Notification notification() {
		// OnReboot must finish itself right after setup, leaving only its notification behind.
		assertTrue(Robolectric.buildActivity(OnReboot.class).setup().get().isFinishing());
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected, so a duplicate post fails here.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void aBootAfterApplyStartsOnRebootOnce() {
		Intent started = boot();
		assertEquals(OnReboot.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The default of true makes a missing key fail as well; clearing the flag is why the
		// second boot starts nothing.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("boot", true));
		assertNull(boot());
	}

	@Test
	public void onRebootPostsTheRestoreNotification() {
		Notification notification = notification();
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
		assertEquals("Restore Buttons", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Click to restore the original button definitions (automatically reboot)",
				notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Restore.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void restoreFromTheNotificationCopiesTheBackupBack() throws Exception {
		// Appending a line makes the live layout differ from the backup, so the equality below
		// proves that Restore really copied the backup over it.
		Device.sh("echo 'key 113 MUTE' >> " + Device.LAYOUT);
		Restore restore = Robolectric.buildActivity(Restore.class,
				shadowOf(notification().contentIntent).getSavedIntent()).setup().get();
		assertEquals(Device.read(restore.getFilesDir() + "/gpio-keys.kl.bu"), Device.read(Device.LAYOUT));
		// Restore leaves the script owner-only and executable, as Apply and the first run do.
		assertEquals("rwx------", Device.mode(restore.getFilesDir() + "/buttonremapper.sh"));
		assertEquals("Reboot your device to effectuate the change (Maybe you have to pull the battery)",
				Device.message(Device.openDialog()));
	}
}
