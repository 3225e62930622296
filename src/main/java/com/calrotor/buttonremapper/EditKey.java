/*
 * Edits one key's remapping. The caller passes the key's name, original binding, current binding
 * and state as extras, and the two spinners start at those values. The spinner listeners store the
 * picked action and state in fields, and Save returns those fields in a RESULT_OK intent. A field
 * is still null if its listener has not run before Save is tapped.
 */
package com.calrotor.buttonremapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class EditKey extends Activity {
	
	private Spinner spAction;
	private Spinner spState;
	private Button cancelButton;
	private Button saveButton;
	
	private TextView keyName;
    private String selectedAction;
    private String selectedState;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		
		spAction = (Spinner) findViewById(R.id.spinnerAction);
		spState = (Spinner) findViewById(R.id.spinnerState);
		cancelButton = (Button)findViewById(R.id.btCancel);
		saveButton = (Button)findViewById(R.id.btSave);
		keyName = (TextView)findViewById(R.id.keyName);
		
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry these extras, because getExtras returns null when there
		// are none and these lookups would then throw.
		final String buttonName = extras.getString("buttonName");
		final String buttonOriginalBinding = extras.getString("buttonOriginalBinding");
		final String buttonBinding = extras.getString("buttonBinding");
		final String buttonState = extras.getString("buttonState");
		
        keyName.setText(buttonName + " (" + buttonOriginalBinding + ")");
        
        saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
                // The binding goes back in stored form, so "Volume up" is sent as "VOLUME_UP". The
                // state is sent as "" when NONE was picked.
                i.putExtra("buttonBinding", selectedAction);
                i.putExtra("buttonState", selectedState);
                setResult(RESULT_OK, i);
                finish();
			}
		});
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns no data intent, so the caller gets only RESULT_CANCELED.
				setResult(RESULT_CANCELED, null);
	            finish();
			}
		});
        
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
	                this, android.R.layout.simple_spinner_item, Key.Actions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        spAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int position, long arg3) {
				int selectedPostion = spAction.getSelectedItemPosition();
				
				// Maps the picked label back to its stored name. For example, position 11, "Media
				// play pause", gives "MEDIA_PLAY_PAUSE".
				selectedAction = Key.reformat(Key.Actions[selectedPostion]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	        
	    spAction.setAdapter(dataAdapter);
	    
	    // The stored binding "VOLUME_UP" shows as "Volume up"; it must be non-empty for
	    // prettyPrint, and an unlisted label gives position 0.
	    int index = Key.getActionPostion(Key.prettyPrint(buttonBinding));
	    spAction.setSelection(index);
	    
	    ArrayAdapter<String> dataAdapterState = new ArrayAdapter<String>(this,
	                android.R.layout.simple_spinner_item, Key.States);
	    dataAdapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    spState.setAdapter(dataAdapterState);
	    // The stored state must match an entry of States exactly, because getPosition gives -1
	    // otherwise. An empty state, which Save sends for NONE, is not one of the entries.
	    int stateIndex = dataAdapterState.getPosition(buttonState);
	        
	    spState.setSelection(stateIndex);
	    spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				int selectedPostion = spState.getSelectedItemPosition();
				// NONE is returned as an empty string, so the caller receives "" for no state
				// rather than the label.
				if (Key.States[selectedPostion].equals("NONE"))
                    selectedState = "";
                else
                    selectedState = Key.States[selectedPostion];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
}
