/*
 * Shows short toasts from a string or a string resource, optionally centred. showSuccess and
 * showFailed behave identically and differ only in name.
 */
package com.altavex.net.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showCenter(Context context, String msg) {
        show(context, msg, true);
    }

    /** center: show the toast in the middle of the screen instead of at the bottom. */
    public static void showSuccess(Context context, String msg, boolean center) {
        show(context, msg, center);
    }

    public static void showFailed(Context context, String msg, boolean center) {
        show(context, msg, center);
    }

    private static void show(Context context, String msg, boolean center) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        if (center) {
            // Without this call the toast keeps the system's default position near the bottom of
            // the screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
