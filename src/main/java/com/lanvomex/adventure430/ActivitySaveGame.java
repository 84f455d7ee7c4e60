/*
 * Lets the player choose a name for a save. It first loads the existing saved-game files on a
 * background task, then lists each one with its name and last-modified date beside a text field
 * for a new name. Adding a unique name, or confirming a replace of a listed save, returns that
 * name plus ".txt" to the calling activity with RESULT_OK; Cancel returns RESULT_CANCELED.
 * Deleting a listed save removes its file and list entry after a confirmation dialog. The field
 * mSavedGame carries the chosen name from the row buttons into the dialogs and the result, and the
 * views are wired only after loading succeeds.
 */
package com.lanvomex.adventure430;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvomex.adventure430.Utilities.Utilities;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Handles saving the current game.
 */
public class ActivitySaveGame extends Activity {
	// Dialog ids
	private static final int DIALOG_ASK_REPLACE = 1010;
	private static final int DIALOG_ASK_DELETE = 1020;

	// Return value
	public static final String KEY_SAVED_GAME_NAME = "com.lanvomex.adventure430.savedgamename";
	/**
	 * Holds the name without the .txt extension; returnSavedGameName and the delete dialog append
	 * it. It is kept across recreation through the instance state, so a reopened dialog still
	 * targets the same save.
	 */
	public String mSavedGame = "";	// name of the game being saved, replaced or deleted
	
	// Allows ListView to be updated after loaded
	private ArrayList<File> mSavedGames = null;
	/**
	 * Formats each row's date line as abbreviated weekday, abbreviated month, two-digit day and
	 * year, in US English whatever the device locale.
	 */
	private DateFormat mDateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.US);
	
	// Handles allowed characters in the save file name.
	InputFilter filterChar = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Each change is checked as a whole: if any inserted character is not a letter, digit,
			// underscore or space, the entire chunk is rejected. For example, pasting "a-b"
			// inserts nothing, while typing "a" is kept.
			boolean keepAll = true;
			for (int i = start; i < end; i++) {
				if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '_' && source.charAt(i) != ' ') {
					keepAll = false;
					break;
				}
			}
			// Returning null tells the framework to accept the source unchanged; returning an
			// empty string replaces it with nothing.
			String result = null;
			if (keepAll == false) {
				result = "";
			}
			return result;
		}
	};
	
	// Handles max characters for the save game file name.
	InputFilter.LengthFilter filterLength = new InputFilter.LengthFilter(32);
	
	///////////////////////////////////////////////////////////
	// Overridden activity methods
	///////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_savegame);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	// Loading runs off the UI thread and the views are wired in LoadSavedGames.onPostExecute,
    	// so nothing responds to clicks until the list has been read.
    	new LoadSavedGames().execute();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the name the replace or delete dialog refers to; Bundle.getString yields
			// null if the key is absent.
			mSavedGame = savedInstanceState.getString(KEY_SAVED_GAME_NAME);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_SAVED_GAME_NAME, mSavedGame);
	}
		
	///////////////////////////////////////////////////////////
	// Private methods
	///////////////////////////////////////////////////////////
	
    private void initDisplay() {
        final EditText edittextSaveName;
        ListView listviewSave;
        ImageButton buttonAdd;
        Button buttonCancel;
        
        // Called only from LoadSavedGames.onPostExecute once mSavedGames is set, because the
        // adapter built here reads that list for its count and rows.
        edittextSaveName = (EditText)findViewById(R.id.edittextSaveName);
        listviewSave = (ListView)findViewById(R.id.listviewSave);
        buttonAdd = (ImageButton)findViewById(R.id.buttonAdd);
        buttonCancel = (Button)findViewById(R.id.buttonCancel);
        buttonAdd.setOnClickListener(mButtonAddListener);
        buttonCancel.setOnClickListener(mButtonCancelListener);
        listviewSave.setAdapter(new SavedGameAdapter(this));
        // Filters run in array order: characters are screened first, then input is capped at 32
        // characters, before .txt is added to form the file name.
        edittextSaveName.setFilters(new InputFilter[] {filterChar, filterLength});
        return;
    }
    
    // Creates any dialogs that this activity needs.
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	AlertDialog.Builder builder;
    	
        // Reached through showDialog for the replace and delete ids. On No or cancel each dialog
        // is removed rather than just dismissed, so the next showDialog builds it afresh.
        switch (id) {
	        case DIALOG_ASK_REPLACE:
	        	builder = new AlertDialog.Builder(this);
	        	builder.setTitle(R.string.savedgames_title);
	        	builder.setMessage(getString(R.string.savedgames_confirm_replace));
	        	builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {	        
	    			@Override
	    			public void onClick(DialogInterface dialogInterface, int which) {
	    				// Yes returns the existing save's name as the result through the same path
	    				// as adding a new name, which also finishes the activity.
	    				returnSavedGameName();
	    			}
	    		});
	        	builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {	        
	        		@Override
	        		public void onClick(DialogInterface dialogInterface, int which) {
	        			removeDialog(DIALOG_ASK_REPLACE);
	        		}
				});
	        	builder.setCancelable(true);
	        	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {        
	    			@Override
	    			public void onCancel(DialogInterface dialogInterface) {
	    		    	removeDialog(DIALOG_ASK_REPLACE);
	    			}
				});
	        	dialog = builder.create();
	        	break;
	        	
	        case DIALOG_ASK_DELETE:
	        	builder = new AlertDialog.Builder(this);
	        	builder.setTitle(R.string.savedgames_title);
	        	builder.setMessage(getString(R.string.savedgames_confirm_delete));
	        	builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {	        
	    			@Override
	    			public void onClick(DialogInterface dialogInterface, int which) {
			        	// Rebuilds the file name from the stripped name, then deletes that file
			        	// with Context.deleteFile.
			        	String fileName = mSavedGame + ".txt";

		        		deleteFile(fileName);
    			        
		        		// Find the item in collection and delete it
		        		for (int i = 0; i < mSavedGames.size(); i++) {
		        			if (mSavedGames.get(i).getName().equalsIgnoreCase(fileName)) {
		        				mSavedGames.remove(i);
		                		// Update the ListView
	        			        ListView listviewSRGames = (ListView)findViewById(R.id.listviewSave);
		                        SavedGameAdapter adapter = (SavedGameAdapter)listviewSRGames.getAdapter();
		                        adapter.notifyDataSetChanged();
		        				break;
		        			}
		        		}
		        		
	    				removeDialog(DIALOG_ASK_DELETE);
	    			}
				});
	        	builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {	        
	        		@Override
	        		public void onClick(DialogInterface dialogInterface, int which) {
	        			removeDialog(DIALOG_ASK_DELETE);
	        		}
				});
	        	builder.setCancelable(true);
	        	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {        
	    			@Override
	    			public void onCancel(DialogInterface dialogInterface) {
	    		    	removeDialog(DIALOG_ASK_DELETE);
	    			}
				});
	        	dialog = builder.create();
	        	break;
	        	
	        default:
	            // Ids other than the two above go to the superclass.
	            dialog = super.onCreateDialog(id);
	            break;
        }
        
        return dialog;
    }
    
    // Puts together end results and returns the value to the main activity.
    private void returnSavedGameName() {
    	Bundle bundle;
    	Intent intent;
    	
        bundle = new Bundle();
        // The result always carries the extension; for example, a name of "cave 2" is returned as
        // "cave 2.txt".
        bundle.putString(KEY_SAVED_GAME_NAME, mSavedGame + ".txt");
        intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
	
	///////////////////////////////////////////////////////////
	// Private classes
	///////////////////////////////////////////////////////////
	
    private class SavedGameAdapter extends BaseAdapter {
    	/**
    	 * Rows come straight from the enclosing activity's mSavedGames, and a row's list position
    	 * doubles as its item id.
    	 */
    	LayoutInflater mInflater;
    	
    	SavedGameAdapter(Context context) {
    		mInflater = LayoutInflater.from(context);
    	}

    	// Keeps every row enabled.
    	@Override
    	public boolean isEnabled(int position) {
    		return true;
    	}
    	
		@Override
		public int getCount() {
			return mSavedGames.size();
		}

		@Override
		public Object getItem(int position) {
			return mSavedGames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row for every call and does not use convertView.
			View listItemView;
			TextView textviewSRGame, textviewSRDate;
			ImageButton imagebuttonReplace, imagebuttonDelete;
		
			// Inflate the layout
			listItemView = mInflater.inflate(R.layout.row_save, null);
			
			// Update the widgets
			textviewSRGame = (TextView)listItemView.findViewById(R.id.textviewSRGame);
			textviewSRDate = (TextView)listItemView.findViewById(R.id.textviewSRDate);
			imagebuttonReplace = (ImageButton)listItemView.findViewById(R.id.buttonReplace);
			imagebuttonDelete = (ImageButton)listItemView.findViewById(R.id.buttonDelete);

			// Names and dates		
			textviewSRGame.setText(Utilities.stripFileExtension(mSavedGames.get(position).getName()));
			// Shows the file's last-modified time through mDateFormat.
			textviewSRDate.setText(mDateFormat.format(new Date(mSavedGames.get(position).lastModified())));
			
			// Buttons
			imagebuttonReplace.setTag(position);
			// Each row's buttons carry their position as a tag. The shared replace and delete
			// listeners read it back to index mSavedGames.
			imagebuttonReplace.setOnClickListener(mButtonReplaceListener);
			imagebuttonDelete.setTag(position);
			imagebuttonDelete.setOnClickListener(mButtonDeleteListener);

			return listItemView;
		}
    }
		
    /**
     * Reads the save list on a background thread and hands it to the activity on the UI thread.
     * Its own mSavedGames field shadows the activity's and is copied over only on success.
     */
    private class LoadSavedGames extends AsyncTask<Void, Void, Boolean> {
		private ArrayList<File> mSavedGames;
		private String mErrorMessage;
		public LoadSavedGames() {
			mErrorMessage = "";
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = true;
			try {
				// Any exception is caught and its message kept for the toast shown in
				// onPostExecute.
				mSavedGames = Utilities.getSaveGameList(ActivitySaveGame.this);
			}
			catch (Exception ex) {
				result = false;
				mErrorMessage = ex.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Assigned before initDisplay so that the adapter it creates sees the list.
				ActivitySaveGame.this.mSavedGames = mSavedGames;
				ActivitySaveGame.this.initDisplay();
			}
			else {
				// On failure the activity closes after the toast without calling setResult, so the
				// caller receives the default canceled result.
				Toast.makeText(ActivitySaveGame.this, "Unable to process this request. \n\n" + mErrorMessage, Toast.LENGTH_LONG).show();
				finish();
			}
		}
    }
        
	///////////////////////////////////////////////////////////
	// Listeners (private)
	///////////////////////////////////////////////////////////

    // Handles click for Cancel button.
    View.OnClickListener mButtonCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	
	// Handles click for Add button.
    View.OnClickListener mButtonAddListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
	    	EditText edittextSaveName = (EditText)findViewById(R.id.edittextSaveName);
	    	// Leading and trailing spaces are trimmed, so a blank or all-space entry is refused
	    	// with a toast.
	    	String saveName = edittextSaveName.getText().toString().trim();
	    	if (saveName.length() == 0) {
	    		Toast.makeText(ActivitySaveGame.this, R.string.savedgames_error_name_required, Toast.LENGTH_LONG).show();
	    		return;
	    	}
	    	
	    	// Format name and look for duplicate
	    	saveName = saveName + ".txt";
			// Compares the name plus .txt case-insensitively with every loaded file, so "Cave" is
			// refused when "cave.txt" exists.
			for (File f : mSavedGames) {
				if (f.getName().equalsIgnoreCase(saveName)) {
					Toast.makeText(ActivitySaveGame.this, R.string.savedgames_error_name_duplicate, Toast.LENGTH_LONG).show();
					return;
				}
			}
	    	
	    	// Stores the trimmed name without the extension; returnSavedGameName adds .txt back.
	    	mSavedGame = edittextSaveName.getText().toString().trim();
	    	returnSavedGameName();
		}
	}; 
	
	// Handles clicks for the Replace buttons.
    View.OnClickListener mButtonReplaceListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Reads the row position that getView stored, then saves the stripped file name for
			// the replace dialog before showing it.
			int idx = (Integer)view.getTag();
			if (idx >= 0) {
				File file = mSavedGames.get(idx);
				mSavedGame = Utilities.stripFileExtension(file.getName());
        		showDialog(DIALOG_ASK_REPLACE);
			}
		}
	};
	
	// Handles click for the Delete buttons.
    View.OnClickListener mButtonDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Same lookup as Replace, but the stored name feeds the delete dialog, which builds
			// the file name from it.
			int idx = (Integer)view.getTag();
			if (idx >= 0) {
				File file = mSavedGames.get(idx);
				mSavedGame = Utilities.stripFileExtension(file.getName());
        		showDialog(DIALOG_ASK_DELETE);
			}
		}
	};
	
}
