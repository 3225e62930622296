/*
 * Posts one notification that opens Restore when tapped, then finishes at once so it shows no
 * screen of its own. The PendingIntent wraps an explicit intent to Restore that carries the
 * notification's title and text as extras.
 */
package com.calrotor.buttonremapper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class OnReboot extends Activity {

	private NotificationManager mNotificationManager;
    /**
     * Not assigned here, so it stays 0. Each notify with the same id replaces the notification
     * already showing.
     */
    private int NOTIFICATION_ID;
    SharedPreferences prefs;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showNotification();
		// Finishing right after posting leaves the notification in place while the activity
		// closes.
		finish();
	}
	
	private void showNotification() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent i;

		// The intent that a tap on the notification starts
		i = new Intent(this, Restore.class);
        String MyNotifyTitle = "Restore Buttons";
        String MyNotifyText = "Click to restore the original button definitions (automatically reboot)";
        i.putExtra("extendedTitle", MyNotifyTitle);
        i.putExtra("extendedText", MyNotifyText);
		
        PendingIntent StartIntent=PendingIntent.getActivity(this.getApplicationContext(), 0, i, 0);  
		

		// A tap on the notification sends StartIntent
		Notification mNotification = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker("Restore button definitions").setWhen(System.currentTimeMillis())
				.setContentTitle(MyNotifyTitle).setContentText(MyNotifyText).setContentIntent(StartIntent).build();
        
        mNotificationManager.notify(this.NOTIFICATION_ID, mNotification);
	}
}
