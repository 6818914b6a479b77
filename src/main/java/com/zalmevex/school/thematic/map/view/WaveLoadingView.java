package com.zalmevex.school.thematic.map.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The map's loading indicator (school.map WaveLoadingView), where the monitor map's layout names it.
 */
public class WaveLoadingView extends com.zalmevex.school.map.view.WaveLoadingView {

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
