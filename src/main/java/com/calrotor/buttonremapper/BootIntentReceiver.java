/*
 * Reads a "boot" flag from the default preferences on each broadcast, and when it is set or
 * absent, clears it and starts OnReboot as a new task.
 */
package com.calrotor.buttonremapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootIntentReceiver extends BroadcastReceiver {
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
		this.context = context;
		// The flag defaults to true, so the first broadcast with no stored value starts OnReboot;
		// after that it stays false until it is stored as true again.
		if (prefs.getBoolean("boot", true)) {
			editor.putBoolean("boot", false);
			editor.commit();
			Intent i = new Intent();
			i.setClass(context, OnReboot.class);
			i.setAction(OnReboot.class.getName());
			// A receiver's context has no task of its own, so NEW_TASK is required to start an
			// activity from it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(i);
		}
	}
}
