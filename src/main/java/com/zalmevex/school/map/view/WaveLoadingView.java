package com.zalmevex.school.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The map's loading indicator: the percentage of the map data built so far.
 */
public class WaveLoadingView extends TextView {

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setPercent(int percent) {
        setText(percent + "%");
    }
}
