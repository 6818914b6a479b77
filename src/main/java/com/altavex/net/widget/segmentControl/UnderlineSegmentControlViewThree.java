package com.altavex.net.widget.segmentControl;

import android.content.Context;
import android.util.AttributeSet;

/** The three-segment control; one layout serves it and the two-segment screen, so it is one. */
public class UnderlineSegmentControlViewThree extends UnderlineSegmentControlView {

    public UnderlineSegmentControlViewThree(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
