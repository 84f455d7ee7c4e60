/*
 * Runs the text adventure's main screen. Commands come from the keyboard, voice recognition,
 * compass buttons and the recently-used list, and each is fed to the shared AdvMain engine as one
 * turn, whose text is shown in a scrolling list and can be spoken through WrapTTS. The engine
 * calls back through listeners registered in setupGameListeners: it reads its database line by
 * line from a raw resource, appends output to mInternalResponse, and asks for saving, naming and
 * restoring games. Each turn is bracketed by RecordGame begin and end calls, and postResponseText
 * moves the collected text into ResponseList and empties it. Results from child activities
 * (options menu, save, resume, voice choices, TTS check) return through onActivityResult, which
 * often answers the engine by injecting a command.
 */
package com.lanvomex.adventure430;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvomex.LibraryEULA.Eula;
import com.lanvomex.adventure430.AdvMain.OnCloseDatabaseListener;
import com.lanvomex.adventure430.AdvMain.OnOpenDatabaseListener;
import com.lanvomex.adventure430.AdvMain.OnPickResumeGameNameListener;
import com.lanvomex.adventure430.AdvMain.OnPickSaveGameNameListener;
import com.lanvomex.adventure430.AdvMain.OnReadDatabaseListener;
import com.lanvomex.adventure430.AdvMain.OnRestoreGameListener;
import com.lanvomex.adventure430.AdvMain.OnSaveGameListener;
import com.lanvomex.adventure430.AdvMain.OnSpeakToUserListener;
import com.lanvomex.adventure430.WrapTTS.OnInitListener;
import com.lanvomex.adventure430.Utilities.MostRecentlyUsed;
import com.lanvomex.adventure430.Utilities.RecordGame;
import com.lanvomex.adventure430.Utilities.Utilities;
import com.lanvomex.adventure430.preferences.PreferenceConstants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Adventure extends Activity
{
	/**
	 * Bundle keys for the small amount of state that onSaveInstanceState keeps across a
	 * recreation; the rest is rebuilt from the AdvMain, ResponseList and preference singletons.
	 */
	private static final String KEY_JUST_SAVED_GAME = "just_saved";
	private static final String KEY_VOICE_AVAILABLE = "voice_available";
	private static final String KEY_COMPASS_DISPLAYED = "compass_displayed";
	
	private static final int DIALOG_QUIT = 1001;

	/**
	 * Message codes handled by KeyStuffHandler, so that a turn runs on a later pass of the main
	 * looper rather than inside the key, text or activity-result callback that asked for it.
	 */
	private static final int MSG_CANCEL_SAVE_RESUME = 1;
	private static final int MSG_SAVE_GAME = 2;
	private static final int MSG_RESUME_SAVED_GAME = 3;
	private static final int MSG_VOICE_COMMAND = 4;
	private static final int MSG_TEXT_COMMAND = 5;
	
	/**
	 * Request codes that tell onActivityResult which child activity is reporting back.
	 */
	private static final int REQUEST_TTSOK = 1000;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 2000;
	private static final int REQUEST_SAVE_GAME = 3000;
	private static final int REQUEST_RESUME_GAME = 4000;
	private static final int REQUEST_VOICE_COMMAND = 5000;
	private static final int REQUEST_MENU= 6000;
	
	/**
	 * Ids of the options menu entries; they are sent to ActivityOptionsMenu in a Bundle and come
	 * back under KEY_MENU_ID.
	 */
	private static final int MENU_NEW_GAME = 1001;
	private static final int MENU_SAVE_GAME = 1002;
	private static final int MENU_RESUME_GAME = 1003;
	private static final int MENU_PREFERENCES = 1004;
	private static final int MENU_QUIT = 1005;
	
	private static final int MENU_EMAIL = 1006;
	private static final int MENU_WHATS_NEW = 1007;
	
	/**
	 * Ids that onActivityResult maps to replaying recordedgame_full_1.xml through
	 * recordedgame_full_4.xml.
	 */
	private static final int MENU_REPLAY_FULL_1 = 1101;
	private static final int MENU_REPLAY_FULL_2 = 1102;
	private static final int MENU_REPLAY_FULL_3 = 1103;
	private static final int MENU_REPLAY_FULL_4 = 1104;
	
    /**
     * Name of the private file used to save or restore a game. It is set from the save or resume
     * screen's result before the engine is told to go ahead.
     */
    public String mSavedGame = "";
	/**
	 * True from a save until the next turn; while it is set, Back and Quit leave without asking
	 * for confirmation.
	 */
	private boolean mJustSavedGame = false;

	/**
	 * Text produced during the current turn, including the echoed command. postResponseText
	 * empties it after each post.
	 */
	private String mInternalResponse = "";
	private ResultsAdapter mListAdapter;
	private MRUListAdapter mMRUAdapter;
	/**
	 * Open only between the engine's open and close database callbacks; getNextLine reads from it
	 * byte by byte.
	 */
	private InputStream mDatabase;
	private EditText mInputText;
	private ListView mListView;
	private ImageButton buttonEnter;
	private ImageButton mButtonVoice;
	private View mPanelMRU;
	
	/**
	 * Written by the InitialLoads background thread and read on the UI thread, so it is volatile.
	 */
	private volatile boolean mVoiceAvailable = false;
	
	/**
	 * Font size the response rows were last built with. ResultsAdapter also uses it as a row tag
	 * to detect stale rows.
	 */
	private int mFontSize = PreferenceConstants.FONT_SIZE_DEFAULT_INT;

	private ActivityOptionsMenu.OptionsMenuItems mMenuItems = new ActivityOptionsMenu.OptionsMenuItems();
	/**
	 * Used only to test commands: decoding a command's bytes throws CharacterCodingException for
	 * anything outside US-ASCII, because a newly created decoder reports malformed input.
	 */
	private CharsetDecoder mDecoder = Charset.forName("US-ASCII").newDecoder();
	
	/**
	 * Defers turn execution. It must exist before any key, click or result callback can post to
	 * it.
	 */
	private KeyStuffHandler mHandler;
    
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.main);

		// If the agreement is not accepted, "What's New" is marked as shown so it does not appear
		// on top of the agreement later.
		if (Eula.show(this))	// show the End User License Agreement.  If Accepted...
		{
			if (savedInstanceState == null)		// no saved state, fresh start...
			{
				WhatsNew.show (this);			// show "What's New"
			}
		}
		else	// otherwise mark "What's New" as shown so it won't come up.
		{
			WhatsNew.setShown(this);
		}

		// Created before setupView wires the input listeners, which post to it.
		mHandler = new KeyStuffHandler(this);
		
		// ensure the container for recording a game is initialized.
		RecordGame.instance.initNewRecording();

		// initialize our preferences to the default values.
		AdvPreferences.INSTANCE.setContext(getApplicationContext());
		
		// Built before setupView, which attaches this adapter to the response list.
		mListAdapter = new ResultsAdapter();
		
		if (savedInstanceState == null)
		{
			// if saveInstanceState is null, then we do a brand new start.  In theory, if not,
			// the onRestoreInstanceState() method is called later with the Bundle, where we can
			// inquire.  However, that seems too late for restoring some pieces.  Such as the listview
			// losing its position after the rotation and other odd restoration issues.  Thus, we're
			// letting Android perform some of its automatic restoration of state and handling the rest
			// ourselves.  By performing a complete restart if Android comes in without an Instance state.
			
			MostRecentlyUsed.instance.loadFromStorage();
			// setupView must run before startNewGame, which uses mInputText and mButtonVoice.
			setupView();
			startNewGame();
			
			// now go off and do non-essential initializations in order to keep the user entertained...
			(new Handler()).postDelayed(new Runnable()
					{
						// The 100 ms delay lets the first screen draw before the TTS check and
						// recognizer query start in the background.
						@Override
						public void run()
						{
							// do time consuming tasks first asynchronously...
							new InitialLoads().execute();
						}
					}
					,100);
		}
		else
		{
			// A recreation (for example after rotation) keeps the running game in the singletons,
			// so only flags and widget states are restored here and no new game is started.
			if (savedInstanceState.containsKey(KEY_JUST_SAVED_GAME)) mJustSavedGame = savedInstanceState.getBoolean(KEY_JUST_SAVED_GAME);
			if (savedInstanceState.containsKey(KEY_VOICE_AVAILABLE)) mVoiceAvailable = savedInstanceState.getBoolean(KEY_VOICE_AVAILABLE);
			boolean compassDisplayed = false;
			if (savedInstanceState.containsKey(KEY_COMPASS_DISPLAYED)) compassDisplayed = savedInstanceState.getBoolean(KEY_COMPASS_DISPLAYED);

			// recreate the view and related widgets.
			setupView();
			// The engine singleton still holds the listeners of the destroyed instance, whose
			// closures point at that old activity; re-registering points the callbacks at this
			// one.
			setupGameListeners();
			
			// Restore the various widget UI states...
			enableInput(!AdvMain.instance.isGameOver());
			// The voice button is enabled only when the game is running, a recognizer exists and
			// the preference allows voice.
			mButtonVoice.setEnabled(!AdvMain.instance.isGameOver() && mVoiceAvailable && AdvPreferences.INSTANCE.isVoiceOn());
			// Scroll to the newest response; with an empty list this selects -1.
			mListView.setSelection(ResponseList.instance.getCount()-1);
			
			// restore whether the Compass or Most Recently Used panel was being displayed.
			if (mPanelMRU != null)
			{
				if (compassDisplayed)
					mPanelMRU.setVisibility(View.VISIBLE);
				else
					mPanelMRU.setVisibility(View.GONE);
			}
			
			// if the game is not over, then give focus to the command input widget.
			if (!AdvMain.instance.isGameOver()) mInputText.requestFocus();
		}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
		super.onSaveInstanceState(outState);
		// The compass or recently-used panel visibility is saved as false in layouts that have no
		// such panel.
		outState.putBoolean(KEY_JUST_SAVED_GAME, mJustSavedGame);
		outState.putBoolean(KEY_VOICE_AVAILABLE, mVoiceAvailable);
		if (mPanelMRU != null)
			outState.putBoolean(KEY_COMPASS_DISPLAYED, mPanelMRU.getVisibility() == View.VISIBLE);
		else
			outState.putBoolean(KEY_COMPASS_DISPLAYED, false);
    }
    
    private void setupView()
    {
    	// The custom action bar holds the title and the menu button, which opens the same options
    	// menu as the hardware Menu key.
    	View actionBar = findViewById(R.id.actionbar);
		TextView textviewTab = (TextView)actionBar.findViewById(R.id.textviewTab);
        textviewTab.setText(R.string.app_name);
        
        ImageButton buttonMenu = (ImageButton)actionBar.findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(mMenuOnClickListener);
        
        mInputText = (EditText)findViewById(R.id.inputText);        
        mListView = (ListView)findViewById (R.id.response_lv);
        mListView.setAdapter (mListAdapter);
        
        mButtonVoice = (ImageButton)findViewById(R.id.buttonVoiceRecog);
		buttonEnter = (ImageButton)findViewById(R.id.buttonEnter);

		// There are at least two versions of this activity view that get dynamically loaded based on screen real estate.
		// If lots of real estate, then the Most Recently Used commands appears to the right of main UI content.
		// If minimal real estate, then the commands do NOT appear.   As we want to code the same activity to handle
		// both versions, we check for the existence of certain components in the mPanelMRU hierarchy.
		// In other words, if our attempt to get the ListView fails, we know we're called upon to handle the minimal real
		// estate version of the UI.
		
		mPanelMRU = findViewById(R.id.panelMRU);
		ImageButton buttonCompassMRU = (ImageButton)findViewById(R.id.buttonCompassMRU);
		ListView listViewMRU = (ListView)findViewById(R.id.listviewMRU);
		mMRUAdapter = new MRUListAdapter(this);
		// A null list means the compact layout: the compass buttons sit directly in mPanelMRU
		// instead of in a list header.
		if (listViewMRU == null)
		{
			setupDirectionButtons(mPanelMRU);
		}
		else
		{
			// The compass is the header of the MRU list; the list column is sized from the width of that header.

			View header = getLayoutInflater().inflate(R.layout.mru_header, listViewMRU, false);
			// Passing false to addHeaderView makes the compass header non-selectable, so only
			// command rows fire item clicks.
			listViewMRU.addHeaderView(header, null, false);							// add compass as the header for MRU list
		
			// measure(0,0) uses UNSPECIFIED specs, giving the header's natural size before layout.
			// For example, a 200 px wide header gives a 210 px column.
			header.measure(0,0);				// go measure the header as to its width requirements...
			ViewGroup.LayoutParams lp = listViewMRU.getLayoutParams();		// add 5% to the header view to get width of the actual listview column...
			lp.width =(int)(header.getMeasuredWidth() * 1.05);
			
			listViewMRU.setAdapter(mMRUAdapter);											// because we have the listview, set the adapter associated with it.
			listViewMRU.setOnItemClickListener(mMRUOnItemClickListener);		// also set the itemClickListener for running associated commands
			
			// Standardize the view of the direction buttons on all layouts.
			setupDirectionButtons(header);
		}
		
		mInputText.setOnKeyListener (mOnCommandKeyListener);
		mInputText.addTextChangedListener(mTextChangedCommandListener);
		
		// Tapping the compass button shows or hides the panel; see
		// mToggleMRUDisplayOnClickListener.
		buttonCompassMRU.setOnClickListener(mToggleMRUDisplayOnClickListener);

		mButtonVoice.setOnClickListener (mButtonVoiceListener);
		buttonEnter.setOnClickListener(mOnEnterKeyListener);
		
		boolean enable = false; 

		// Voice stays off until InitialLoads has found a recognizer and the preference allows
		// voice.
		if (mVoiceAvailable && AdvPreferences.INSTANCE.isVoiceOn())
		{
			enable = true;
		}

		mButtonVoice.setEnabled(enable);
		
		// Cleared first so that calling setupView again on this instance does not add duplicate
		// menu entries.
		mMenuItems.clear();
        mMenuItems.add(MENU_NEW_GAME,R.string.menu_newGame, R.string.menu_newGame_desc, true);
        mMenuItems.add(MENU_SAVE_GAME,R.string.menu_saveGame,R.string.menu_saveGame_desc, true);
        mMenuItems.add(MENU_RESUME_GAME,R.string.menu_resumeGame,R.string.menu_resumeGame_desc, true);
        mMenuItems.add(MENU_PREFERENCES,R.string.menu_preferences,R.string.menu_preferences_desc, true);
        mMenuItems.add(MENU_EMAIL,R.string.menu_email_developer,R.string.menu_email_developer_desc, true);
        mMenuItems.add(MENU_WHATS_NEW,R.string.menu_whats_new,R.string.menu_whats_new_desc, true);
        mMenuItems.add(MENU_QUIT,R.string.menu_quit,R.string.menu_quit_desc, true);
        
		return;
    }
    
    /**
     * Every engine callback is a field listener that closes over this activity. Call this before
     * the engine runs on any new or recreated instance.
     */
    private void setupGameListeners ()
    {
        AdvMain.instance.setOnOpenDatabaseListener (mOnOpenDatabaseListener);
        AdvMain.instance.setOnReadDatabaseListener (mOnReadDatabaseListener);
        AdvMain.instance.setOnCloseDatabaseListener (mOnCloseDatabaseListener);
        AdvMain.instance.setOnSpeakToUserListener (mOnSpeakToUserListener);
        AdvMain.instance.setOnSaveGameListener (mOnSaveGameListener);
        AdvMain.instance.setOnPickSaveGameNameListener (mOnPickSaveGameNameListener);
        AdvMain.instance.setOnPickResumeGameNameListener (mOnPickResumeGameNameListener);
        AdvMain.instance.setOnRestoreGameListener (mOnRestoreGameListener);
    }
    
    private void setupDirectionButtons(View panel)
    {
    	// The compass rose image is treated as a 3x3 grid, and each button takes one cell. For
    	// example, a 240x180 px image gives buttons 80 px wide and 60 px high.
    	int buttonHeight = 0;
		ImageView imageCompass = (ImageView)panel.findViewById(R.id.imageViewCompassRose);
		imageCompass.measure(0,0);
		buttonHeight = imageCompass.getMeasuredHeight() / 3;
		int buttonWidth = imageCompass.getMeasuredWidth() / 3;
		
		// size each direction button to one cell of a 3x3 grid over the compass rose
		Button imageButtonMovementNorthWest = (Button)panel.findViewById(R.id.imageButtonNorthWest);
		Button imageButtonMovementNorth = (Button)panel.findViewById(R.id.imageButtonNorth);
		Button imageButtonMovementNorthEast = (Button)panel.findViewById(R.id.imageButtonNorthEast);
		Button imageButtonMovementEast = (Button)panel.findViewById(R.id.imageButtonEast);
		Button imageButtonMovementSouthEast = (Button)panel.findViewById(R.id.imageButtonSouthEast);
		Button imageButtonMovementSouth = (Button)panel.findViewById(R.id.imageButtonSouth);
		Button imageButtonMovementSouthWest = (Button)panel.findViewById(R.id.imageButtonSouthWest);
		Button imageButtonMovementWest = (Button)panel.findViewById(R.id.imageButtonWest);

		imageButtonMovementNorthWest.getLayoutParams().width = buttonWidth;
		imageButtonMovementNorth.getLayoutParams().width = buttonWidth;
		imageButtonMovementNorthEast.getLayoutParams().width = buttonWidth;
		imageButtonMovementEast.getLayoutParams().width = buttonWidth;
		imageButtonMovementSouthEast.getLayoutParams().width = buttonWidth;
		imageButtonMovementSouth.getLayoutParams().width = buttonWidth;
		imageButtonMovementSouthWest.getLayoutParams().width = buttonWidth;
		imageButtonMovementWest.getLayoutParams().width = buttonWidth;
		
		imageButtonMovementNorthWest.getLayoutParams().height = buttonHeight;
		imageButtonMovementNorth.getLayoutParams().height = buttonHeight;
		imageButtonMovementNorthEast.getLayoutParams().height = buttonHeight;
		imageButtonMovementEast.getLayoutParams().height = buttonHeight;
		imageButtonMovementSouthEast.getLayoutParams().height = buttonHeight;
		imageButtonMovementSouth.getLayoutParams().height = buttonHeight;
		imageButtonMovementSouthWest.getLayoutParams().height = buttonHeight;
		imageButtonMovementWest.getLayoutParams().height = buttonHeight;
	
		// All direction and answer buttons share one listener, which picks the command from the
		// view id.
		imageButtonMovementNorthWest.setOnClickListener(mCompassOnClickListener);
		imageButtonMovementNorth.setOnClickListener(mCompassOnClickListener);
		imageButtonMovementNorthEast.setOnClickListener(mCompassOnClickListener);
		imageButtonMovementEast.setOnClickListener(mCompassOnClickListener);
		imageButtonMovementSouthEast.setOnClickListener(mCompassOnClickListener);
		imageButtonMovementSouth.setOnClickListener(mCompassOnClickListener);
		imageButtonMovementSouthWest.setOnClickListener(mCompassOnClickListener);
		imageButtonMovementWest.setOnClickListener(mCompassOnClickListener);
		
		Button buttonUp = (Button)panel.findViewById(R.id.buttonUp);
		Button buttonDown = (Button)panel.findViewById(R.id.buttonDown);
		Button buttonYes = (Button)panel.findViewById(R.id.buttonYes);
		Button buttonNo = (Button)panel.findViewById(R.id.buttonNo);
		
		buttonUp.setOnClickListener(mCompassOnClickListener);
		buttonDown.setOnClickListener(mCompassOnClickListener);
		buttonYes.setOnClickListener(mCompassOnClickListener);
		buttonNo.setOnClickListener(mCompassOnClickListener);
    }
    
    @Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
        
        switch(id)
        {
        // The positive button has no listener and only dismisses the dialog. The negative button
        // ends the activity and stops any speech in progress.
        case DIALOG_QUIT:

        	AlertDialog.Builder builder = new AlertDialog.Builder(this); 

        	AlertDialog alertDialog = builder.create();
        	alertDialog.setTitle (R.string.dialog_quitconfirm_title);
        	alertDialog.setMessage(getResources().getString(R.string.dialog_quitconfirm_text));
        	alertDialog.setButton (AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_quitconfirm_btnpos), (Message)null);
        	alertDialog.setButton (AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_quitconfirm_btnneg), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int arg1) {
					setResult(RESULT_OK);
					if (WrapTTS.instance.isTTSActive())
					{
						WrapTTS.instance.stop();
					}
					finish();
				}});

        	dialog = alertDialog;
			break;
					        
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
	}
    
    /**
     * Resets the UI and the engine, runs the engine's opening turn with no prior result, and shows
     * its text.
     */
    private void startNewGame()
    {
        // we are doing a new game.   Because the android EditText widget's text property is an Editable object, we can't
        // reset the instance without informing the content about this change.
        TextKeyListener.clear(mInputText.getText());

        // Clears leftover text from a turn, ResponseList and the engine state, and the just-saved
        // flag, so a new game from the menu starts clean.
        mInternalResponse = "";
        ResponseList.instance.clear();
        AdvMain.instance.NewGame();
		AdvMain.instance.setGameOver(false);
    	mJustSavedGame = false;
        
		// Registered before beginGame so that any engine callback during startup reaches this
		// activity.
		setupGameListeners();

    	try
    	{
            AdvMain.instance.beginGame();
            
            // The opening turn is recorded with an empty command.
            RecordGame.instance.recordBegin();
            RecordGame.instance.recordBeginTurn("");
    		
    		// Voice stays disabled while the opening turn runs, then is set from the same rule as
    		// elsewhere.
    		mButtonVoice.setEnabled (false);
            // doGame gets null as the previous result. A returned -3000 marks the game as over.
            AdvMain.instance.mGameResult = AdvMain.instance.doGame(null);
    		AdvMain.instance.setGameOver(AdvMain.instance.mGameResult == -3000);
    	
    		enableInput(!AdvMain.instance.isGameOver());
    		mButtonVoice.setEnabled (!AdvMain.instance.isGameOver() && mVoiceAvailable && AdvPreferences.INSTANCE.isVoiceOn());
			
    		RecordGame.instance.recordEndTurn();
			
			postResponseText();
    	}
    	catch (Exception e)
    	{
    		// On any startup failure, input stays disabled and the exception message is shown as
    		// the response.
    		enableInput(false);
    		mButtonVoice.setEnabled (false);
    		mInternalResponse = e.getMessage();
    		postResponseText();
    	}
		return;
    }
   
    @Override
    protected void onDestroy ()
    {
	// Closes the current recording and silences speech before the activity goes away.
	RecordGame.instance.recordEnd();
	WrapTTS.instance.stop();
        super.onDestroy ();
    }
    
    @Override
    protected void onPause ()
    {
    	if (WrapTTS.instance.isTTSActive()) WrapTTS.instance.stop();	// stop any speech in progress
    	// The recently-used commands are saved on every pause, so they survive even if the process
    	// is later killed without onDestroy.
    	MostRecentlyUsed.instance.saveToStorage();
    	super.onPause();
    }
    
    @Override
    protected void onResume ()
    {
		// Preferences may have changed in ActivityPreferences, so they are reloaded and TTS,
		// language and voice are re-derived on each resume.
		AdvPreferences.INSTANCE.updateAdvPreferences();

	WrapTTS.instance.setTTSActive(AdvPreferences.INSTANCE.getPrefTTSOn() && AdvPreferences.INSTANCE.getPrefTTSAvailable());
	setTTSLanguageViaPref();  			// keeps the TTS language in sync with the preferences

	// update enabling of voice recognition and active TTS
    	mButtonVoice.setEnabled (!AdvMain.instance.isGameOver() && mVoiceAvailable && AdvPreferences.INSTANCE.isVoiceOn());
    	
    	// A changed font size only refreshes the list. ResultsAdapter then rebuilds rows whose tag
    	// holds the old size.
    	if (mFontSize != AdvPreferences.INSTANCE.getFontSize())
    	{
        	mFontSize = AdvPreferences.INSTANCE.getFontSize();
			
        	if (mListAdapter!=null) mListAdapter.notifyDataSetChanged();
    	}
    	
    	super.onResume();
    }
    
    /**
     * Opens ActivityOptionsMenu with the current entries. The chosen id returns through
     * onActivityResult under REQUEST_MENU.
     */
    public void menu()
    {
		// if game is over, then disable related menu options.
		if (AdvMain.instance.isGameOver())
		{
			// Save and resume are turned into engine commands, which injectCommand ignores once
			// the game is over, so they are disabled at that point.
			mMenuItems.disable(MENU_SAVE_GAME);
			mMenuItems.disable(MENU_RESUME_GAME);
		}
		else
		{
			mMenuItems.enable(MENU_SAVE_GAME);
			mMenuItems.enable(MENU_RESUME_GAME);
		}
	
		Intent intent= new Intent(this,ActivityOptionsMenu.class);		// set the context and reference the class for activity.
        Bundle b = new Bundle();
        mMenuItems.saveToBundle(b);
        
        intent.putExtras(b);
		
    	startActivityForResult(intent,REQUEST_MENU);
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
		// Back asks for confirmation only while a game is running that has not just been saved;
		// otherwise the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if ((AdvMain.instance.isGameOver() == false) && (mJustSavedGame == false))
			{
				showDialog (DIALOG_QUIT);
				return true;
			}
		}

        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event)
    {
		// The Menu key opens the custom options activity on key-up and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			menu();
			return true;
		}

        return super.onKeyUp(keyCode, event);
    }
    
    OnOpenDatabaseListener mOnOpenDatabaseListener = new OnOpenDatabaseListener ()
    {
		@Override
		public void OnOpenDatabase ()
		{
			openDB();
		}
    };
    
    /**
     * Engine callback that returns each database line in turn; null signals the end.
     */
    OnReadDatabaseListener mOnReadDatabaseListener = new OnReadDatabaseListener ()
    {
		
		@Override
		public String OnReadDatabase ()
		{
			return (getNextLine());
		}
    };
    
    OnCloseDatabaseListener mOnCloseDatabaseListener = new OnCloseDatabaseListener ()
    {
		
		@Override
		public void OnCloseDatabase ()
		{
			closeDB ();
		}
    };
    
    /**
     * Engine output callback. With newLine set, the text is preceded by a blank line: "Hello"
     * becomes "\nHello\n" rather than "Hello\n".
     */
    OnSpeakToUserListener mOnSpeakToUserListener = new OnSpeakToUserListener ()
    {
		
		@Override
		public void OnSpeakToUser (String text, boolean newLine)
		{
			if (newLine)
				mInternalResponse += "\n" + text + "\n";
			else
				mInternalResponse += text + "\n";
			RecordGame.instance.recordResponse(text, newLine);
		}
    };
    
    /**
     * Engine callback that writes the save lines to mSavedGame in app-private storage. The lines
     * are written exactly as given, with no separator added.
     */
    OnSaveGameListener mOnSaveGameListener = new OnSaveGameListener ()
    {
		@Override
		public void OnSaveGame (ArrayList<String> lines)
		{
			try
			{
				// Set before writing, so the quit prompt is skipped after a save attempt even if
				// the write then fails.
				mJustSavedGame = true;
				// MODE_PRIVATE replaces any existing file of the same name.
				FileOutputStream file = openFileOutput (mSavedGame, MODE_PRIVATE);
				OutputStreamWriter output = new OutputStreamWriter (file);
				for (String s : lines)
					output.write (s);
				output.flush();
				output.close();
			}
			catch (IOException e)
			{
				// we can't really report this to the user, so lets at least dump the stack trace.
				e.printStackTrace();
			}
		}
    };
    
    /**
     * The engine asks for a save name; the chosen name comes back through onActivityResult, which
     * then injects "y" or "n" as the next command.
     */
    OnPickSaveGameNameListener mOnPickSaveGameNameListener = new OnPickSaveGameNameListener ()
    {
		@Override
		public void OnPickSaveGameName ()
		{
			showSaveScreen();
		}
    };
    
    OnPickResumeGameNameListener mOnPickResumeGameNameListener = new OnPickResumeGameNameListener ()
    {
		@Override
		public void OnPickResumeGameName ()
		{
			showResumeScreen();
		}
    };
    
    /**
     * Parses mSavedGame with xmlRestoreGameHandler, which restores into AdvMain. A clean parse
     * returns 8. On any exception it returns 270, unless the handler's code is 269; in that case
     * it first stores the saved and current version numbers, split into digits, as SETPRM
     * parameters 1 and 3.
     */
    OnRestoreGameListener mOnRestoreGameListener = new OnRestoreGameListener ()
    {
		@Override
		public int OnRestoreGame ()
		{
			xmlRestoreGameHandler handler = new xmlRestoreGameHandler( AdvMain.instance);
        	int version = 0;
			
        	try 
        	{
            	SAXParserFactory fac = SAXParserFactory.newInstance();
            	fac.setNamespaceAware(true);	// so that SAX fills the localName the handler matches
            	SAXParser parser = fac.newSAXParser();
            	XMLReader xmlReader = parser.getXMLReader();
            	xmlReader.setContentHandler (handler);
            	// try-with-resources closes the file even when the parse throws.
            	try (FileInputStream fismem = openFileInput (mSavedGame))
            	{
            		xmlReader.parse (new InputSource (fismem));
            	}

            	return (8);	// the only successful return code
			}
        	catch(Exception e)
        	{
          		// The handler's return code is only checked on failure, to tell a version mismatch
          		// (269) apart from other errors.
          		if (handler.getReturnCode() != 269) return 270;
          		
          		version = handler.getVersion();
          		// Digit split example: a version of 43 is passed as 4 and 3.
          		AdvMain.instance.getMisc().SETPRM(1, version / 10, version % 10);				/* saved game version */
          		AdvMain.instance.getMisc().SETPRM(3, AdvMain.instance.VRSION / 10, AdvMain.instance.VRSION % 10);				/* current version */

          		return (269);
        	}
		}
    };
    
    private void openDB()
    {
		// Opens the bundled database resource. Each read then starts at its beginning, as long as
		// closeDB is called between openings.
		mDatabase = getResources().openRawResource(R.raw.adventuredb);
    }
    
    /**
     * Reads one line one byte at a time, casting each byte to a char. LF ends the line and CR is
     * dropped, so "ab\r\n" and "ab\n" both give "ab". An I/O error or end of stream with nothing
     * read returns null.
     */
    private String getNextLine()
    {
    	char[] buff = new char[256];
    	int len = 0;
    	int i;
    	
    	try
    	{
    		do
    		{
    			i = mDatabase.read();
    			
    			if ((i != -1) && (i != 10) && (i != 13))				
    			{
    				buff[len] = (char)i;
    				len++;
    			}
    		} while ((i != -1) && (i != 10));
    	}
    	catch (IOException e)
    	{
    		return (null);
    	}
    	
    	// an empty line means the end of the database
    	return (len == 0 ? null : String.copyValueOf(buff,0,len));
    }
    
    private void closeDB()
    {
    	try
    	{
    		// Close errors are ignored; the engine has finished reading by this point.
    		mDatabase.close();
    	}
    	catch (IOException e)
    	{
    	}
    	return;
    }
    
    /**
     * Runs a command as though typed. The text is put in the field and a fake Enter key-down goes
     * through mOnCommandKeyListener, which posts MSG_TEXT_COMMAND; executeTurn then reads the
     * field on a later pass of the looper. Nothing happens once the game is over.
     */
    private void injectCommand(String command)
    {
		if (!AdvMain.instance.isGameOver())
		{
			mInputText.setText (command);
			KeyEvent ke = new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
			mOnCommandKeyListener.onKey(mInputText, KeyEvent.KEYCODE_ENTER, ke);
		}
		return;
    }

    OnClickListener mOnEnterKeyListener = new OnClickListener() {
	@Override
	public void onClick (View v)
	{
		// The on-screen Enter button runs the turn at once, without going through the handler.
		executeTurn();
	}
    };

    
    OnKeyListener mOnCommandKeyListener = new OnKeyListener () {
		@Override
		public boolean onKey (View v, int keyCode, KeyEvent event)
		{
			boolean HandledIt = false;

			// Only key-down is handled, so a single Enter press starts one turn, not one on press
			// and another on release.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					mHandler.sendEmptyMessage(MSG_TEXT_COMMAND);
					HandledIt = true;
					break;
	        
				default:
					break;
				}
			}

			return HandledIt;
		}
    };

    TextWatcher mTextChangedCommandListener = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Catches one inserted newline, as from a soft keyboard's Enter. The newline is
			// removed and a turn is posted. The removal fires this watcher again, but as a
			// deletion (count 0), so it does not loop.
			if (before == 0 && count == 1) 
			{
				  // Adding a character
				  if(s.charAt(start) == '\n') // Check if the added character is a new line
				  {
					  // if it is, then simulate an enter key command, and remove the newline character...
					  mInputText.getText().replace(start, start + 1, "");
					  mHandler.sendEmptyMessage(MSG_TEXT_COMMAND);
				  }
			}
		}
    };
    
    private void enableInput (boolean enabled)
    {
		// The text field is only touched when its state actually changes. The Enter button always
		// follows the same flag.
		if (mInputText.isEnabled() != enabled)
				mInputText.setEnabled (enabled);
		buttonEnter.setEnabled(enabled);		// if the player can type, the player can press enter.
    }
    
    // process the command the user has entered as one turn of the game
    private void executeTurn()
    {
        // Any turn clears the just-saved state, so quitting asks for confirmation again.
        mJustSavedGame = false;
		try
		{
			AdvMain.instance.mSentence = mInputText.getText().toString().trim();
			
			try
			{
				// do/while(false) lets an empty command break straight to recordEndTurn, skipping
				// the engine.
				do
				{
					if (AdvMain.instance.mSentence.length() <= 0) break;
					
					// Commands are capped at 90 characters; a 120-character entry keeps only its
					// first 90.
					if (AdvMain.instance.mSentence.length() > 90)
					{
						AdvMain.instance.mSentence = AdvMain.instance.mSentence.substring (0,90); 		// Cut Sentence Off Appropriately
					}
				  
					// The field is cleared only after the sentence has been copied into the
					// engine.
					TextKeyListener.clear(mInputText.getText());
				  
					// Need to remember what the human entered for the turn. 
					RecordGame.instance.recordBeginTurn(AdvMain.instance.mSentence);
					
					// build up the history list...
					MostRecentlyUsed.instance.postCommand(AdvMain.instance.mSentence);
					// The command enters the recently-used list before the ASCII check, so
					// rejected commands are listed too.
					mMRUAdapter.notifyDataSetChanged();
						
					// The command is echoed between newlines. postResponseText later removes this
					// echo from what is spoken.
					mInternalResponse += "\n" + AdvMain.instance.mSentence + "\n";
					
					// throws a CharacterCodingException if the command holds characters outside US-ASCII
					mDecoder.reset();
					mDecoder.decode(ByteBuffer.wrap(AdvMain.instance.mSentence.getBytes()));

					// The previous turn's result is passed back to doGame; a new result of -3000
					// ends the game.
					AdvMain.instance.mGameResult = AdvMain.instance.doGame(AdvMain.instance.mGameResult);
					postResponseText();

					AdvMain.instance.setGameOver(AdvMain.instance.mGameResult == -3000);

					if (AdvMain.instance.isGameOver())
					{
						enableInput(false);
					}

					mButtonVoice.setEnabled (AdvMain.instance.isGameOver() ? false : (mVoiceAvailable && AdvPreferences.INSTANCE.isVoiceOn()));
				} while (false);
			}
			catch (CharacterCodingException e)		// it's possible we have invalid characters
			{
					// Non-ASCII input never reaches the engine; a fixed message is shown after the
					// echo.
					mInternalResponse += "\nSorry, I do not understand \"" + AdvMain.instance.mSentence + "\".";
					postResponseText();
			}
			RecordGame.instance.recordEndTurn();
		}
		
		catch (Exception e)		// System error.  Still need to record the sentence along with any error
		{
				// Any other exception disables input and voice for good, since the engine state
				// can no longer be trusted.
				enableInput(false);		// nothing left to do, but quit.
				mButtonVoice.setEnabled (false);
			mInternalResponse += "\n" + e.getMessage();
				postResponseText();
		}
		
		return;
    }
    
    /**
     * Adds the collected turn text as one list row, scrolls to it, optionally speaks it, and
     * empties the buffer for the next turn.
     */
    private void postResponseText()
    {
		ResponseList.instance.add(mInternalResponse);
		mListAdapter.notifyDataSetChanged();
		mListView.setSelection(ResponseList.instance.getCount()-1);
		
		if (WrapTTS.instance.isTTSActive())
		{
			// The search starts at index 1 to skip the leading newline of the echo. For
			// "\nlook\nYou see..." it finds index 5, so "You see..." is spoken.
			int nThisMsgDelim = mInternalResponse.indexOf('\n', 1);

			if (nThisMsgDelim != -1)
			{
				// cut off the first line - the echoed command - before passing to TTS..
				mInternalResponse = mInternalResponse.substring(nThisMsgDelim+1);
			}
			
			// QUEUE_FLUSH drops any speech still playing from the previous turn.
			WrapTTS.instance.speak(mInternalResponse, TextToSpeech.QUEUE_FLUSH, null);
		}

		mInternalResponse = "";
	}
   
    /**
     * Replays a recorded game file: parses its turns, starts a new game, and runs each non-empty
     * turn through doGame without speech or per-turn list redraws, then restores the list and
     * scrolls to the end. A parse failure throws before startNewGame, so the current game is kept
     * and only the error is shown.
     */
    private void replay(String filename)
    {
    	ArrayList<String> turns;
    	try
    	{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			xmlReplayHandler handler = new xmlReplayHandler();
			
			xr.setContentHandler(handler);
			
			try (FileInputStream fismem = openFileInput (filename))
			{
				xr.parse(new InputSource(fismem));
			}
			
			startNewGame();

			TextKeyListener.clear(mInputText.getText());
			
			enableInput(false);
			mButtonVoice.setEnabled (false);
			
		    // The adapter is detached while turns are replayed, so rows are added to ResponseList
		    // without refreshing the view each time; the finally block reattaches it.
		    mListView.setAdapter (null);
		    
		    // Everything is setup for the sequence of turns to be entered...
		    turns = handler.mTurns;
		    Iterator<String> it = turns.iterator();
		    while (it.hasNext())
		    {
				AdvMain.instance.mSentence = it.next();
				if (AdvMain.instance.mSentence.length() == 0) continue;
				RecordGame.instance.recordBeginTurn(AdvMain.instance.mSentence);
		    
				mInternalResponse += "\n" + AdvMain.instance.mSentence + "\n";
		    	AdvMain.instance.mGameResult = AdvMain.instance.doGame(AdvMain.instance.mGameResult);
				RecordGame.instance.recordEndTurn();
				// Responses are added directly, not through postResponseText, so replayed turns
				// are not spoken.
				ResponseList.instance.add(mInternalResponse);
				mInternalResponse = "";
		    }
		    
			AdvMain.instance.setGameOver(AdvMain.instance.mGameResult == -3000);

			enableInput(!AdvMain.instance.isGameOver());
			mButtonVoice.setEnabled (!AdvMain.instance.isGameOver() && mVoiceAvailable
							&& AdvPreferences.INSTANCE.isVoiceOn());
		}
		catch (Exception e)
		{
			mInternalResponse += "\n\nThe following error was encountered:";
			mInternalResponse += "\n\n" + e.toString();
			mInternalResponse += "\n\n" + e.getMessage();
			postResponseText();
		}
		finally
		{
			mListView.setAdapter(mListAdapter);
			mListView.setSelection(ResponseList.instance.getCount()-1);
		}

    	return;
    }

	/**
	 * Looks for the preferred TTS locale among the available ones and sets its language and
	 * country. If it is not found, the language of the first available locale is used; with an
	 * empty list the language is left unchanged.
	 */
	private void setTTSLanguageViaPref()
	{
    	ArrayList<String> localeValues = AdvPreferences.INSTANCE.getLocaleValues();
    	boolean localeValueFound = false;
		String language;

    	for (int i = 0; i < localeValues.size(); i++)
    	{
    		if (AdvPreferences.INSTANCE.getPrefTTSLocale().equals(localeValues.get(i)))
    		{
				language = Utilities.extractLocaleLang(AdvPreferences.INSTANCE.getPrefTTSLocale());
			String country = Utilities.extractLocaleCountry(AdvPreferences.INSTANCE.getPrefTTSLocale());
    			WrapTTS.instance.setLanguage(new Locale(language, country));
    			localeValueFound = true;
    			break;
    		}
    	}
    	
    	// preferred locale not found: fall back to the language of the first available locale
    	if (!localeValueFound && localeValues.size() > 0)
    	{
    			language = Utilities.extractLocaleLang(localeValues.get(0));
    			WrapTTS.instance.setLanguage(new Locale(language));
    	}
	}
   
	/**
	 * Runs the slower startup checks off the UI thread: it launches the TTS data check and detects
	 * whether any speech recognizer is installed.
	 */
	private class InitialLoads extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... arg0)
		{
			PackageManager pm;
			Intent checkIntent;
			Intent activities;
			List<ResolveInfo> list;	
			
			pm = getPackageManager();
			checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			
			// With no activity for the TTS data check, TTS is never started and no REQUEST_TTSOK
			// result arrives.
			if (pm.resolveActivity(checkIntent, PackageManager.MATCH_DEFAULT_ONLY) != null)
			{	// if it was installed, then verify it didn't indicate missing any part of it's apk..
				startActivityForResult(checkIntent, REQUEST_TTSOK);			// onActivityResult below...
			}
			
			// voice commands are available only if something handles "RECOGNIZE_SPEECH"
				activities = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				list = pm.queryIntentActivities(activities, 0);
				// Shared with the preferences, so their voice settings reflect whether a
				// recognizer exists.
				mVoiceAvailable = list.size() > 0;
				AdvPreferences.INSTANCE.setVoiceAvailable(mVoiceAvailable);

			return null;
		}
	}

	/**
	 * Static, holding only a weak reference, so queued messages do not keep a finished activity
	 * alive. Messages that arrive after the activity is collected are dropped.
	 */
	private static class KeyStuffHandler extends Handler {
        private final WeakReference<Adventure> mActivity;

        public KeyStuffHandler(Adventure activity) {
            mActivity = new WeakReference<Adventure>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Adventure activity = mActivity.get();
            
            if (activity != null)
            {
            	switch (msg.what)
            	{
            	// Save and resume answer the engine with "y" once a name is chosen; a cancelled
            	// screen answers "n".
            	case MSG_CANCEL_SAVE_RESUME:
            		activity.injectCommand("n");
            		break;
            	case MSG_SAVE_GAME:
            		activity.injectCommand("y");
            		break;
            	case MSG_RESUME_SAVED_GAME:
            		activity.injectCommand("y");
            		break;
            	case MSG_VOICE_COMMAND:
            		// Spoken text is turned into a game command by VoiceAssist, then injected like
            		// typed input.
            		activity.injectCommand(VoiceAssist.INSTANCE.getVoiceCommand((String)msg.obj));
            		break;
            	case MSG_TEXT_COMMAND:
            		activity.executeTurn();
            		break;
            	default:
            		super.handleMessage(msg);
            	}
            }
        }
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		int menuResult;
		
		switch (requestCode)
		{
		case REQUEST_TTSOK:
			// Only a passed data check starts the engine. mOnTTSInitListener finishes the setup
			// once the engine is ready.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			{
				// TTS data is installed; start the engine
				WrapTTS.instance.startTTS(mOnTTSInitListener);
			}
			break;
			
		case VOICE_RECOGNITION_REQUEST_CODE:
			if (resultCode == RESULT_OK)
			{
				ArrayList<String> matches = data.getStringArrayListExtra (RecognizerIntent.EXTRA_RESULTS);
				
				if (matches.size() != 0)
				{
					// With more than one result allowed, the user picks a match in
					// ActivityVoiceResults, which returns under REQUEST_VOICE_COMMAND; otherwise
					// the top match is used at once.
					if (AdvPreferences.INSTANCE.getVoiceMaxResults() > 1)
					{
						// let the user pick from the list of matches
						Intent intent = new Intent(this,ActivityVoiceResults.class);
						intent.putStringArrayListExtra(ActivityVoiceResults.KEY_VOICE_MATCHES,matches);
						startActivityForResult(intent, REQUEST_VOICE_COMMAND);
					}
					else
					{
						Message m = mHandler.obtainMessage(MSG_VOICE_COMMAND);
						m.obj = matches.get(0);		// best match to the sound the user uttered!
						mHandler.sendMessage(m);
					}
				}
			}
			break;
			
		case REQUEST_SAVE_GAME:
			if (resultCode == RESULT_OK)
			{
				Bundle b = data.getExtras();
				if (b != null)
				{
					// The name must be stored before "y" is injected, because the engine's save
					// callback writes to mSavedGame.
					mSavedGame = b.getString (ActivitySaveGame.KEY_SAVED_GAME_NAME);
					mHandler.sendEmptyMessage(MSG_SAVE_GAME);
				}
			}
			else
			{
				// Any non-OK result, including Back, tells the engine "n" so its pending save or
				// resume question is answered.
				mHandler.sendEmptyMessage(MSG_CANCEL_SAVE_RESUME);
			}
			break;
			
		case REQUEST_RESUME_GAME:
			if (resultCode == RESULT_OK)
			{
				Bundle b = data.getExtras();
				if (b != null)
				{
					// The resume name is stored before "y" is injected, so OnRestoreGame reads the
					// chosen file.
					mSavedGame = b.getString (ActivityResumeGame.KEY_RESUMED_GAME_NAME);
					mHandler.sendEmptyMessage(MSG_RESUME_SAVED_GAME);
				}
			}
			else
			{
				mHandler.sendEmptyMessage(MSG_CANCEL_SAVE_RESUME);
			}
			break;
			
		case REQUEST_VOICE_COMMAND:
			if (resultCode == RESULT_OK)
			{
				Bundle b = data.getExtras();
				if (b != null)
				{
					String s = b.getString (ActivityVoiceResults.KEY_VOICE_COMMAND);
	         		Message m = mHandler.obtainMessage(MSG_VOICE_COMMAND);
	         		m.obj = s;		// the match the user selected
	         		mHandler.sendMessage(m);
				}
			}
			break;
			
		case REQUEST_MENU:
			if (resultCode == RESULT_OK)
			{
				Bundle b = data.getExtras();
				// A missing id becomes 0, which matches no case and is ignored.
				if (b != null && b.containsKey(ActivityOptionsMenu.KEY_MENU_ID))
					menuResult = b.getInt(ActivityOptionsMenu.KEY_MENU_ID);
				else
					menuResult = 0;
				
				switch (menuResult)
				{
				case MENU_NEW_GAME:
					startNewGame();
					break;
					
				case MENU_PREFERENCES:
	       			startActivity (new Intent(this,ActivityPreferences.class));
					break;
				case MENU_SAVE_GAME:
				// Save and resume are sent as game commands so the engine runs its own flow, which
				// then calls back for a file name.
				injectCommand("save");
					break;
					
				case MENU_RESUME_GAME:
					injectCommand("resume");
					break;
					
				// Opens a chooser of mail apps, with the app name as the subject.
				case MENU_EMAIL:		// let the user e-mail the developer
				{	          	
					String[] recipient_email_addresses = { "developer@mail.example" };
					
					Intent emailIntent = new Intent (android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient_email_addresses);
					
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					emailIntent.setType("message/rfc822");
					startActivity(Intent.createChooser(emailIntent, "Choose Mail Client"));		
				}
				break;
				
				case MENU_WHATS_NEW:
					startActivity(new Intent(this,WhatsNew.class));
					break;
					
				case MENU_QUIT:
					// Same confirmation rule as the Back key. When no confirmation is needed, the
					// TTS engine is shut down rather than just stopped, then the activity
					// finishes.
					if (!AdvMain.instance.isGameOver() && (mJustSavedGame == false))
					{
						showDialog (DIALOG_QUIT);
					}
					else
					{
						setResult(RESULT_OK);
						if (WrapTTS.instance.isTTSActive()) WrapTTS.instance.shutdown();
						finish();
					}
					break;
					
				case MENU_REPLAY_FULL_1:
					replay("recordedgame_full_1.xml");
					break;
					
				case MENU_REPLAY_FULL_2:
					replay("recordedgame_full_2.xml");
					break;
					
				case MENU_REPLAY_FULL_3:
					replay("recordedgame_full_3.xml");
					break;
					
				case MENU_REPLAY_FULL_4:
					replay("recordedgame_full_4.xml");
					break;
				}
			}
			break;
		}
	}
	
	OnInitListener mOnTTSInitListener = new OnInitListener()
	{
		
		@Override
		public void onInit(int status)
		{
			// On a successful TTS start: load the available locales, apply the preferred language
			// if TTS is available, then turn speech on according to the preferences.
			if (status == TextToSpeech.SUCCESS)
			{
				AdvPreferences.INSTANCE.initTTSLocales(WrapTTS.instance);
				if (AdvPreferences.INSTANCE.getPrefTTSAvailable()) setTTSLanguageViaPref();
				
				// Slow down the TTS very slightly -- seems more readable.
				WrapTTS.instance.setSpeechRate(1.10f);
				WrapTTS.instance.setTTSActive(AdvPreferences.INSTANCE.getPrefTTSOn() && AdvPreferences.INSTANCE.getPrefTTSAvailable());
				// The alert appears only when speech actually ends up active, so the user knows
				// responses will be read aloud.
				if (WrapTTS.instance.isTTSActive())
				{
					// alert the user that text to speech is on
					AlertDialog alert = (new AlertDialog.Builder(Adventure.this)).create();
					alert.setTitle(R.string.tts_dialog_alert_title);
	    			alert.setMessage(getString(R.string.tts_dialog_alert_body));
	    			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.common_ok), (Message)null);
					alert.show();
				}
			}
		}
	};
	
	/**
	 * Starts the save-name screen; its result is handled under REQUEST_SAVE_GAME.
	 */
	private void showSaveScreen()
	{
		Intent i=new Intent(this,ActivitySaveGame.class);
       
		startActivityForResult(i, REQUEST_SAVE_GAME);
	}

	/**
	 * Starts the resume-name screen; its result is handled under REQUEST_RESUME_GAME.
	 */
	private void showResumeScreen()
	{
		Intent i=new Intent(this,ActivityResumeGame.class);
       
		startActivityForResult(i, REQUEST_RESUME_GAME);
	}
	
	OnClickListener mMenuOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			menu();
		}
	};
	
	OnClickListener mCompassOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Maps the clicked button's id to a movement or answer command. An unmatched id leaves
			// null, and nothing is injected.
			String command = null;
			
			switch (v.getId())
			{
			case R.id.buttonUp: command = "up"; break;
			case R.id.buttonDown: command = "down"; break;
			case R.id.buttonYes: command = "yes"; break;
			case R.id.buttonNo: command = "no"; break;
			case R.id.imageButtonNorth: command = "north"; break;
			case R.id.imageButtonSouth: command = "south"; break;
			case R.id.imageButtonEast: command = "east"; break;
			case R.id.imageButtonWest: command = "west"; break;
			case R.id.imageButtonNorthEast: command = "ne"; break;
			case R.id.imageButtonNorthWest: command = "nw"; break;
			case R.id.imageButtonSouthEast: command = "se"; break;
			case R.id.imageButtonSouthWest: command = "sw"; break;
			}
			
			if (!TextUtils.isEmpty(command))
			{	
				injectCommand(command);
			}
		}		
	};
	
	OnItemClickListener mMRUOnItemClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The index comes from the row tag, not from position, because the compass header
			// shifts list positions by one in the wide layout.
			int index = (Integer)view.getTag();
			injectCommand(MostRecentlyUsed.instance.getMRUElement(index).getCommand());
		}
	};
	
	/**
	 * Shows ResponseList entries, one turn of text per row, at the current font size.
	 */
	private class ResultsAdapter extends BaseAdapter
	{
		public ResultsAdapter()
		{
		}
		
		@Override
		public int getCount()
		{
			return (ResponseList.instance.getCount());
		}

		@Override
		public Object getItem(int position)
		{
			return (ResponseList.instance.getResponse(position));
		}

		@Override
		public long getItemId(int position)
		{
			return (position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// rows are tagged with the font size they were built for; rebuild when it changes
			if ((convertView == null) || ((Integer)convertView.getTag() != mFontSize))
			{ 
				convertView = getLayoutInflater().inflate (R.layout.response_row, parent, false);
				convertView.setTag(mFontSize);
			}
			
			TextView textResponse = (TextView)convertView.findViewById (R.id.textviewResponse);
			textResponse.setTextSize (mFontSize);
			textResponse.setText (ResponseList.instance.getResponse(position));
			
			return (convertView);
		}
	}
	
	/**
	 * Delete buttons carry their row's position as a tag, set in MRUListAdapter.getView.
	 */
	OnClickListener mButtonMRUDelete = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int i = (Integer)v.getTag();
		
			MostRecentlyUsed.instance.deleteMRUElement(i);
			mMRUAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Lists the recently-used commands. Each row tags itself and its delete button with its
	 * position in MostRecentlyUsed.
	 */
	private class MRUListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		MRUListAdapter(Context context)
		{
			super();
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return MostRecentlyUsed.instance.getCount();
		}

		@Override
		public MostRecentlyUsed.MRU_Element getItem(int position)
		{
			return MostRecentlyUsed.instance.getMRUElement(position);
		}

		@Override
		public long getItemId(int position)
		{
			return (position);
		}

		/**
		 * Ids are plain positions, and a deletion shifts later entries, so ids are not stable.
		 */
		@Override
		public boolean hasStableIds()
		{
			return (false);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = mInflater.inflate (R.layout.mru_row, parent, false);
			}
			TextView commandText = (TextView)convertView.findViewById (R.id.textviewCommand);
			
			commandText.setText(MostRecentlyUsed.instance.getMRUElement(position).getCommand());
			
			ImageButton deleteText = (ImageButton)convertView.findViewById (R.id.buttonDelete);
			deleteText.setOnClickListener(mButtonMRUDelete);
			deleteText.setTag(position);
			// A focusable button inside a ListView row stops the row from receiving item clicks,
			// so focus is turned off.
			deleteText.setFocusable(false);
			
			convertView.setTag(position);
			
			return (convertView);
		}
	}
	
	OnClickListener mButtonVoiceListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
	            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	            i.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Command");
	            // The number of recognition results requested comes from the preferences; it also
	            // decides in onActivityResult whether the user is shown a choice.
	            i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, AdvPreferences.INSTANCE.getVoiceMaxResults());
	        	
	            startActivityForResult(i, VOICE_RECOGNITION_REQUEST_CODE); 		
			}
			catch (ActivityNotFoundException e)
			{
				// no speech recognizer installed
			}
		}
	};
	
	OnClickListener mToggleMRUDisplayOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Layouts without the panel leave mPanelMRU null, and then the toggle does nothing.
			if (mPanelMRU != null)
				if (mPanelMRU.getVisibility() == View.VISIBLE)
					mPanelMRU.setVisibility(View.GONE);
				else
					mPanelMRU.setVisibility(View.VISIBLE);
		}
	};
	
}
