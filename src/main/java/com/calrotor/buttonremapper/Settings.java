/*
 * Shows the app's preferences screen from R.xml.settings; its checkboxes store their values in the
 * default shared preferences.
 */
package com.calrotor.buttonremapper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {

	@Override
      protected void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            // remap reads "boot_monitor" and "hotreboot" from the default shared preferences.
            addPreferencesFromResource(R.xml.settings);
      }
}
