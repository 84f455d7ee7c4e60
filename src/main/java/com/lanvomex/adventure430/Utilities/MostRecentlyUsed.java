/*
 * Keeps one shared, ordered history of recently typed commands, newest first, capped at twenty
 * entries, where pinned entries are protected from eviction. postCommand trims and lower-cases
 * input and drops movement and yes/no words. It then moves an existing match to the front or
 * inserts the command as a new entry. The list is saved to private shared preferences as a JSON
 * object keyed by position, and loadFromStorage and saveToStorage go through the JSON methods to
 * read and write it.
 */
package com.lanvomex.adventure430.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvomex.adventure430.AdventureApplication;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MostRecentlyUsed {
    private static final int MAX_ELEMENTS = 20;
    private static final String KEY_MRU = "mru";
    private static final String STORAGE_NAME = "pref_mru";

    private ArrayList<MRU_Element> mMRU;

    public static MostRecentlyUsed instance = new MostRecentlyUsed();

    /**
     * Input is compared with these after trimming and lower-casing, so "North " is not recorded,
     * but the match is exact, so "go north" is.
     */
    private static final String[] EXCLUSIONS = new String[] {
        "n", "north",
        "ne",
        "nw",
        "s", "south",
        "se",
        "sw",
        "e", "east",
        "w", "west",
        "u", "up",
        "d", "down",
        "y", "yes",
        "no"
    };

    /**
     * The constructor is private, so the static instance is the only list and callers reach it
     * through instance.
     */
    private MostRecentlyUsed() {
        mMRU = new ArrayList<MRU_Element>();
    }

    /**
     * Returns the field itself, so a caller that changes this list changes the stored history.
     */
    public ArrayList<MRU_Element> getMRUList() {
        return mMRU;
    }

    public MRU_Element getMRUElement(int pPosition) {
        return mMRU.get(pPosition);
    }

    public void deleteMRUElement(int pPosition) {
        mMRU.remove(pPosition);
    }

    public int getCount() {
        return mMRU.size();
    }

    /**
     * Returns false only for empty or excluded input and true otherwise, even when twenty pinned
     * entries leave no room and the command is not added.
     */
    public boolean postCommand(String pCommand) {
        if (TextUtils.isEmpty(pCommand)) {
            return false;
        }

        String cmd = pCommand.trim().toLowerCase(Locale.US);
        if (isExcluded(cmd)) {
            return false;
        }

        // Matching on normalized text keeps each command in the list at most once.
        int index = indexOfCommand(cmd);
        if (index != -1) {
            // Found, move to head of list
            MRU_Element mru = mMRU.remove(index);
            mMRU.add(0, mru);
        }
        else {
            // Not found, insert at front, while being careful to delete any existing elements
            // that is not pinned.
            if (mMRU.size() >= MAX_ELEMENTS) {
                // Go backwards and delete non pinned elements
                for (int i = mMRU.size() - 1; i >= 0; i--) {
                    // Walks from the oldest end and removes unpinned entries until a slot is free.
                    // For example, with 20 entries where the last two are pinned, only index 17 is
                    // removed, leaving 19.
                    if (!mMRU.get(i).isPinned()) {
                        mMRU.remove(i);
                        if (mMRU.size() < MAX_ELEMENTS)
                            break;
                    }
                }
            }

            // Checked again because when all twenty entries are pinned the loop removes nothing,
            // and the new command is then dropped.
            if (mMRU.size() < MAX_ELEMENTS) {
                mMRU.add(0, new MRU_Element(cmd));
            }
        }

        return true;
    }

    private boolean isExcluded(String pCommand) {
        for (String s : EXCLUSIONS) {
            if (s.equals(pCommand)) {
                return true;
            }
        }

        return false;
    }

    private int indexOfCommand(String pCommand) {
        for (int i = 0; i < mMRU.size(); i++) {
            if (mMRU.get(i).getCommand().equals(pCommand)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Keys are the position strings "0", "1" and so on, so the order survives even though
     * JSONObject keys are unordered. Returns null if any put fails.
     */
    public JSONObject serializeToJSON() {
        JSONObject json = new JSONObject();

        try {
            for (int i = 0; i < mMRU.size(); i++) {
                MRU_Element mru = mMRU.get(i);
                json.put(Integer.toString(i), mru.serializeToJSON());
            }
        }
        catch (JSONException e) {
            Utilities.errorLog(e.getMessage());
            return null;
        }

        return json;
    }

    /**
     * Reads keys "0" through length-1 in order. A missing key or a non-object value throws, and
     * the list is left empty rather than partly loaded; empty input also leaves it empty.
     */
    public void deserializeFromJSON(String pJSON) {
        mMRU.clear();
        if (TextUtils.isEmpty(pJSON))
            return;

        try {
            JSONObject json = new JSONObject(pJSON);
            for (int i = 0; i < json.length(); i++) {
                JSONObject mru_json = json.getJSONObject(Integer.toString(i));
                MRU_Element mru_element = MRU_Element.deserializeFromJSON(mru_json);
                mMRU.add(mru_element);
            }
        }
        catch (JSONException e) {
            Utilities.errorLog(e.getMessage());
            mMRU.clear();
        }
    }

    /**
     * Pinning only marks the entry and does not move it, but the eviction loop in postCommand
     * skips it.
     */
    public void pin(int pPosition) {
        MRU_Element mru = mMRU.get(pPosition);
        mru.setPinned(true);
    }

    public void unPin(int pPosition) {
        MRU_Element mru = mMRU.get(pPosition);
        mru.setPinned(false);
    }

    /**
     * A missing stored value reads as "" and clears the list, matching what deserializeFromJSON
     * does with empty input.
     */
    public void loadFromStorage() {
        Context context = AdventureApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_MRU, "");
        if (TextUtils.isEmpty(json)) {
            mMRU.clear();
        }
        else {
            deserializeFromJSON(json);
        }
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveToStorage() {
        Context context = AdventureApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_MRU, serializeToJSON().toString());
        editor.commit();
    }

    /**
     * One history entry, holding the normalized command text and the pinned flag, stored as
     * "command" and "pinned" fields.
     */
    public static class MRU_Element {
        private static final String JSON_COMMAND = "command";
        private static final String JSON_PINNED = "pinned";

        private String mCommand;
        private boolean mPinned = false;

        /**
         * Normalizes the same way postCommand does, so entries loaded from JSON compare equal to
         * typed commands.
         */
        public MRU_Element(String pCommand) {
            mCommand = pCommand.trim().toLowerCase(Locale.US);
        }

        public String getCommand() {
            return mCommand;
        }

        public boolean isPinned() {
            return mPinned;
        }

        public void setPinned(boolean pPinned) {
            mPinned = pPinned;
        }

        public JSONObject serializeToJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put(JSON_COMMAND, mCommand);
                json.put(JSON_PINNED, mPinned);
            }
            catch (JSONException e) {
                Utilities.errorLog(e.getMessage());
                return null;
            }

            return json;
        }

        /**
         * Missing fields default to an empty command and unpinned instead of throwing.
         */
        public static MRU_Element deserializeFromJSON(JSONObject pJSON) {
            String cmd = pJSON.optString(JSON_COMMAND, "");
            boolean pinned = pJSON.optBoolean(JSON_PINNED, false);
            MRU_Element mru = new MRU_Element(cmd);
            mru.setPinned(pinned);
            return mru;
        }
    }
}
