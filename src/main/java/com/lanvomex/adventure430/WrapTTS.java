package com.lanvomex.adventure430;

import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

// This class wraps calls to TextToSpeech.  The purpose is to defer the loading of the TextToSpeech object until needed, as
// it can take quite a few seconds to get it instantiated, and we don't want that style of delay at the startup of the app.
// * Specfically, TextToSpeech can take *quite a while* to load.  
// * We don't want that time required when the application first loads.
// * Additionally, this is expensive to load, and not needed to be loaded for a quick review of the game.
// * IF the user wants TTS, simply wrap all calls to it.
public class WrapTTS {
	// Global, static variables
	public static WrapTTS instance = new WrapTTS();

	// Class variables
	private boolean mTTSActive = false;										// Marks whether this object should even be called
	private TextToSpeech mTTS = null;										// Text to Speech system

	private OnInitListener onInitListener = null;									// Listener for main location
	/**
	 * Forwards the engine's init status to whichever listener was given to the latest startTTS
	 * call.
	 */
	private TextToSpeech.OnInitListener ttsOnInit = new TextToSpeech.OnInitListener() {
		@Override
		public void onInit(int status) {
			// Pass the result on to the saved listener
			if (onInitListener != null) {
				onInitListener.onInit(status);
			}
		}
	};

	// Constructor
	private WrapTTS() {
		// Do nothing
	}

	// Start up the tts object
	public void startTTS(OnInitListener onInitListener) {
		// Save the listener for later
		this.onInitListener = onInitListener;
		// The engine is usable only after the init callback fires; until then calls may fail or be
		// rejected.
		mTTS = new TextToSpeech(AdventureApplication.getAppContext(), ttsOnInit);
		
		//	The new TextToSpeech instance for this method is available only after the onInitialization is complete.
	}

	// Methods below wrap the matching TextToSpeech methods
	// Class-level methods
	public boolean isTTSActive() {
		// This flag is kept apart from the engine; it can be true before startTTS runs.
		return mTTSActive;
	}
	public void setTTSActive(boolean ttsActive) {
		mTTSActive = ttsActive;
	}

	// Instance-specific methods (wrapped)
	public int setSpeechRate(float speechRate) {
		// Returns -1 when the engine has not been started.
		return (mTTS != null ? mTTS.setSpeechRate(speechRate) : -1); 
	}

	public void shutdown() { 
		// Shut down the TTS engine
		if (mTTS != null) {
			try {
				// Stops speech first so the engine is not shut down mid-utterance; errors are
				// ignored during teardown.
				stop();		// Stop any remaining output
				mTTS.shutdown();
			} catch (Exception ex) {
				// Do nothing
			}
		}
	}

	public void stop() {
		// Stop the TTS output
		if (mTTS != null) {
			try {
				if(mTTS.isSpeaking()) mTTS.stop();
			} catch (Exception ex) {
				// Do nothing
			}
		}
	}

	public int speak(String text, int queueMode, HashMap<String, String> params) {
		return (mTTS != null ? mTTS.speak(text, queueMode, params) : -1); 
	}

	public int setLanguage(Locale loc) {
		// Reports the language as unsupported when the engine has not been started.
		return (mTTS != null ? mTTS.setLanguage(loc) : TextToSpeech.LANG_NOT_SUPPORTED); 
	}

	public int isLanguageAvailable(Locale loc) {
		if (mTTS != null) {
			try {
				return mTTS.isLanguageAvailable(loc);
			} catch (Exception ex) {
				return TextToSpeech.LANG_NOT_SUPPORTED;
			}
		}
		return TextToSpeech.LANG_NOT_SUPPORTED;
	}


	// Methods below manage initialization of the TTS subsystem, to allow for full initialization of the subsystem
	public interface OnInitListener {
		void onInit(int status);
	}
}
