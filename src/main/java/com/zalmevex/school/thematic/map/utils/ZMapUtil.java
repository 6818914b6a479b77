/*
 * Converts map coordinates to world coordinates through an LMap's map calculator and builds sizes
 * scaled by screen density: a font size, and RectF boxes placed around an origin point so markers
 * keep the same physical size on every screen.
 */
package com.zalmevex.school.thematic.map.utils;

import android.app.Activity;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.zalmevex.mapview.MapView;

public class ZMapUtil {

    public static final float FONT_SIZE = 12;

    /**
     * Multiplies the base size by the map's density; with density 3 it gives 36.
     */
    public static float font_size(MapView.LMap lMap){
        return FONT_SIZE * lMap.getDensity();
    }

    public static float[] map2World2f(MapView.LMap lMap, double[] doubles) {
        float[] points = new float[2];
        lMap.getMapCalculator().transformMapToWorld2f(doubles, points);
        return points;
    }
    /**
     * Double.parseDouble throws NumberFormatException for text that is not a number and
     * NullPointerException for null, so both strings must hold numbers.
     */
    public static float[] mapStringtoWord(MapView.LMap lMap,String x,String y){
        double[] doubles = new double[2];
        float[] points = new float[2];
        doubles[0] = Double.parseDouble(x);
        doubles[1] = Double.parseDouble(y);
        lMap.getMapCalculator().transformMapToWorld2f(doubles, points);
        return points;
    }

    /**
     * Spans -10 to 10 density-scaled units on both axes; with density 2 the box runs from -20 to
     * 20.
     */
    public static RectF getRectF(Activity activity) {

        DisplayMetrics dm1 = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm1);
        final float density = dm1.density;
        return new RectF(-10 * density, -10 * density, 10 * density, 10 * density);
    }

    public static RectF getRectF2(Activity activity){
        DisplayMetrics dm1 = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm1);
        final float density = dm1.density;
        return new RectF(-13 * density, -13 * density, 13 * density, 13 * density);
    }

    /**
     * The bottom edge is 0 and the top is -20 units, so the box lies wholly on the negative-y side
     * of its origin, which touches the middle of its bottom edge.
     */
    public static RectF gPS_RectF(Activity activity) {
        DisplayMetrics dm1 = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm1);
        final float density = dm1.density;
        return new RectF(-10 * density, -20 * density, 10 * density, 0);
    }

    /**
     * Left and top are negated, so positive arguments reach to the negative side. With arguments
     * 5,5,5,0 and density 2 the box is (-10,-10,10,0).
     */
    public static RectF pointRectF(Activity activity, int rectLeft,int rectTop,int rectRight,int rectBottom) {
        DisplayMetrics dm1 = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm1);
        final float density = dm1.density;
        return new RectF(-rectLeft * density, -rectTop * density,
                rectRight * density,rectBottom * density);
    }
}
