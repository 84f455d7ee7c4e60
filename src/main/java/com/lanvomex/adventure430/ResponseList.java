package com.lanvomex.adventure430;

import android.text.TextUtils;

import com.lanvomex.adventure430.Utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the shown response texts in display order; a single shared instance backs the whole app.
 */
public class ResponseList {
	// Global, static variables
	public static ResponseList instance = new ResponseList();

	// Instantiated variables
	private ArrayList<String> mResponses = new ArrayList<>();

	// Constructor / Instantiation
	private ResponseList() {
	}

	public ArrayList<String> getResponseList() {
		return mResponses;
	}
	public String getResponse(int position) {
		return mResponses.get(position);
	}
	public int getCount() {
		return mResponses.size();
	}
	public void clear() {
		mResponses.clear();
	}
	public void add(String response) {
		mResponses.add(response);
	}

	/**
	 * Keys are the list positions as strings, so ["a","b"] becomes {"0":"a","1":"b"}; returns null
	 * if a put fails.
	 */
	public JSONObject serializeToJSON() {
		JSONObject jSave = new JSONObject();

		try {
			// Write each response with its index (key) for restore
			for (int i = 0; i < mResponses.size(); i++) {
				jSave.put(Integer.toString(i), mResponses.get(i));
			}
		} catch (JSONException ex) {
			// Log the error
			Utilities.errorLog(ex.getMessage());

			// Set to null (which should not write to disk)
			jSave = null;
		}
		return jSave;
	}

	public void deserializeFromJSON(String jStr) {
		mResponses.clear();
		// Null or empty input leaves the list empty rather than failing.
		if (TextUtils.isEmpty(jStr)) return;

		try {
			// Restore responses from the collection
			JSONObject jSave = new JSONObject(jStr);
			// Reads keys "0" up to length-1 in order; a missing index throws and empties the list.
			for (int i = 0; i < jSave.length(); i++) {
				mResponses.add(jSave.getString(Integer.toString(i)));
			}
		} catch (JSONException ex) {
			Utilities.errorLog(ex.getMessage());

			// On error, delete all responses to prevent more errors
			mResponses.clear();
		}
	}
	
	
}
