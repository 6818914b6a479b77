/*
 * Reads a boolean from the app's default shared preferences, the store that preference screens
 * write to. Returns defValue when the key is absent.
 */
package com.altavex.net.util;

import android.content.Context;
import android.preference.PreferenceManager;

/** The app's default preferences (the notification settings). */
public class PreferenceUtils {

    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
