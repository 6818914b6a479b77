// Stands in for the campus map engine's URL settings (com.zalmevex.mapview.util.utils; see MapView).
package com.zalmevex.mapview.util.utils;

public class URLUtil {
    /** The map service's address, ending in "/": a placeholder until a map screen sets it. */
    public static String rootURL = "http://campus-map.example/";
    /** The session key the map service was given at login (none here). */
    public static String skey = "";

    public static String getSkeyParam() {
        return "skey=" + skey;
    }
}
