/*
 * Shows the licence text from the eula.txt asset in a dialog until the user accepts it, and keeps
 * the acceptance as a flag in private shared preferences. Once the flag is set, later calls return
 * true at once without a dialog. Until then, accepting sets the flag, and refusing or cancelling
 * finishes the activity. readEula reads the whole asset as one string.
 */
package com.lanvomex.LibraryEULA;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows the licence agreement (assets/eula.txt) until it is accepted.
 */
public class Eula {
	private static final String ASSET_EULA = "eula.txt";
	private static final String PREFERENCES_EULA = "eula";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	/**
	 * Returns true when the agreement had been accepted before. Otherwise it shows the agreement:
	 * Accept remembers it, Refuse (or Back) closes the activity.
	 */
	public static boolean show(final Activity activity) {
		// The flag lives in its own private preferences file, so only this class reads or writes
		// it.
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Context.MODE_PRIVATE);
		if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			return true;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		builder.setMessage(readEula(activity));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// commit writes the flag synchronously, so the next show call in any activity sees
				// it.
				preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		// show does not wait for the answer: false only means the dialog is up, and the outcome
		// arrives later through the listeners.
		builder.create().show();
		return false;
	}

	private static String readEula(Activity activity) {
		try (InputStream in = activity.getAssets().open(ASSET_EULA); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The delimiter \A matches only at the start of input, so next returns the whole
			// stream as one token.
			return scanner.useDelimiter("\\A").next();
		} catch (IOException e) {
			return "";
		}
	}
}
