/*
 * Builds a shell script that remounts /system writable, copies the backup "<name>.bu" from the
 * app's files over the key layout file named in preferences, sets it to mode 644 and stops
 * system_server. It runs that script through su and then shows a reboot reminder. runScript first
 * writes the script to disk, then executes it and logs its output.
 */
package com.calrotor.buttonremapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Restore extends Activity {

	String mKeylayoutFile;
	SharedPreferences sharedPreferences;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        // With no "keylayout_file" preference this is null, and the script paths then contain the
        // text "null".
        mKeylayoutFile = sharedPreferences.getString("keylayout_file", null);
        
        String script = "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system";
        script += "\ncat "+getFilesDir()+"/" + mKeylayoutFile + ".bu > /system/usr/keylayout/"+mKeylayoutFile;
        script += "\nchmod 644 /system/usr/keylayout/"+mKeylayoutFile;
        //kill system_server so the framework restarts
        script += "\nbusybox pkill -TERM -f system_server";
        
        runScript(script);
        
        new AlertDialog.Builder(this)
    	.setMessage("Reboot your device to effectuate the change (Maybe you have to pull the battery)")
    	.setPositiveButton("OK", null)
    	.show();
        
    }
    
    private void runScript(String script) {

		//first write the script to disk
		try {
			// This replaces any earlier script in files/, the path the su command runs.
			OutputStreamWriter out = new OutputStreamWriter(openFileOutput("buttonremapper.sh",MODE_PRIVATE));
			out.write(script);
			out.close();
		} catch (IOException e) {
			Log.e("ButtonRemapper", "error: "+e.getMessage(), e);
			// Returning here skips the su step, which would otherwise run whatever script the file
			// already holds.
			return;
    	}
		
		//then execute the script as root
		try {
			// The chmod makes the script executable for the root shell, and && runs the script
			// only if chmod succeeds.
			Process myproc = Runtime.getRuntime().exec(new String[]
					 {"su","-c","chmod 700 "+getFilesDir()+"/buttonremapper.sh"+" && "+getFilesDir()+"/buttonremapper.sh"});
			
			BufferedReader reader = new BufferedReader(
	                new InputStreamReader(myproc.getInputStream()));
	    StringBuilder builder = new StringBuilder();
	  
	    String line = null;
	    // Reading stdout to its end blocks until the script closes it. Only stdout is collected,
	    // not stderr.
	    while ( (line = reader.readLine()) != null) {
	       builder.append(line);
	       builder.append(System.getProperty("line.separator"));
	    }

	    Log.d("ButtonRemapper","command output:");
	    Log.d("ButtonRemapper",builder.toString());
	    
		} catch (Exception e) {
			Log.e("ButtonRemapper", "error: "+e.getMessage(), e);
		}
	}

}
