// Stands in for the campus map engine's string helpers (com.zalmevex.mapview.util.utils; see MapView).
package com.zalmevex.mapview.util.utils;

import android.content.Context;

import java.io.File;

public class StringUtil {

    /** The file in the app's cache where the image at this URL is kept. */
    public static String getImageURLLocalFile(Context context, String url) {
        return new File(context.getCacheDir(), String.valueOf(url).replaceAll("[^A-Za-z0-9.]", "_")).getPath();
    }
}
