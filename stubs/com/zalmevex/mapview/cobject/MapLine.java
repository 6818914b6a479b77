// Part of the map engine stand-in (see MapController): a line through world points (a route).
package com.zalmevex.mapview.cobject;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MapLine extends MapItem {
    public final float[] points;
    private final Paint paint = new Paint();

    public MapLine(float[] points, int color, float width) {
        this.points = points;
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas ca) {
        ca.drawPath(path(points, false), paint);
    }
}
