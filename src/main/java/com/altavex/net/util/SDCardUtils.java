package com.altavex.net.util;

import android.os.Environment;

/** The device's shared storage, where the app keeps its hxsj folder. */
public class SDCardUtils {

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
