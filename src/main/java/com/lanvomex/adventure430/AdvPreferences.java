/*
 * Holds the app's user settings in one shared instance: text-to-speech on/off and locale, voice
 * input on/off and maximum results, and font size. setContext must run first, because
 * updateAdvPreferences reads the default SharedPreferences through that context and falls back to
 * built-in defaults on errors. initTTSLocales separately asks a WrapTTS which English locales it
 * supports and fills two parallel lists of display names and locale codes. Voice availability is
 * set from outside through setVoiceAvailable.
 */
package com.lanvomex.adventure430;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.lanvomex.adventure430.preferences.PreferenceConstants;

import java.util.ArrayList;
import java.util.Locale;

public class AdvPreferences {
	/**
	 * Single shared instance; the private constructor keeps other code from creating more.
	 */
	public static final AdvPreferences INSTANCE = new AdvPreferences();
	
	private boolean mTTSOn = false;
	private boolean mTTSAvailable = false;
	private String mTTSLocale = Locale.US.toString();
	
	/**
	 * Parallel to localeValues, so entry i in each describes the same locale; for example, a
	 * display name such as "English (United States)" sits beside the code "en_US".
	 */
	private ArrayList<String> localeNames = new ArrayList<String>();
	private ArrayList<String> localeValues = new ArrayList<String>();
	
	// Voice settings
	private boolean mVoiceOn = false;
	private int mVoiceMaxResults = PreferenceConstants.VOICE_MAX_DEFAULT_INT;
	private boolean mVoiceAvailable = false;

	// Font size, default is 14.
	private int mFontSize = PreferenceConstants.FONT_SIZE_DEFAULT_INT;

	private Context mContext;
	
	// Must be set before updateAdvPreferences() can read the preferences.
	public void setContext(Context context) {
		mContext = context;
		updateAdvPreferences();
	}
	
	///////////////////////////////////////////////////////////
	// Private constructor
	///////////////////////////////////////////////////////////

	private AdvPreferences() { }
	
	///////////////////////////////////////////////////////////
	// Getters
	///////////////////////////////////////////////////////////
	
	// Must be called AFTER calling updateAdvPreferences().
	public boolean getPrefTTSOn() {
		return mTTSOn;
	}
	
	// This must be called AFTER calling initTTSLocales().
	public boolean getPrefTTSAvailable() {
		return mTTSAvailable;
	}
	
	public String getPrefTTSLocale() {
		return mTTSLocale;
	}
	
	/**
	 * Returns the list object itself, which initTTSLocales clears and refills.
	 */
	public ArrayList<String> getLocaleNames() {
		return localeNames;
	}
	
	public ArrayList<String> getLocaleValues() {
		return localeValues;
	}
	
	public void initTTSLocales(WrapTTS prefTTS) {
		Locale[] locales = Locale.getAvailableLocales();
		// Cleared before the null check, so a null wrapper leaves both lists empty.
		localeNames.clear();
		localeValues.clear();
		
		if (prefTTS == null) {
			return;
		}
		
		for (Locale locale : locales) {
			if (!locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
				continue;
			}
			
			// A language-only locale such as en counts when the engine reports LANG_AVAILABLE. One
			// with a country, such as en_GB, must report exactly LANG_COUNTRY_AVAILABLE, so a
			// result of LANG_AVAILABLE alone skips it.
			if (TextUtils.isEmpty(locale.getCountry())) {
				if (prefTTS.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
					localeNames.add(locale.getDisplayName());
					localeValues.add(locale.toString());
				}
			} else if (prefTTS.isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
				localeNames.add(locale.getDisplayName());
				localeValues.add(locale.toString());
			}
		}
		
		// Set flag for whether TTS is available after getting all the locales
		mTTSAvailable = localeNames.size() > 0;
	}

	// Must be called AFTER calling updateAdvPreferences().
	public boolean isVoiceOn() {
		return mVoiceOn;
	}
	
	public int getVoiceMaxResults() {
		return mVoiceMaxResults;
	}
	
	// This must be called AFTER calling setVoiceAvailable()
	public boolean getVoiceAvailable() {
		return mVoiceAvailable;
	}

	public void setVoiceAvailable(boolean voiceAvailable) {
		mVoiceAvailable = voiceAvailable;
	}

	public int getFontSize() {
		return mFontSize;
	}

	// Used to change the font size dynamically.
	public void setFontSize(int size) {
		// Changes only the in-memory value; the next updateAdvPreferences call resets it from the
		// stored preference.
		mFontSize = size;
	}

	public void updateAdvPreferences() {
		// Each setting has its own try, so one bad value falls back to its default without
		// affecting the others.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		// Text to speech
		try {
			mTTSOn = prefs.getBoolean(mContext.getString(R.string.pref_tts), false);
			mTTSLocale = prefs.getString(mContext.getString(R.string.pref_tts_locale), Locale.US.toString());
		} catch (Exception ex) {
				mTTSOn = false;
				mTTSLocale = Locale.US.toString();
		}
		
		// Voice
		try {
			mVoiceOn = prefs.getBoolean(mContext.getString(R.string.pref_voice), false);
		} catch (Exception ex) {
			mVoiceOn = false;
		}
		try {
			if (prefs.contains(mContext.getString(R.string.pref_voice_max))) {
				// Max results and font size are stored as strings and parsed: "18" gives 18, while
				// a non-numeric string throws and the catch restores the default.
				mVoiceMaxResults = Integer.parseInt(prefs.getString(mContext.getString(R.string.pref_voice_max), PreferenceConstants.VOICE_MAX_DEFAULT));
			}
			else {
				mVoiceMaxResults = PreferenceConstants.VOICE_MAX_DEFAULT_INT;
			}
		} catch (Exception ex) {
			mVoiceMaxResults = PreferenceConstants.VOICE_MAX_DEFAULT_INT;
		}

		// Screen
		try {
			if (prefs.contains(mContext.getString(R.string.pref_screen_font_size))) {
				mFontSize = Integer.parseInt(prefs.getString(mContext.getString(R.string.pref_screen_font_size), PreferenceConstants.FONT_SIZE_DEFAULT));
			}
			else {
				mFontSize = PreferenceConstants.FONT_SIZE_DEFAULT_INT;
			}
		} catch (Exception ex) {
			mFontSize = PreferenceConstants.FONT_SIZE_DEFAULT_INT;
		}
	}
	
}
