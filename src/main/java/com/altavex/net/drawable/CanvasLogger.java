/*
 * Callback that receives a Canvas, canvas and view rectangles, and a scale factor.
 */
package com.altavex.net.drawable;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface CanvasLogger {
    public void log(Canvas c, RectF canvas, RectF view, float scale);
}
