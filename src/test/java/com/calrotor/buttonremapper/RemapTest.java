/*
 * Checks remap's first start against the reset tree: what it backs up and stores, how it picks the
 * key layout from the input device's name, and what it shows when no input devices exist. setUp
 * only resets the tree, so each test can change files before starting remap itself.
 */
package com.calrotor.buttonremapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemapTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	private static SharedPreferences prefs(remap activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Test
	public void firstRunBacksUpTheLayoutInUseAndListsItsKeys() throws Exception {
		remap activity = Device.start();

		// The root check leaves "1\n" in /system/check, which reset removes before each test.
		assertEquals("1\n", Device.read("/system/check"));
		assertEquals("rwx------", Device.mode(activity.getFilesDir() + "/buttonremapper.sh"));
		// Only the file name is stored, not its path.
		assertEquals("gpio-keys.kl", prefs(activity).getString("keylayout_file", null));
		// The backup in the files dir is a byte-for-byte copy of the layout in use.
		assertEquals(Device.read(Device.LAYOUT), Device.read(activity.getFilesDir() + "/gpio-keys.kl.bu"));
		assertEquals(Arrays.asList(
				"116  (Power)  Power  W",
				"102  (Home)  Home  W",
				"115  (Volume up)  Volume up  W_D",
				"114  (Volume down)  Volume down   ",
				"164  (Media play pause)  Media play pause   "), Device.rows(activity));
		assertNull(Device.openDialog());
	}

	@Test
	public void anIgnoredOrMissingLayoutFallsBackToQwerty() throws Exception {
		// input0's uevent now names sec_jack and a matching sec_jack.kl exists, yet remap still
		// picks qwerty.kl, so that name is passed over.
		Device.sh("cp " + Device.LAYOUT + " /system/usr/keylayout/sec_jack.kl"
				+ " && echo 'NAME=\"sec_jack\"' > /sys/devices/virtual/input/input0/uevent");
		remap activity = Device.start();
		assertEquals("qwerty.kl", prefs(activity).getString("keylayout_file", null));
		assertEquals(Arrays.asList("16  (Q)  Q   ", "17  (W)  W   ", "30  (A)  A   "), Device.rows(activity));

		Device.reset();
		// Second case: a name with no matching .kl file; prefs are cleared so that the choice
		// stored by the first start does not carry over.
		Device.sh("echo 'NAME=\"no-such-layout\"' > /sys/devices/virtual/input/input0/uevent");
		prefs(activity).edit().clear().commit();
		assertEquals("qwerty.kl", prefs(Device.start()).getString("keylayout_file", null));
	}

	@Test
	public void withoutInputDevicesTheDeviceIsNotSupported() throws Exception {
		// Removing the whole input directory leaves remap no device name to read.
		Device.sh("rm -rf /sys/devices/virtual/input");
		remap activity = Device.start();

		assertEquals("Sorry, your device isn't supported at the moment", Device.message(Device.openDialog()));
		assertTrue(Device.rows(activity).isEmpty());
		Device.click(DialogInterface.BUTTON_POSITIVE);
		// The dialog's positive button finishes remap.
		assertTrue(activity.isFinishing());
	}
}
