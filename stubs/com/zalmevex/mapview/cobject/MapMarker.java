// Part of the map engine stand-in (see MapController): a picture at a world point, placed by a
// rectangle in pixels around it; a tap on it calls its listener.
package com.zalmevex.mapview.cobject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class MapMarker extends MapItem {
    public final float[] world;
    private final Bitmap bitmap;
    private final RectF rect;
    private OnMarkerClickListener listener;

    public MapMarker(float[] world, Bitmap bitmap, RectF rect) {
        this.world = world;
        this.bitmap = bitmap;
        this.rect = rect;
    }

    public void setOnClickListener(OnMarkerClickListener l, Bitmap clickBitmap) {
        listener = l;
    }

    public interface OnMarkerClickListener {
        void onClick(MapMarker marker);
    }

    private RectF screenRect() {
        float[] s = toScreen(world);
        return new RectF(s[0] + rect.left, s[1] + rect.top, s[0] + rect.right, s[1] + rect.bottom);
    }

    @Override
    public void draw(Canvas ca) {
        if (bitmap != null) {
            ca.drawBitmap(bitmap, null, screenRect(), null);
        }
    }

    @Override
    public boolean onTap(float[] screen, float[] world, double[] map) {
        if (listener == null || !screenRect().contains(screen[0], screen[1])) {
            return false;
        }
        listener.onClick(this);
        return true;
    }
}
