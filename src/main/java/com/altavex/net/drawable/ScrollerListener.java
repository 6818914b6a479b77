/*
 * Callbacks for changes to the canvas rectangle and to the viewport rectangle.
 */
package com.altavex.net.drawable;

import android.graphics.RectF;

public interface ScrollerListener {
    public void onCanvasChanged(RectF canvas);

    public void onViewPortChange(RectF viewport);
}
