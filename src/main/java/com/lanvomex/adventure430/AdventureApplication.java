package com.lanvomex.adventure430;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the classes that have no activity at hand (MostRecentlyUsed,
 * WrapTTS).
 */
public class AdventureApplication extends Application {
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	/**
	 * Null until onCreate has run.
	 */
	public static Context getAppContext() {
		return mContext;
	}
}
