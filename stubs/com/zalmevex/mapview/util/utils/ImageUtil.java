// Stands in for the campus map engine's bitmap helpers (com.zalmevex.mapview.util.utils; see MapView).
package com.zalmevex.mapview.util.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ImageUtil {

    /** A w × h box of the background colour with the text centred in the text colour. */
    public static Bitmap createRectTextBitmap(String text, int textColor, int bgColor, float w, float h) {
        Bitmap b = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas ca = new Canvas(b);
        ca.drawColor(bgColor);
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTextSize(h * 0.8f);
        ca.drawText(text, (w - paint.measureText(text)) / 2, h * 0.8f, paint);
        return b;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, float w, float h) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) w), Math.max(1, (int) h), true);
    }
}
