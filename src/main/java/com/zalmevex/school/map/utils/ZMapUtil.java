/*
 * Converts longitude/latitude pairs to world pixel coordinates through the map's calculator. It
 * also builds icon bounding rectangles centred on the origin and scaled by screen density, so
 * icons keep the same physical size on every display.
 */
package com.zalmevex.school.map.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.zalmevex.mapview.MapView;

public class ZMapUtil {
	public static final float FONT_SIZE = 12f;

	public static float font_size(MapView.LMap mapView) {
		// Scales the 12-unit base size by map density; density 2 gives 24.
		return FONT_SIZE * mapView.getDensity();
	}

	/**
	 * 将经纬度转为像素点坐标Lmap
	 */
	public static float[] map2World2f(MapView.LMap mapView, double[] point) {
		float[] coords = new float[2];
		// If the transform throws, the trace is printed and the zero-filled {0, 0} array is
		// returned.
		try {
			mapView.getMapCalculator().transformMapToWorld2f(point, coords);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return coords;
	}

	public static float[] mapStringtoWord(MapView.LMap lMap, String lon, String lat) {
		double[] lonlat = new double[2];
		float[] coords = new float[2];
		// Unlike map2World2f, nothing catches errors here: a non-numeric string makes parseDouble
		// throw NumberFormatException.
		lonlat[0] = Double.parseDouble(lon);
		lonlat[1] = Double.parseDouble(lat);
		lMap.getMapCalculator().transformMapToWorld2f(lonlat, coords);
		return coords;

	}

	/**
	 * 获取默认图标大小 20 * 20
	 */
	public static RectF getRectF(Activity mContext) {
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Half-width of 10 on each side; at density 3 this gives (-30, -30, 30, 30), a 60-pixel
		// square.
		return new RectF(-10 * density, -10 * density, 10 * density, 10 * density);
	}

	public static RectF getRectF(Activity mContext,int size) {
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// size is the half-width, so size 15 at density 2 gives (-30, -30, 30, 30).
		return new RectF(-size * density, -size * density, size * density, size * density);
	}

	/**
	 * 获取我的位置图标大小 26 * 26
	 */
	public static RectF getRectF2(Activity mContext) {
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		return new RectF(-13 * density, -13 * density, 13 * density, 13 * density);
	}

	/**
	 * 获取gps图标大小26 * 26
	 */
	public static RectF gPS_RectF(Context context) {
		// Reads density from the resources, so a plain Context is enough and no Activity window is
		// needed.
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return new RectF(-13 * displayMetrics.density, -13 * displayMetrics.density, 13 * displayMetrics.density, 13 * displayMetrics.density);
	}

	/**
	 * 获取自定义显示大小图标
	 */
	public static RectF pointRectF(Activity mContext, int left, int top, int right, int bottom) {
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// left and top are negated, so positive values reach left and up from the anchor; (5, 10,
		// 5, 0) at density 2 gives (-10, -20, 10, 0).
		return new RectF(-left * density, -top * density, right * density, bottom * density);
	}





}
