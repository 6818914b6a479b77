package com.zalmevex.school.map.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.github.lorsavan.cache.ACache;
import com.github.lorsavan.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The map module's helpers: pictures by name, the school's range and gate, times, the store.
 */
public class Utils {
    private static final Utils instance = new Utils();
    /**
     * The school gate as [latitude, longitude] (the route screen swaps it to [lon, lat]).
     */
    private double[] schoolGate;

    public static Utils getInstance() {
        return instance;
    }

    /**
     * The picture resource of that name and type (e.g. "drawable") as a bitmap.
     */
    public Bitmap stringToBitMap(String name, String type, Context context) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * Whether [lon, lat] lies in the school's range (Util.schoolRage, which setSchoolRange updates).
     */
    public boolean isInSchool(double[] lonlat) {
        return lonlat != null && Util.isInArea(lonlat[1], lonlat[0]);
    }

    public void setSchoolRange(double leftBottomLon, double leftBottomLat, double rightTopLon, double rightTopLat) {
        Util.schoolRage = new double[]{leftBottomLat, leftBottomLon, rightTopLat, rightTopLon};
    }

    public void setSchoolGateLocation(double lon, double lat) {
        schoolGate = new double[]{lat, lon};
    }

    public double[] getSchoolGateLocation() {
        return schoolGate;
    }

    /**
     * A server time "yyyy-MM-dd HH:mm:ss" shown as "MM-dd HH:mm"; other text as it is.
     */
    public String changeDateTime(String time) {
        try {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
        } catch (ParseException | NullPointerException e) {
            return time;
        }
    }

    /**
     * Whether the day end ("yyyy-MM-dd") is not before the day start; false when either is no date.
     */
    public boolean CompareDate(String start, String end) {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            return !day.parse(end).before(day.parse(start));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The middle of the school's range as [lon, lat].
     */
    public double[] getSwCeter() {
        return new double[]{(Util.schoolRage[1] + Util.schoolRage[3]) / 2, (Util.schoolRage[0] + Util.schoolRage[2]) / 2};
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The app's store (the same one the sign module and the login write).
     */
    public ACache CachePath(Context context) {
        return ACache.get(context);
    }
}
