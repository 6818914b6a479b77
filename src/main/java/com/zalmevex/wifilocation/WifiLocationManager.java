package com.zalmevex.wifilocation;

import android.content.Context;

import java.io.File;

public class WifiLocationManager {

    /**
     * The folder of the Wi-Fi location data: name under the app's external files folder (its
     * internal one when there is no external storage).
     */
    public static String getWifiLoctionDefaultDataPath(Context context, String name) {
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), name).getPath();
    }
}
