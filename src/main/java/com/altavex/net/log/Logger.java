/*
 * Wraps android.util.Log in one shared instance, so info, debug and error lines all carry the tag
 * CampusOffice.
 */
package com.altavex.net.log;

import android.util.Log;

/** App-wide logger writing to logcat under one tag. */
public class Logger {
    private static final String TAG = "CampusOffice";
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }

    public void i(String msg) {
        Log.i(TAG, msg);
    }

    public void d(String msg) {
        Log.d(TAG, msg);
    }

    public void e(String msg) {
        Log.e(TAG, msg);
    }
}
