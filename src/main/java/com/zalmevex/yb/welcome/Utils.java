/*
 * Holds a helper that opens a screen by class name, passing two coordinate arrays.
 */
package com.zalmevex.yb.welcome;

import android.app.Activity;
import android.content.Intent;

public class Utils {

    /**
     * Extras use the keys "sLonlat" and "eLonlat", with a fixed zoneId of "1000".
     */
    public static void startNaviga(Activity context, double[] sLonlat, double[] eLonlat) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.zalmevex.school.map.activity.ChooseLocationActivity");
        intent.putExtra("zoneId", "1000");
        intent.putExtra("sLonlat", sLonlat);
        intent.putExtra("eLonlat", eLonlat);
        context.startActivity(intent);
    }

}
