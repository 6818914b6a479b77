/*
 * On devices below API 21 the call does nothing, so callers need no version check of their own.
 */
package com.github.mvp.view;

import android.app.Activity;
import android.os.Build;

public class StatusBarCompat {

    /**
     * Colours the status bar (Android 5 and later).
     */
    public static void compat(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
