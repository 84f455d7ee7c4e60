/*
 * Shows the candidate sentences from a voice recognition pass as a list and returns the one the
 * user taps. The matches arrive in the launching intent under KEY_VOICE_MATCHES and are written to
 * the instance state, so on recreation onRestoreInstanceState reloads them and rebuilds the
 * display. Tapping a row sends that string back under KEY_VOICE_COMMAND with RESULT_OK and closes;
 * Cancel closes with RESULT_CANCELED.
 */
package com.lanvomex.adventure430;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lanvomex.adventure430.Utilities.Utilities;

import java.util.ArrayList;

public class ActivityVoiceResults extends Activity {
	// Return value
	public static final String KEY_VOICE_COMMAND = "com.lanvomex.adventure430.voicecommand";
	
	// Passed into the activity
	public static final String KEY_VOICE_MATCHES = "com.lanvomex.adventure430.voicematches";
	public String mSavedGame = "";
	/**
	 * Backs the list adapter. It is replaced wholesale by the intent extra or by the restored
	 * state.
	 */
	private ArrayList<String> mVoiceMatches = new ArrayList<String>();
	
	///////////////////////////////////////////////////////////
	// Overridden activity methods
	///////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voiceresults);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Without a saved state the matches come from the intent extras; otherwise
		// onRestoreInstanceState() restores them and sets up the display.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey(KEY_VOICE_MATCHES)) {
					// Takes the list stored by the launcher under the matches key; an empty list
					// shows an empty screen where only Cancel works.
					mVoiceMatches = extras.getStringArrayList(KEY_VOICE_MATCHES);
				}
				else {
					Utilities.errorLog("There should have been voice matches, but none were in the bundle.");
					finish();
				}
				initDisplay();
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Replaces the matches with the copy stored by onSaveInstanceState, then rebuilds the
			// views, since onCreate skips initDisplay whenever a saved state exists.
			mVoiceMatches = savedInstanceState.getStringArrayList(KEY_VOICE_MATCHES);
		}
		initDisplay();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current matches so the list survives recreation, such as after a rotation.
		outState.putStringArrayList(KEY_VOICE_MATCHES, mVoiceMatches);
	}

	
	///////////////////////////////////////////////////////////
	// Private methods
	///////////////////////////////////////////////////////////
	
    private void initDisplay() {
        ListView listviewVoice;
        Button buttonCancel;
        
        listviewVoice = (ListView)findViewById(R.id.listviewVoice);
        buttonCancel = (Button)findViewById(R.id.buttonCancel);
        
        buttonCancel.setOnClickListener(mButtonCancelListener);
        // Shows each match as one row in the platform's single-line list item layout, with the
        // adapter wrapping mVoiceMatches itself.
        listviewVoice.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mVoiceMatches));
        listviewVoice.setOnItemClickListener(mListViewVoiceItemClickListener);
        
        return;
    }
    
    // Puts together end results and returns the value to the main activity.
    private void returnVoiceMatch(String sentence) {
    	Bundle bundle;
    	Intent intent;
    	
        bundle = new Bundle();
        bundle.putString(KEY_VOICE_COMMAND, sentence);
        intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
	
	///////////////////////////////////////////////////////////
	// Listeners (private)
	///////////////////////////////////////////////////////////
	
	AdapterView.OnItemClickListener mListViewVoiceItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String sentence;
			
			// The adapter's item at the tapped position is the match string, which becomes the
			// returned command.
			sentence = (String)parent.getItemAtPosition(position);
			returnVoiceMatch(sentence);
		}
	};
	
    // Handles click for Cancel button.
    View.OnClickListener mButtonCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	
}
