// Part of the map engine stand-in (see MapController): an area (or, with a width, a road) in world
// coordinates, drawn filled; a tap inside it calls its listener.
package com.zalmevex.mapview.cobject;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.nio.ByteBuffer;

public class MapPolygon extends MapItem {
    public Object obj;
    public float[] centerWorld = new float[2];
    final float[] points;
    private final int color;
    private final float width;
    private OnClickListener listener;

    public MapPolygon(ByteBuffer pointData, MapController.MapCalculator calc, int color, int strokeColor) {
        this(pointData, calc, color, strokeColor, 0);
    }

    public MapPolygon(ByteBuffer pointData, MapController.MapCalculator calc, int color, int strokeColor, float width) {
        points = toWorld(pointData, calc);
        this.color = color;
        this.width = width;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < points.length; i += 2) {
            minX = Math.min(minX, points[i]);
            maxX = Math.max(maxX, points[i]);
            minY = Math.min(minY, points[i + 1]);
            maxY = Math.max(maxY, points[i + 1]);
        }
        centerWorld = new float[]{(minX + maxX) / 2, (minY + maxY) / 2};
    }

    public boolean isPolygonValid() {
        return points.length >= (width > 0 ? 4 : 6);
    }

    public void setOnClickListener(OnClickListener l, int clickColor, int clickStrokeColor) {
        listener = l;
    }

    public interface OnClickListener {
        void onClick(MapPolygon polygon, float[] screen, float[] world, double[] map);
    }

    @Override
    public void draw(Canvas ca) {
        Paint paint = new Paint();
        paint.setColor(color);
        if (width > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width * mc.scale / mc.getWorldPerPx());
        }
        ca.drawPath(path(points, width == 0), paint);
    }

    @Override
    public boolean onTap(float[] screen, float[] world, double[] map) {
        if (listener == null || width > 0 || !contains(world[0], world[1])) {
            return false;
        }
        listener.onClick(this, screen, world, map);
        return true;
    }

    private boolean contains(float x, float y) {
        boolean in = false;
        for (int i = 0, j = points.length - 2; i + 1 < points.length; j = i, i += 2) {
            if ((points[i + 1] > y) != (points[j + 1] > y)
                    && x < (points[j] - points[i]) * (y - points[i + 1]) / (points[j + 1] - points[i + 1]) + points[i]) {
                in = !in;
            }
        }
        return in;
    }
}
