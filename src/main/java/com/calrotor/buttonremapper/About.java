/*
 * Shows the about screen and, when its market text view is tapped, opens a market search for the
 * publisher's apps through an ACTION_VIEW intent.
 */
package com.calrotor.buttonremapper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class About extends Activity implements View.OnClickListener {
	private TextView calrotorMarket;
	
	@Override
      protected void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            setContentView(R.layout.about);
            
            calrotorMarket = (TextView)this.findViewById(R.id.about_market);
            
            calrotorMarket.setOnClickListener(this);
      }

	@Override
	public void onClick(View v) {
		// Open the Android Market
		if( v == calrotorMarket ) {
            Intent marketIntent = new Intent(
    				android.content.Intent.ACTION_VIEW,
    			    Uri.parse("market://search?q=pub:Calrotor")); 
    			startActivity(marketIntent);
		}
	}
}
