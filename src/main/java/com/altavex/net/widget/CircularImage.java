package com.altavex.net.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The round avatar under the name some screens use; the same view as {@link CircleImage}. */
public class CircularImage extends CircleImage {

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
