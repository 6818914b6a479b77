// Part of the map engine stand-in (see MapController): a text box above a world point, with an
// optional button picture at its right; a tap on the box calls the button's listener.
package com.zalmevex.mapview.cobject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class MapLabel extends MapItem {
    public final String text;
    private final float[] world;
    private final Paint paint = new Paint();
    private final int bgColor;
    private Bitmap button;
    private OnLabelButtonClickListener listener;

    public MapLabel(String text, float[] world, float textSize, int textColor, int bgColor) {
        this.text = text;
        this.world = world;
        this.bgColor = bgColor;
        paint.setTextSize(textSize);
        paint.setColor(textColor);
    }

    public void setOnRightButtonClickListener(OnLabelButtonClickListener l, Bitmap bitmap, Bitmap clickBitmap) {
        listener = l;
        button = bitmap;
    }

    public interface OnLabelButtonClickListener {
        void onClick(MapLabel label);
    }

    private RectF box() {
        float[] s = toScreen(world);
        float size = paint.getTextSize();
        float w = paint.measureText(text) + size + (button == null ? 0 : size * 1.5f);
        return new RectF(s[0] - w / 2, s[1] - size * 2, s[0] + w / 2, s[1]);
    }

    @Override
    public void draw(Canvas ca) {
        RectF box = box();
        Paint bg = new Paint();
        bg.setColor(bgColor);
        ca.drawRect(box, bg);
        float size = paint.getTextSize();
        ca.drawText(text, box.left + size / 2, box.bottom - size / 2, paint);
        if (button != null) {
            ca.drawBitmap(button, null, new RectF(box.right - size * 1.5f, box.top + size / 4, box.right - size / 4, box.bottom - size / 4), null);
        }
    }

    @Override
    public boolean onTap(float[] screen, float[] world, double[] map) {
        if (listener == null || !box().contains(screen[0], screen[1])) {
            return false;
        }
        listener.onClick(this);
        return true;
    }
}
