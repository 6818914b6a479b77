/*
 * Checks whether a network is available and tests whether a latitude/longitude point lies inside a
 * box. The box can be given explicitly or taken from the fixed default in schoolRage.
 */
package com.github.lorsavan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {
    /**
     * Stored as {latitude1, longitude1, latitude2, longitude2}; the two-argument isInArea reorders
     * this into a latitude pair and a longitude pair.
     */
    public static double schoolRage[] = new double[]{33.0028404704, 113.9979124868, 33.016767801, 114.0033349255};


    /**
     * Returns true only for an active network that is connected; no connectivity service, no
     * active network or any exception gives false.
     */
    public static boolean IsNetWorkEnable(Context context) {
        boolean flag = false;
        try {
            ConnectivityManager manger = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manger != null) {
                NetworkInfo info = manger.getActiveNetworkInfo();
                if (info != null && info.isConnected()
                        && info.getState() == NetworkInfo.State.CONNECTED) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * 判断某一个经纬度是否在学校范围内
     */
    public static boolean isInArea(double latitue, double longitude) {
        return isInArea(latitue, longitude, schoolRage[0], schoolRage[2], schoolRage[1], schoolRage[3]);
    }

    /**
     * 判断某一个经纬度是否在某个范围内
     */
    public static boolean isInArea(double latitue, double longitude, double areaLatitude1, double areaLatitude2, double areaLongitude1, double areaLongitude2) {
        boolean inArea = false;

        // Latitude is always a plain range test; longitude is checked only when the latitude
        // matches.
        inArea = isInRange(latitue, areaLatitude1, areaLatitude2);

        if (inArea) {
            // A product of exactly 0 (one bound is 0) falls to the else branch.
            if (areaLongitude1 * areaLongitude2 > 0) {//两值为同一正负号的情况
                inArea = isInRange(longitude, areaLongitude1, areaLongitude2);
            } else {
                // Example: bounds -10 and 10 sum to 20, so this is a plain range; bounds -170 and
                // 170 sum to 340, so the box crosses ±180 and matches longitudes in [170, 180] or
                // [-180, -170].
                if (Math.abs(areaLongitude1) + Math.abs(areaLongitude2) < 180) {//不把跨度为+180-- -180当作一个范围
                    inArea = isInRange(longitude, areaLongitude1, areaLongitude2);
                } else {
                    double t = Math.max(areaLongitude1, areaLongitude2);
                    double y = Math.min(areaLongitude1, areaLongitude2);
                    inArea = isInRange(longitude, t, 180) || isInRange(longitude, -180, y);
                }
            }
        }
        return inArea;
    }

    //判断某一个点是否在某个范围内
    public static boolean isInRange(double p, double n, double m) {
        // Bounds may come in either order and both ends are inclusive.
        return p >= Math.min(n, m) && p <= Math.max(n, m);
    }
}
