/*
 * Lets the player pick a saved game and hands its file name back to the caller. On creation an
 * AsyncTask fetches the saved-game files off the main thread. Only on success does it store the
 * list in the activity and attach the adapter and click listeners; otherwise it shows a toast and
 * finishes. Tapping a row records the stripped name in mSavedGame and opens a yes/no dialog. Yes
 * returns that name plus ".txt" under KEY_RESUMED_GAME_NAME with RESULT_OK, and Cancel returns
 * RESULT_CANCELED. mSavedGame is kept in the instance state so that a recreated dialog still
 * returns the chosen game.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
 * Activity class for displaying the resume game list.
 */
public class ActivityResumeGame extends Activity {

    /**
     * Managed dialog id shared by showDialog, onCreateDialog and removeDialog; it only has to
     * differ from any other dialog id this activity uses.
     */
    private static final int DIALOG_ASK_RESUME = 1010;

    /** Game resumed key. */
    public static final String KEY_RESUMED_GAME_NAME = "com.lanvomex.adventure430.resumedgamename";


    private ListView listviewResume;
    /**
     * Chosen game name as returned by Utilities.stripFileExtension; returnSavedGameName appends
     * .txt to it.
     */
    public String mSavedGame = "";

    /**
     * Stays null until the background load succeeds; the adapter is created only after that, so it
     * does not read this list before then.
     */
    private ArrayList<File> mSavedGames = null;

    /**
     * The locale is fixed to US, so weekday and month names in the date column are English
     * whatever the device language.
     */
    private DateFormat mDateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.US);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resumegame);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Load the list of saved files in the background
        new LoadSavedGames().execute();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the picked name so that the managed resume dialog, which Android shows
            // again after recreation, still returns the game chosen before.
            mSavedGame = savedInstanceState.getString(KEY_RESUMED_GAME_NAME);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_RESUMED_GAME_NAME, mSavedGame);
    }


    /**
     * Adapter for the resume game listview.
     */
    private class SavedGameAdapter extends BaseAdapter {

        LayoutInflater mInflater;

        SavedGameAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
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
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Create a new view
            View view = mInflater.inflate(R.layout.row_resume, null);

            TextView textviewSRGame = (TextView)view.findViewById(R.id.textviewSRGame);
            TextView textviewSRDate = (TextView)view.findViewById(R.id.textviewSRDate);

            textviewSRGame.setText(Utilities.stripFileExtension(mSavedGames.get(position).getName()));
            // Shows the file's last-modified time, in milliseconds since the epoch, formatted with
            // mDateFormat.
            textviewSRDate.setText(mDateFormat.format(new Date(mSavedGames.get(position).lastModified())));

            return view;
        }

    }


    /**
     * Asynchronous task to find saved game files.
     */
    private class LoadSavedGames extends AsyncTask<Void, Void, Boolean> {
        /**
         * Shadows the activity's field of the same name; it is copied across only in
         * onPostExecute, on the main thread, and only when the load succeeded.
         */
        private ArrayList<File> mSavedGames;
        private String mErrorMessage = "";

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any exception aborts the load, and its message is kept for the toast shown in
                // onPostExecute.
                mSavedGames = Utilities.getSaveGameList(ActivityResumeGame.this);
            } catch (Exception e) {
                mErrorMessage = e.getMessage();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                // Setup display
                ActivityResumeGame.this.mSavedGames = mSavedGames;
                initDisplay();
            } else {
                Toast.makeText(ActivityResumeGame.this,
                        "Unable to process this request. \n\n" + mErrorMessage,
                        Toast.LENGTH_LONG).show();
                // On failure the activity closes without calling setResult, so the caller sees
                // RESULT_CANCELED.
                finish();
            }
        }
    }


    /**
     * Init the display elements.
     */
    private void initDisplay() {
        listviewResume = (ListView)findViewById(R.id.listviewResume);

        Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(mButtonCancelListener);


        SavedGameAdapter sgAdapter = new SavedGameAdapter(this);
        listviewResume.setAdapter(sgAdapter);
        listviewResume.setOnItemClickListener(mListViewResumeItemClickListener);
    }


    AdapterView.OnItemClickListener mListViewResumeItemClickListener =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes straight into mSavedGames through the adapter, since rows map
            // one to one to list entries.
            File file = (File)((SavedGameAdapter)ActivityResumeGame.this.listviewResume.getAdapter()).getItem(position);
            ActivityResumeGame.this.mSavedGame = Utilities.stripFileExtension(file.getName());
            // showDialog reuses the dialog once it has been created; the No and cancel handlers
            // call removeDialog so it is built again next time.
            ActivityResumeGame.this.showDialog(DIALOG_ASK_RESUME);
        }
    };


    /**
     * This method handles the click for 'Cancel' button.
     */
    View.OnClickListener mButtonCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityResumeGame.this.setResult(RESULT_CANCELED);
            finish();
        }
    };


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ASK_RESUME:
                AlertDialog.Builder alertDialogReload = new AlertDialog.Builder(this);
                alertDialogReload.setTitle(R.string.resumegames_title);
                alertDialogReload.setMessage(getString(R.string.resumegames_confirm_resume));
                alertDialogReload.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes finishes the activity with the result, so the dialog is not removed
                        // here.
                        ActivityResumeGame.this.returnSavedGameName();
                    }
                });
                alertDialogReload.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityResumeGame.this.removeDialog(DIALOG_ASK_RESUME);
                    }
                });
                alertDialogReload.setCancelable(true);
                alertDialogReload.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ActivityResumeGame.this.removeDialog(DIALOG_ASK_RESUME);
                    }
                });
                dialog = alertDialogReload.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Return the selected game name in a Bundle to be retrieved by {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}.
     */
    private void returnSavedGameName() {
        Bundle extras = new Bundle();
        // Example: a row shown as cave returns cave.txt, because the extension appended here is
        // always .txt, whatever the file's own extension was.
        String gameName = mSavedGame + ".txt";
        extras.putString(ActivityResumeGame.KEY_RESUMED_GAME_NAME, gameName);

        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        setResult(RESULT_OK,returnIntent);

        finish();
    }
}
