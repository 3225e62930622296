/*
 * Shows the help screen by inflating R.layout.help when the activity is created.
 */
package com.calrotor.buttonremapper;

import android.app.Activity;
import android.os.Bundle;

public class Help extends Activity {

	@Override
      protected void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            setContentView(R.layout.help);
      }
}
