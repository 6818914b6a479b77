/*
 * No-op CanvasLogger whose log method ignores all its arguments and draws nothing.
 */
package com.altavex.net.drawable;

import android.graphics.Canvas;
import android.graphics.RectF;

public class NullCanvasLogger implements CanvasLogger {
    @Override
    public void log(Canvas c, RectF canvas, RectF view, float scale)
    {
    }
}
