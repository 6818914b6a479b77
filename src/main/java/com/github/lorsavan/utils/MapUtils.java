package com.github.lorsavan.utils;

/**
 * The last location fix, shared by the screens that need the user's position.
 */
public class MapUtils {
    /**
     * [longitude, latitude] of the last fix, or null before the first one.
     */
    public static double[] latlon;
    /**
     * The map key of the last fix: comma-separated, the third field is the floor.
     */
    public static String key;
    /**
     * How the last fix was made (MixLocationResult.locway).
     */
    public static String locationWay;

    public static double[] getLatlon() {
        return latlon;
    }

    public static String getKey() {
        return key;
    }

    /**
     * Distance in metres between two points, given as lat1, lon1, lon2, lat2.
     */
    public static double GetDistanceInMetres(double lat1, double lon1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6378137 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The same distance as text: "350m" or "1.2km".
     */
    public static String GetDistance(double lat1, double lon1, double lon2, double lat2) {
        double d = GetDistanceInMetres(lat1, lon1, lon2, lat2);
        return d < 1000 ? (int) d + "m" : String.format("%.1fkm", d / 1000);
    }

    /**
     * "lon,lat" to [lon, lat].
     */
    public static double[] strToDoubule(String lonlat) {
        String[] parts = lonlat.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }
}
