/*
 * Static helpers used across the app: logging under one tag, looking up the app version, listing
 * saved games, string helpers for file names, locale codes and XML escaping, and a readable label
 * for a key press.
 */
package com.lanvomex.adventure430.Utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Utilities {
    private static final String TAG = "ecsoftware-adventure430";

    public static void debugLog(String pMessage) {
        Log.d(TAG, pMessage);
    }

    public static void errorLog(String pMessage) {
        Log.e(TAG, pMessage);
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getAppVersionNumber(Context pContext) {
        PackageManager manager = pContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(pContext.getPackageName(), 0);
            return info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
        }

        return 0;
    }

    /**
     * Saved games are the .txt files directly inside the app's private files directory, sorted
     * with the most recently modified first.
     */
    public static ArrayList<File> getSaveGameList(Context pContext) {
        ArrayList<File> list = new ArrayList<File>();
        File d = pContext.getFilesDir();
        for (File f : d.listFiles()) {
            if (f.isFile() && f.getName().endsWith(".txt")) {
                list.add(f);
            }
        }

        // Compares the timestamps explicitly instead of subtracting them, because the difference
        // of two longs can overflow an int.
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                if (lhs.lastModified() > rhs.lastModified())
                    return -1;
                if (lhs.lastModified() < rhs.lastModified())
                    return 1;
                return 0;
            }
        });

        return list;
    }

    /**
     * Returns the filename with the file extension removed.
     */
    public static String stripFileExtension(String pFilename) {
        // Cuts at the last dot, so "a.b.txt" gives "a.b". A name with no dot, or an empty or null
        // name, yields "".
        String stripped = "";
        if (!TextUtils.isEmpty(pFilename)) {
            int ix = TextUtils.lastIndexOf(pFilename, '.');
            if (ix >= 0)
                stripped = pFilename.substring(0, ix);
        }

        return stripped;
    }

    /**
     * "en_US" gives "en", and a string with no underscore is returned whole.
     */
    public static String extractLocaleLang(String pLocale) {
        int ix = pLocale.indexOf("_");
        if (ix != -1) {
            return pLocale.substring(0, ix);
        }

        return pLocale;
    }

    /**
     * "en_US" gives "US", "en_US_POSIX" also gives "US", and a string with no underscore gives "".
     */
    public static String extractLocaleCountry(String pLocale) {
        String locale = "";
        int ix = pLocale.indexOf("_");
        if (ix != -1) {
            locale = pLocale.substring(ix + 1);

            // Make sure there is not another underscore
            ix = locale.indexOf("_");
            if (ix != -1) {
                locale = locale.substring(0, ix);
            }
        }

        return locale;
    }

    public static String xmlProof(String pText) {
        // Ampersands are replaced first, because doing it later would re-escape the & of each
        // entity already added.
        String s = pText.replace("&", "&amp;");
        s = s.replace("\"", "&quot;");
        s = s.replace("<", "&lt;");
        s = s.replace(">", "&gt;");
        s = s.replace("'", "&apos;");

        return s;
    }

    /**
     * Letters and digits come from the device key map's display label. Other keys map to a fixed
     * name, or to "Other: " followed by the key code.
     */
    public static String translateKeyCode(int pKey, KeyEvent pEvent) {
        String displayKeyCode;
        KeyCharacterMap keyMap = KeyCharacterMap.load(pEvent.getDeviceId());
        char displayLabel = keyMap.getDisplayLabel(pKey);
        if (Character.isLetterOrDigit(displayLabel)) {
            displayKeyCode = Character.toString(displayLabel);
        }
        else {
            switch (pKey) {
                case KeyEvent.KEYCODE_ENTER:
                    displayKeyCode = "KEYCODE_ENTER";
                    break;
                case KeyEvent.KEYCODE_BACK:
                    displayKeyCode = "KEYCODE_BACK";
                    break;
                default:
                    displayKeyCode = "Other: " + Integer.toString(pKey);
                    break;
            }
        }

        return displayKeyCode;
    }
}
