/*
 * Lists the key definitions of the device's active key layout file, lets the user change each
 * binding and state, and writes the result back under /system through shell scripts run with su.
 * On first launch, firstTimeRun checks for root on a background thread, finds the layout file from
 * the input devices' uevent files and saves a .bu backup of it. onCreate then starts getKeys on a
 * background thread; getKeys copies the live file into app storage, parses it and posts returnRes
 * to fill the list. Tapping a row opens EditKey, and its result updates mKeys. Apply writes mKeys
 * to a local file and copies that over the system file, while the restore menu copies the backup
 * back.
 */
package com.calrotor.buttonremapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;

public class remap extends Activity implements View.OnClickListener {
	
	private ListView list;
	private KeyAdapter mAdapter;
	private Button btnApply;
	/**
	 * Rows shown in the list. getKeys replaces this with a new list at the start of each load, so
	 * afterwards it is not the list object the adapter holds, and rows must be copied into the
	 * adapter explicitly.
	 */
	private ArrayList<Key> mKeys = null;
	/**
	 * Position of the row last sent to EditKey, read back in onActivityResult to pick which Key to
	 * update; as a plain int field it starts at 0.
	 */
	int mKeyEdit;
	
	private ProgressDialog mProgressDialog;
	private Runnable viewKeys;
	
	/**
	 * Bare layout file name, such as qwerty.kl, shared by every step that reads, writes or
	 * restores a file. Being static, it keeps its value for the life of the process;
	 * searchKeyLayout and isKeymapFile only overwrite it and never reset it to null.
	 */
	static String mKeylayoutFile;
	static final String TAG = "ButtonRemapper";
	/**
	 * Name of the script in app-private storage; rootCheck and runScript both overwrite it before
	 * having su run it.
	 */
	static final String SCRIPTFILE = "buttonremapper.sh";
	/**
	 * Default preferences, holding first_run, keylayout_file, boot, boot_monitor and hotreboot;
	 * every put through editor is followed by commit.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	
	private static final int BUTTON_EDIT = 0;
	
	// Keys that should be included in the list
	private String[] SupportedKeys = {"102", "114", "115", "116", "139", "158", "217", "231", "232", "108", 
									  "103", "105", "106", "211", "212", "242"};
	

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        list = (ListView) findViewById(R.id.list);
        btnApply = (Button) findViewById(R.id.btApply);        
        list.setOnItemClickListener(mListClickedHandler);
    	 
        btnApply.setOnClickListener(this);
        
    	// getFilesDir is where copyfile places the working copy, the .bu backup, the uevent copy
    	// and the script.
    	File datadir = getFilesDir();
    	datadir.mkdir();
    	
    	// Settings menu
   	    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
   	    editor = sharedPreferences.edit();
        // Make backup, if necessary, of the current keylayout file  
   	    firstTimeRun();

	    // firstTimeRun has already run synchronously, so on first launch the .bu backup read by
	    // populateOriginalBindings exists before the background load starts.
	    this.mKeys = new ArrayList<Key>();
	    this.mAdapter = new KeyAdapter(this, R.layout.row_key, mKeys);
	    list.setAdapter(this.mAdapter);	    
    	
		viewKeys = new Runnable(){
	        public void run() {
	            getKeys();
	        }
	    };
	    // Parsing runs off the UI thread; getKeys ends by posting returnRes, which fills the
	    // adapter on the UI thread.
	    Thread thread =  new Thread(null, viewKeys, "MagentoBackground");
	    thread.start();
	    // getKeys posts returnRes even when parsing throws an Exception, and returnRes dismisses
	    // this dialog.
	    mProgressDialog = ProgressDialog.show(remap.this, "Please wait...", "Retrieving a list of key definitions...", true);
    }
    
    // Before adding a key, check if it's in the list of available keys
    private boolean keySupported(String key) {
    	for (int i=0; i<SupportedKeys.length; i++){
    		if (SupportedKeys[i].equals(key))
    			return true;
    	}
    	return false;
    }
    
    // Handling clicks on Apply/Save button
	public void onClick(View v) {
	    if (v == this.btnApply) {
	    	String script;
	    	// The local copy must be written first, because the script below copies it with cat
	    	// from the app's files dir into /system/usr/keylayout.
	    	writeKeyLayoutFile();
			// boot_monitor defaults to true when unset, so the boot flag is set unless the user
			// turned that setting off.
			if (sharedPreferences.getBoolean("boot_monitor", true)) {
			    editor.putBoolean("boot", true);
			    editor.commit();
			}
	    	// Mount system dir rw, write new keylayout file and make it readable for the system
			script = "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system\n" +
			"cat "+getFilesDir()+"/"+mKeylayoutFile+" > "+"/system/usr/keylayout/"+mKeylayoutFile + "\n" + 
			"chmod 644 /system/usr/keylayout/"+mKeylayoutFile;
			// hotreboot also defaults to true; when set, the script ends by sending TERM to
			// system_server so the new layout can be picked up without a full reboot.
			if (sharedPreferences.getBoolean("hotreboot", true)) {
				script = script + "\nbusybox pkill -TERM -f system_server";
			}
			// runScript blocks until the su process closes its output, so the dialog below appears
			// only after the script has finished.
			runScript(script);
	    	new AlertDialog.Builder(this)
	    	.setMessage("Reboot your device to effectuate the change")
	    	.setPositiveButton("OK", null).show();
	    }
	}
	

	// Return dummy keys, for testing purposes
    private void getTestKeys() {
	    this.mKeys = new ArrayList<Key>();
        for (int i=0; i<20; i++) {
        	// Test keys
        	Key k = new Key();
        	k.setKeyCode(i);
        	k.setKeyBinding("Binding1");
        	k.setOriginalBinding("Orig. Binding1");
        	k.setKeyName("10"+i);
        	k.setKeyState("WAKE");
        	this.mKeys.add(k);
        }	    
	    runOnUiThread(returnRes);
    }
   
    private Runnable returnRes = new Runnable() {

        public void run() {
            // On an empty or missing result only the dialog is dismissed. Otherwise each parsed
            // Key is added to the adapter in order, so adapter positions match mKeys indexes.
            if(mKeys != null && mKeys.size() > 0){
                mAdapter.notifyDataSetChanged();
                for(int i=0;i<mKeys.size();i++)
                	mAdapter.add(mKeys.get(i));
            }
            mProgressDialog.dismiss();
            mAdapter.notifyDataSetChanged();
        }
    };
    
    
	//Main method to extract the list of keydefinitions from the keylayout file.
	//This file gets copied into this app's directory so it's readable.
    private void getKeys() {
        try{
            // A fresh list per load. If no layout file is known, it stays empty and returnRes just
            // dismisses the dialog.
            this.mKeys = new ArrayList<Key>();
            Hashtable ht;
    		searchKeyLayout();
    		if (mKeylayoutFile != null) {
    			// /system/usr/keylayout is read through a copy in app storage so that
    			// openFileInput can open it by bare name.
    			copyfile("/system/usr/keylayout/"+mKeylayoutFile,getFilesDir()+"/"+mKeylayoutFile);
    			// Maps the backup's column 1 to column 2, giving each row the binding it had
    			// before any edit.
    			ht = populateOriginalBindings();
    			try {
    				FileInputStream fIn = openFileInput(mKeylayoutFile);
    				if (fIn!=null) {
    					InputStreamReader isr = new InputStreamReader(fIn);
    					BufferedReader buffreader = new BufferedReader(isr, 8192);
    					String line;
    					try {
    						while (( line = buffreader.readLine()) != null)
    						{
    							// Only lines containing "key" are parsed, and those whose first
    							// token is exactly "#" are skipped. For example, "key 30 A WAKE"
    							// splits into [key, 30, A, WAKE], giving name 30, binding A,
    							// original binding ht.get("30") and state WAKE.
    							if (line.contains("key")) {
    								String[] strings = line.split("\\s+"); //Split on whitespace
    							
    								if (!strings[0].equals("#")) {
    									Key k = new Key();
    									for (int i=0; i < strings.length;i++)
    									{
    										String trimmeddata = strings[i].trim();
    										if (i==1) {
    				    						k.setKeyName(trimmeddata);
    				    						k.setOriginalBinding((String)(ht.get(trimmeddata)));
    				    					}
    										if (i==2)
    											k.setKeyBinding(trimmeddata);
    										// Only 4 columns inside key layout file
    										if (strings.length > 3) { 
    											// With four or more tokens, column 3 becomes the
    											// state unless it is a bare "#". With three or
    											// fewer, the state is set to an empty string, so
    											// writeKeyLayoutFile never meets a null state for
    											// parsed rows.
    											if (i==3 && !trimmeddata.equals("#")) {
    												k.setKeyState(trimmeddata);
    											}
    										} else {
    											k.setKeyState("");
    										}
    									}
										mKeys.add(k);
    								}
    							}
    						}	
    					} catch (IOException ex) {Log.v(TAG,ex.toString());
    					}
    				}
    				fIn.close();
    			} catch (FileNotFoundException e) {Log.v(TAG,"file not found: "+e.getMessage());
    			} catch (IOException e) {Log.v(TAG,e.toString());
    			}
		    	Thread.sleep(1000);
		        Log.i("ARRAY", ""+ mKeys.size());
    		}
	    } catch (Exception e) { 
            Log.v("BACKGROUND_PROC", e.toString());
	    }
        // Runs on every path, including after the catch, so the progress dialog is always
        // dismissed.
        runOnUiThread(returnRes);
    }

    
    // Handles clicks on list items
    private AdapterView.OnItemClickListener mListClickedHandler= new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView parent, View v, int position, long id) {
  			// The position indexes mKeys directly; this relies on returnRes having added the same
  			// Keys to the adapter in the same order.
  			Key k = mKeys.get(position);
  		 	Intent i = new Intent();	 	
  			i.setClassName("com.calrotor.buttonremapper","com.calrotor.buttonremapper.EditKey");
  			// Remembered so the result can be applied to the same row; the current key fields
  			// travel to EditKey as extras.
  			mKeyEdit = position;
  			i.putExtra("buttonOriginalBinding", k.getOriginalBinding());
  			i.putExtra("buttonName", k.getKeyName());
  			i.putExtra("buttonBinding", k.getKeyBinding());	
  			i.putExtra("buttonState", k.getKeyState());			
  			startActivityForResult(i, BUTTON_EDIT);  			
			}    	
    };
	

    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);

		switch (requestCode) {
			case (BUTTON_EDIT) : {
				if (resultCode == Activity.RESULT_OK) {
					// Only the binding and state come back from EditKey; the name and original
					// binding are kept.
					if (mKeyEdit > -1) {
						Key k = mKeys.get(mKeyEdit);
						k.setKeyBinding(i.getStringExtra("buttonBinding"));
						k.setKeyState(i.getStringExtra("buttonState"));
						mKeys.set(mKeyEdit, k);
	                    if(mKeys != null && mKeys.size() > 0){
	                        // The adapter's backing list is a different object from mKeys, so it
	                        // is cleared and refilled to mirror mKeys before redrawing.
	                        this.mAdapter.clear();
	                        for(int j=0;j<mKeys.size();j++)
	                        	this.mAdapter.add(mKeys.get(j));
	                    }
						this.mAdapter.notifyDataSetChanged();
					}
				}
			break;
			}
		} 
	}
	
    /**
     * Reads the .bu backup made on first launch and maps each key line's column 1 to its column 2.
     * A later line with the same column 1 overwrites the earlier one. If the backup is missing,
     * the error is logged and an empty table is returned.
     */
    private Hashtable populateOriginalBindings() {
    	Hashtable ht = new Hashtable();

    	if (mKeylayoutFile != null) {
			try {
				Log.v(TAG,"init original bindings");
				FileInputStream fIn = openFileInput(mKeylayoutFile+".bu");
				if (fIn!=null) {
					InputStreamReader isr = new InputStreamReader(fIn);
					BufferedReader buffreader = new BufferedReader(isr, 8192);
					String line;
					try {
						while (( line = buffreader.readLine()) != null)
						{
							if (line.contains("key")) {
								String keyscancode = null;
								String keyActBinding = null;
								String[] strings = line.split("\\s+"); //Split on whitespace
							
								if (!strings[0].equals("#")) {
									for (int i=0; i < strings.length;i++)
									{
										Log.v(TAG,strings[i]);
										String trimmeddata = strings[i].trim();
										if (i==1) {
											keyscancode = trimmeddata;
										}
										if (i==2)
											keyActBinding = trimmeddata;
									}
									ht.put(keyscancode, keyActBinding);
								}
							}
						}
					} catch (IOException ex) {Log.v(TAG,ex.toString());
					}
				}
				fIn.close();
			} catch (FileNotFoundException e) {Log.v(TAG,"file not found: "+e.getMessage());
			} catch (IOException e) {Log.v(TAG,e.toString());
			}
    	}
    	return (ht);
    }
    
    // Detect keylayout file that is being used by the input system
    private void searchKeyLayout() {
		String subdir_children[];
		boolean found = false;
		// Each input device under /sys/devices/virtual/input is checked through its uevent file.
		// The loop continues after a match, so the last matching device in list order decides
		// mKeylayoutFile.
		File dir = new File("/sys/devices/virtual/input");
		String [] children = dir.list();
		if (children != null) {
			for (int i = 0; i < children.length; i++) { //Check devices in each inputx directory
				Log.v("Found", children[i]);
				if (children[i].contains("input")) {
					File subdir = new File("/sys/devices/virtual/input/"+children[i]);
					subdir_children = subdir.list();
					if (subdir_children != null) {
						for (int j = 0; j < subdir_children.length; j++) {
							Log.v("And found",subdir_children[j]);
							if (subdir_children[j].contains("uevent")) {
								String ueventfile = subdir+"/"+"uevent";
								// On a match, isKeymapFile itself sets mKeylayoutFile and stores
								// it in preferences.
								if (isKeymapFile(ueventfile)) { // Get index of the keylayout file
									found = true;
									Log.v(TAG, "gevonden");
								}
							}
						}
					}
				}
			}
			// Falls back to qwerty.kl only when the directory could be listed; if it cannot be
			// listed, mKeylayoutFile keeps whatever value it had.
			if (!found) {
				Log.v(TAG, "no specific mapping used. Setting the layout file to default (qwerty.kl)");
				mKeylayoutFile = "qwerty.kl";
			}
		}
    }

	private boolean isKeymapFile(String ueventfile) {
		Log.v(TAG,ueventfile);
		// The sysfs file is copied to a private file named check so that openFileInput can read
		// it.
		copyfile(ueventfile,getFilesDir()+"/check");
		try {
			FileInputStream fIn = openFileInput("check");
			if (fIn!=null) {
				InputStreamReader isr = new InputStreamReader(fIn);
				BufferedReader buffreader = new BufferedReader(isr, 8192);
				String line;
				try {
					while (( line = buffreader.readLine()) != null)
					{
			    		if (line.contains("NAME=")) {
			    			// Takes the text between the first and last double quote, so
			    			// NAME="foo" yields foo, which is then looked up as
			    			// /system/usr/keylayout/foo.kl.
			    			String filename = line.substring(line.indexOf("\"")+1, line.lastIndexOf("\""));
							File keylayoutFile = new File("/system/usr/keylayout/"+filename+".kl");
							Log.v("KEYLAYOUT NAME",filename);
							Log.v("KEYLAYOUT FILE",keylayoutFile.toString());
							// Check if the parsed keylayout file does exist
							if (keylayoutFile.exists()) {
								// Ignore these types of files
								if (filename.equals("sec_jack") || filename.equals("s3c-keypad") || filename.equals("cpcap-key")) {
									Log.v(TAG,"Keylayout file used by the system, but ignored");
								} else {
									// The first existing, non-ignored layout wins for this uevent
									// file; the name is saved both in the static field and in
									// preferences.
									mKeylayoutFile = filename+".kl";
									editor.putString("keylayout_file", mKeylayoutFile);
									editor.commit();
									fIn.close();
									return true;
								}
							} else {
								// A NAME line whose layout file does not exist ends the check for
								// this device with false.
								fIn.close();
								return false;
							}
			    		}
					}
				} catch(IOException ex){
					ex.printStackTrace();
				}
			}
			fIn.close();
		} catch (FileNotFoundException e) {Log.v(TAG,"file not found: "+e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return false;
	}

	/**
	 * Byte copy in 1 KB chunks that creates or truncates the destination. A missing source or any
	 * I/O error is only logged, so callers cannot tell whether the copy succeeded.
	 */
	private void copyfile(String srFile, String dtFile){
		  try{
			  File f1 = new File(srFile);
			  File f2 = new File(dtFile);
			  InputStream in = new FileInputStream(f1);
			  f2.createNewFile();
			  OutputStream out = new FileOutputStream(f2);

			  byte[] buf = new byte[1024];
		      int len;
		      while ((len = in.read(buf)) > 0){
		    	  out.write(buf, 0, len);
		      }
		      in.close();
		      out.close();

		  }
		  catch(FileNotFoundException ex){
			  Log.v(TAG, "FileNotFoundException: "+ex.getMessage()+" in the specified directory.");
		  }
		  catch(IOException e){
			  Log.v(TAG, "IOException: "+e.getMessage());
		  }
	}
	
	 
    private void firstTimeRun() {
	    // first_run defaults to true and is cleared at the end whatever happened, so detection,
	    // backup and the unsupported-device dialog occur on the first launch only.
	    if (sharedPreferences.getBoolean("first_run", true)) {
	    	Toast.makeText(getBaseContext(), "Checking root privileges", Toast.LENGTH_SHORT).show();
	        // First make sure that we can mount system r/w
	        // First run, so needs write access. su may wait for the user to grant root, so the
	        // check runs off the UI thread.
	        new Thread(null, new Runnable() {
	        	public void run() {
	        		rootCheck();
	        	}
	        }, "RootCheck").start();
	        // Find out if the device is supported
	        searchKeyLayout();
	        // mKeylayoutFile is null here only if the input directory could not be listed, since
	        // searchKeyLayout otherwise falls back to qwerty.kl.
	        if (mKeylayoutFile != null) {
		        // Then make a backup of the current keylayout file
	    	    editor.putString("keylayout_file", mKeylayoutFile);
	    	    editor.commit();
	    	    Toast.makeText(getBaseContext(), "Backing up current key definitions", Toast.LENGTH_LONG).show();
		    	Log.v(TAG, "Making backup of "+mKeylayoutFile);
		    	// The .bu copy is what populateOriginalBindings reads and what the restore menu
		    	// copies back into /system.
		    	copyfile("/system/usr/keylayout/"+mKeylayoutFile,getFilesDir()+"/"+mKeylayoutFile+".bu");
	    	} else {
	    		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	    		alt_bld.setMessage("Sorry, your device isn't supported at the moment")
	    		.setCancelable(false)
	    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		     public void onClick(DialogInterface dialog, int id) {
	    		    	 finish();
	    		     }
	    		});
	    		AlertDialog alert = alt_bld.create();
	    		alert.setTitle("   ");
	    		alert.setIcon(R.drawable.warning);
	    		alert.show();
	    	}
		    editor.putBoolean("first_run", false);
		    editor.commit();
	    }
    }
    
    // Test if we can mount /system r/w
    private void rootCheck() {
		String ROOTFILE = "/system/check";
		
		try {
			OutputStreamWriter out = new OutputStreamWriter(openFileOutput(SCRIPTFILE, MODE_PRIVATE));
			// The script remounts /system read-write and writes a marker file there, so the
			// marker's existence afterwards shows that su ran and the remount succeeded.
			String script = "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system\n" +
			"echo \"1\" > /system/check";
			out.write(script);
			out.close();
		} catch (IOException e) {
		}
	    
	    try { 
	        // Output is read until end of stream, so this waits for the su process to finish on
	        // the calling thread, which is not the UI thread. Only stdout is collected.
	        Process myproc = Runtime.getRuntime().exec(new String[]{ "su", "-c", "chmod 700 "+getFilesDir()+"/"+SCRIPTFILE+" && "+getFilesDir()+"/"+SCRIPTFILE }); 
	        BufferedReader reader = new BufferedReader(new InputStreamReader(myproc.getInputStream())); 
	        StringBuilder sb = new StringBuilder(); 
	        String line = null; 
	        String separator = System.getProperty("line.separator"); 
	        while((line = reader.readLine()) != null) { 
	            sb.append(line); 
	            sb.append(separator); 
	        } 
	        Log.d(TAG, "Command output:"); 
	        Log.d(TAG, sb.toString()); 
	    } catch (Exception e) { 
	        Log.e(TAG, "error: " + e.getMessage(), e); 
	    } 
	    // Checked only after the su output has been read to its end; a missing marker shows a
	    // blocking dialog that finishes the activity.
	    File f= new File(ROOTFILE);
	    if (!f.exists())
    	runOnUiThread(new Runnable() {
    	public void run() {
	    	AlertDialog.Builder alt_bld = new AlertDialog.Builder(remap.this);
	    	alt_bld.setMessage("Sorry, you don't seem to have full root r/w access. App will exit after you click OK")
	    	.setCancelable(false)
	    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
	    		finish();
	    	}});
	    	AlertDialog alert = alt_bld.create();
	    	alert.setTitle("   ");
	    	alert.setIcon(R.drawable.warning);
	    	alert.show();
    	}});
	}

	// Saves Key data into keylayout file
    public void writeKeyLayoutFile() {
    	// Overwrites the local working copy in the files dir that onClick then copies into
    	// /system.
    	File f= new File(getFilesDir()+"/"+mKeylayoutFile);
     	try {
     		FileOutputStream fop = new FileOutputStream(f);
    		if (f.exists()) {
     			if(mKeys != null && mKeys.size() > 0){
     				for(int i=0;i<mKeys.size();i++) {
    					// One line per Key in list order, as "key", name, binding and state
    					// separated by four spaces; comment lines and other lines of the source
    					// file are not carried over.
    					fop.write("key    ".getBytes());
    					fop.write(mKeys.get(i).getKeyName().getBytes());
    					fop.write("    ".getBytes());
    					fop.write(mKeys.get(i).getKeyBinding().getBytes());
    					fop.write("    ".getBytes());
    					fop.write(mKeys.get(i).getKeyState().getBytes());
    					fop.write("\n".getBytes());
     				}
    			}
     			fop.flush();
     			fop.close();
     			System.out.println("The data has been written");
    		}
     	} catch (FileNotFoundException e) {
			Log.v("ButtonRemapper","File not found "+e.toString());
     	} catch (IOException e) {
     		e.printStackTrace();
		} 
    }

    // Writes the script file and runs it as root
    private void runScript(String script) {
    	// The script is written to a private file and then run by su via chmod 700 && path; if
    	// writing fails, the error is logged and nothing is run.
    	try {
			OutputStreamWriter out = new OutputStreamWriter(openFileOutput(SCRIPTFILE, MODE_PRIVATE));
			out.write(script);
			out.close();
		} catch (IOException e) {
			 Log.e(TAG, "error: " + e.getMessage(), e); 
			 return;
		}

	    try { 
	        Process myproc = Runtime.getRuntime().exec(new String[]{ "su", "-c", "chmod 700 "+getFilesDir()+"/"+SCRIPTFILE+" && "+getFilesDir()+"/"+SCRIPTFILE }); 
	        BufferedReader reader = new BufferedReader(new InputStreamReader(myproc.getInputStream())); 
	        StringBuilder sb = new StringBuilder(); 
	        String line = null; 
	        String separator = System.getProperty("line.separator"); 
	        // Reading stdout to its end makes this call wait for the script to finish; stderr is
	        // not read.
	        while((line = reader.readLine()) != null) { 
	            sb.append(line); 
	            sb.append(separator); 
	        } 
	        Log.d(TAG, "command output:"); 
	        Log.d(TAG, sb.toString()); 
	    } catch (Exception e) { 
	        Log.e(TAG, "error: " + e.getMessage(), e); 
	    } 
	} 
    
    

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
		 MenuInflater inflater = getMenuInflater();
		 inflater.inflate(R.menu.menu, menu);
		 return true;
	 }
	 
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	   switch (item.getItemId()) {
	   case R.id.menu_settings:
	     startActivity(new Intent(this, Settings.class));
	     return true;
	   case R.id.menu_help:
	     startActivity(new Intent(this, Help.class));
	     return true;
	   case R.id.menu_restore:
		   AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		   alt_bld.setMessage("Restore original button bindings? ")
				   .setCancelable(false)
				   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {	
		                	// Same remount, cat and chmod steps as Apply, but the source is the
		                	// .bu backup, which puts the original layout file back.
		                	String command = "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system\n" +
		                			"cat "+getFilesDir()+"/"+mKeylayoutFile+".bu"+" > "+"/system/usr/keylayout/"+mKeylayoutFile + "\n" +
		                			"chmod 644 /system/usr/keylayout/"+mKeylayoutFile;
							   runScript(command);
						       new AlertDialog.Builder(remap.this)
						       		.setMessage("Reboot your device to effectuate the change")
						       		.setPositiveButton("OK", null).show();
		                }
		            })
	 		   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog, int id) {
	 					dialog.cancel();
	 				}
	   			});
		   AlertDialog alert = alt_bld.create();
		   alert.show();
	     return true;
	   case R.id.menu_about:
		 startActivity(new Intent(this, About.class));
		 return true;
	   default:
	     return false;
	   }
	 }	
	 
    
    
	
	// Adapter for list view
    private class KeyAdapter extends ArrayAdapter<Key> {
        /**
         * The list given by the constructor, which is the one mKeys pointed to in onCreate; add
         * and clear on the adapter change this list.
         */
        private ArrayList<Key> items;
        public KeyAdapter(Context context, int textViewResourceId, ArrayList<Key> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Recycled row views are reused, and a row layout is inflated only when none is
                // supplied.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.row_key, null);
                }
                Key k = items.get(position);
                if (k != null) {
                        TextView key = (TextView) v.findViewById(R.id.key);
                        TextView originalBinding = (TextView) v.findViewById(R.id.originalBinding);
                        TextView binding = (TextView) v.findViewById(R.id.binding);
                        TextView state = (TextView) v.findViewById(R.id.state);
                        
                        if (key != null) {
                            key.setText(k.getKeyName());                            
                        }
                        if(originalBinding != null) {
                        		// The original binding is shown in parentheses next to the current
                        		// binding so that edits are visible.
                        		originalBinding.setText("("+Key.prettyPrint(k.getOriginalBinding())+")");
                        }
                        if(binding != null) {
                        		binding.setText(Key.prettyPrint(k.getKeyBinding()));
                        }
                        if (state != null) {
                            // State is shortened for the row: WAKE becomes W, WAKE_DROPPED becomes
                            // W_D, and anything else, including an empty state, becomes a space.
                            String finalstate = " ";
                        	if (k.getKeyState().equals("WAKE"))
                            	finalstate = "W";
                            else if (k.getKeyState().equals("WAKE_DROPPED"))
                            	finalstate = "W_D";
                            state.setText(finalstate);
                        }
                }
                return v;
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Only delegates to the superclass; no state is rebuilt here.
	    super.onConfigurationChanged(newConfig);
	}

}
