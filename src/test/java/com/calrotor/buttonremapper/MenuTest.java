/*
 * Checks the three screens that the options menu opens: Settings, Help and About. open picks a
 * menu item through Device.menu, asserts that remap started the expected class, and builds that
 * activity from the same intent. The Settings test turns both checkboxes off and shows that Apply
 * then writes no boot flag and no hot-reboot line while still installing the layout.
 */
package com.calrotor.buttonremapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private remap activity;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		activity = Device.start();
	}

	/** Picks a menu item and opens the screen that it starts. */
	private <T extends Activity> T open(int item, Class<T> screen) {
		Device.menu(activity, item);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Compared by class name, so a wrong target fails here rather than at the cast inside
		// buildActivity.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void uncheckingBothSettingsLeavesApplyWithoutBootFlagOrHotReboot() throws Exception {
		Settings settings = open(R.id.menu_settings, Settings.class);
		ListView list = settings.getListView();
		// Every preference must start checked; clicking a CheckBoxPreference's row toggles it and
		// stores false under its key.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertTrue(((CheckBoxPreference) list.getAdapter().getItem(i)).isChecked());
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Defaults of true make these fail if the keys were never written.
		assertFalse(prefs.getBoolean("boot_monitor", true));
		assertFalse(prefs.getBoolean("hotreboot", true));

		activity.findViewById(R.id.btApply).performClick();
		// With boot_monitor off, Apply stores no "boot" key at all.
		assertFalse(prefs.contains("boot"));
		// With hotreboot off the script has no system_server line, unlike the default run in
		// EditApplyRestoreTest.
		assertFalse(Device.read(activity.getFilesDir() + "/buttonremapper.sh").contains("system_server"));
		// The layout is still copied into place, so only the boot and reboot steps are switched
		// off.
		assertEquals(Device.read(activity.getFilesDir() + "/gpio-keys.kl"), Device.read(Device.LAYOUT));
	}

	@Test
	public void helpShowsItsText() {
		Help help = open(R.id.menu_help, Help.class);
		// The first child of the content view, and that child's first child, lead to the TextView
		// holding the help text.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().contains("Apply"));
	}

	@Test
	public void aboutsMarketLabelSearchesThePublisher() {
		About about = open(R.id.menu_about, About.class);
		about.findViewById(R.id.about_market).performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://search?q=pub:Calrotor"), market.getData());
	}
}
