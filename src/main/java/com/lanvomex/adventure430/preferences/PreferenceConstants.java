/*
 * Option labels and stored values for the voice match count and the font size. Each entries array
 * lines up by index with its values array, and each default is given both as text and as an int.
 */
package com.lanvomex.adventure430.preferences;

public class PreferenceConstants {
    public static final String VOICE_MAX_DEFAULT = "5";
    public static final int VOICE_MAX_DEFAULT_INT = 5;
    public static final String[] VOICE_MAX_ENTRIES = { "Use Best Match Automatically", "Choose From 5 Best Matches", "Choose From 10 Best Matches" };
    public static final String[] VOICE_MAX_VALUES = { "1", "5", "10" };

    public static final String FONT_SIZE_DEFAULT = "14";
    public static final int FONT_SIZE_DEFAULT_INT = 14;
    public static final String[] FONT_SIZE_ENTRIES = { "Small", "Medium (default)", "Large", "Extra-Large" };
    public static final String[] FONT_SIZE_VALUES = { "12", "14", "20", "24" };
}
