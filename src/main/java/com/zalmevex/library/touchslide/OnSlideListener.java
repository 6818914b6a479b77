package com.zalmevex.library.touchslide;

import android.support.v4.app.Fragment;

/**
 * Hears a TouchSlideView's panel being dragged (its new height) and where it settled.
 */
public interface OnSlideListener {
    void onSlide(Fragment contentView, int topMargin);

    void onSlideEnd(Fragment contentView, int direction);
}
