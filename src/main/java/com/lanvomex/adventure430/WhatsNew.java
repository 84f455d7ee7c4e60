package com.lanvomex.adventure430;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanvomex.adventure430.Utilities.Utilities;

public class WhatsNew extends Activity {
	// Preferences type
	private static final String PREFERENCES_WHATS_NEW = "whatsnew";

	// Preference names
	private static final String PREFERENCE_WHATS_NEW_SHOWN = "whatsnew.shown";

	/**
	 * Show the "What's New Dialog", if needed
	 */
	public static void show (Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_WHATS_NEW, Context.MODE_PRIVATE);
		
		// Check if there is a change
		int newShown = Utilities.getAppVersionNumber(context);
		// Shows once per higher version number; a stored 0 means never shown, so a first run
		// always shows it.
		if (prefs.getInt(PREFERENCE_WHATS_NEW_SHOWN, 0) < newShown) {
			// Save the new setting
			prefs.edit()
				.putInt(PREFERENCE_WHATS_NEW_SHOWN, newShown)
				.commit();
			
			// Show the dialog
			Intent intent = new Intent(context, WhatsNew.class);
			// The version is stored before launching, so a failed or dismissed launch will not
			// show it again.
			context.startActivity(intent);
		}
	}

	/**
	 * Set the "Whats New" SharePreferences for the specific version number without showing the dialog.
	 * @param context Context to access the SharedPreferences for "What's New Dialog"
	 */
	static public void setShown(Context context) {
		// Marks the current version as seen, so a later show call does nothing until the version
		// number rises.
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_WHATS_NEW, Context.MODE_PRIVATE);
		int newShown = Utilities.getAppVersionNumber(context);
		
		// Save the new setting
		prefs.edit()
			.putInt(PREFERENCE_WHATS_NEW_SHOWN, newShown)
			.commit();
	}

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew);

		// Setup the window
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		// Setup the WebView
		WebView wv = (WebView) findViewById(R.id.webviewWhatsNew);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setBackgroundColor(Color.BLACK);
		// Skips the cache so the bundled page always reflects the installed app.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.loadUrl("file:///android_asset/help_whatsnew.html");
	}
}
