/*
 * Builds the settings screen in code: one root screen with three categories, added in the order
 * screen appearance, text-to-speech and voice recognition, which is also their display order. Each
 * preference is keyed by a string resource read with getString, so its stored value sits under
 * that resource's text. Availability flags from AdvPreferences.INSTANCE are read while the screen
 * is built and decide whether the speech and voice controls can be changed.
 */
package com.lanvomex.adventure430;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.lanvomex.adventure430.preferences.PreferenceConstants;

/**
 * Displays the application settings.
 */
public class ActivityPreferences extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hierarchy is rebuilt on every creation, so the availability flags are read again
        // each time the screen opens.
        setPreferenceScreen(createPreferenceHierarchy());
    }

    /**
     * Creates the preferences according to the advanced preferences setup.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // Screen layout
        createScreenAppearancePreference(root);

        // Text to Speech
        createTTSPreference(root);

        // Voice Recognition
        createVoiceRecognitionPreference(root);

        return root;
    }

    /**
     * Creates the screen appearance preference screen and entries.
     */
    private void createScreenAppearancePreference(PreferenceScreen root) {

        PreferenceCategory screenSettingsCategory = new PreferenceCategory(this);
        screenSettingsCategory.setTitle(R.string.pref_screen_cat);
        root.addPreference(screenSettingsCategory);

        // Entries are the labels shown and entry values are what gets stored, matched by index, so
        // FONT_SIZE_ENTRIES and FONT_SIZE_VALUES must have the same length and order.
        ListPreference listPref = new ListPreference(this);
        listPref.setEntries(PreferenceConstants.FONT_SIZE_ENTRIES);
        listPref.setEntryValues(PreferenceConstants.FONT_SIZE_VALUES);
        listPref.setDialogTitle(R.string.pref_screen_title);
        listPref.setKey(getString(R.string.pref_screen_font_size));
        listPref.setTitle(R.string.pref_screen_title);
        listPref.setSummary(R.string.pref_screen_summary);
        // The default applies only when nothing has been stored under this key yet.
        listPref.setDefaultValue(PreferenceConstants.FONT_SIZE_DEFAULT);
        screenSettingsCategory.addPreference(listPref);
    }

    /**
     * Creates the voice recognition preference screen and entries.
     */
    private void createVoiceRecognitionPreference(PreferenceScreen root) {

        PreferenceCategory voiceSettingsCategory = new PreferenceCategory(this);
        voiceSettingsCategory.setTitle(R.string.pref_voice_cat);
        root.addPreference(voiceSettingsCategory);

        CheckBoxPreference chkPref = new CheckBoxPreference(this);
        chkPref.setKey(getString(R.string.pref_voice));
        chkPref.setTitle(R.string.pref_voice_title);
        // When voice input is unavailable, the checkbox stays visible but disabled, with a summary
        // saying so, and keeps any value stored earlier.
        if (AdvPreferences.INSTANCE.getVoiceAvailable()) {
            chkPref.setSummary(R.string.pref_voice_summary);
            chkPref.setEnabled(true);
        } else {
            chkPref.setSummary(R.string.pref_voice_notAvail);
            chkPref.setEnabled(false);
        }
        voiceSettingsCategory.addPreference(chkPref);

        ListPreference listPref = new ListPreference(this);
        listPref.setEntries(PreferenceConstants.VOICE_MAX_ENTRIES);
        listPref.setEntryValues(PreferenceConstants.VOICE_MAX_VALUES);
        listPref.setDialogTitle(R.string.pref_voice_maxDlgTitle);
        listPref.setKey(getString(R.string.pref_voice_max));
        listPref.setTitle(R.string.pref_voice_maxTitle);
        listPref.setSummary(R.string.pref_voice_maxSummary);
        listPref.setDefaultValue(PreferenceConstants.VOICE_MAX_DEFAULT);
        voiceSettingsCategory.addPreference(listPref);

        // The maximum-results list follows the same availability flag as the checkbox, not the
        // checkbox's current value.
        listPref.setEnabled(AdvPreferences.INSTANCE.getVoiceAvailable());
    }

    /**
     * Creates the Text to Speech preference screen and entries.
     */
    private void createTTSPreference(PreferenceScreen root) {

        PreferenceCategory ttsSettingsCategory = new PreferenceCategory(this);
        ttsSettingsCategory.setTitle(R.string.pref_tts_cat);
        root.addPreference(ttsSettingsCategory);

        CheckBoxPreference chkPref = new CheckBoxPreference(this);
        chkPref.setKey(getString(R.string.pref_tts));
        chkPref.setTitle(R.string.pref_tts_title);
        if (AdvPreferences.INSTANCE.getPrefTTSAvailable()) {
            chkPref.setSummary(R.string.pref_tts_summary);
            chkPref.setEnabled(true);
        } else {
            chkPref.setSummary(R.string.pref_tts_notAvail);
            chkPref.setEnabled(false);
        }
        ttsSettingsCategory.addPreference(chkPref);

        ListPreference listPref = new ListPreference(this);
        // Locale names and values come from two separate lists and are paired by index, so they
        // must stay the same length and order; unlike the other lists, no default value is set
        // here.
        listPref.setEntries(AdvPreferences.INSTANCE.getLocaleNames().toArray(new String[] {}));
        listPref.setEntryValues(AdvPreferences.INSTANCE.getLocaleValues().toArray(new String[] {}));
        listPref.setDialogTitle(R.string.pref_tts_langDlgTitle);
        listPref.setKey(getString(R.string.pref_tts_locale));
        listPref.setTitle(R.string.pref_tts_langTitle);
        listPref.setSummary(R.string.pref_tts_langSummary);
        ttsSettingsCategory.addPreference(listPref);

        // Disabled together with the TTS checkbox when TTS is unavailable.
        listPref.setEnabled(AdvPreferences.INSTANCE.getPrefTTSAvailable());
    }
}
