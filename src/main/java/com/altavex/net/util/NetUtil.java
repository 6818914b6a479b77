/*
 * Checks for a connected network and, when there is none, warns the user with a toast before
 * returning false.
 */
package com.altavex.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /** Returns whether a network is connected; tells the user when none is. */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            ToastUtils.show(context, "网络不可用，请检查网络设置");
        }
        return connected;
    }
}
