// Part of the map engine stand-in (see MapController): a name written at a world point.
package com.zalmevex.mapview.cobject;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MapText extends MapItem {
    public Object obj;
    public final String text;
    private final float[] world;
    private final float offset;
    private final Paint paint;

    public MapText(String text, float[] world, Paint paint) {
        this(text, world, 0, paint);
    }

    public MapText(String text, float[] world, float offset, Paint paint) {
        this.text = text;
        this.world = world;
        this.offset = offset;
        this.paint = paint;
    }

    @Override
    public void draw(Canvas ca) {
        float[] s = toScreen(world);
        ca.drawText(text, s[0] - paint.measureText(text) / 2, s[1] + offset, paint);
    }
}
