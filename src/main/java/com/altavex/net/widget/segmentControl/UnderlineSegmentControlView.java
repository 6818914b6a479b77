/*
 * Creates segments on demand: setting the text for an index adds equal-weight segments up to that
 * index. selectedIndex starts at 0, is kept when segments are added, and is applied again after
 * each change so the colours stay consistent.
 */
package com.altavex.net.widget.segmentControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal segments, one for each index given a text; the picked one is drawn in the
 * accent colour and reported to the listener.
 */
public class UnderlineSegmentControlView extends LinearLayout {

    private onSegmentControlViewClickListener listener;

    private int selectedIndex;

    public UnderlineSegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSegmentText(int index, String text) {
        // Gaps are filled in. For example, setSegmentText(2, …) on an empty view adds segments 0,
        // 1 and 2, and the first two are left without text.
        while (getChildCount() <= index) {
            // position is captured separately for each segment, so every click listener reports
            // its own index.
            final int position = getChildCount();
            TextView segment = new TextView(getContext());
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(0, 24, 0, 24);
            segment.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    select(position);
                    if (listener != null) {
                        listener.onSegmentControlViewClick(v, position);
                    }
                }
            });
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        ((TextView) getChildAt(index)).setText(text);
        select(selectedIndex);
    }

    /**
     * Colours every segment in one pass. An index with no segment leaves all of them in the dark
     * default colour.
     */
    private void select(int position) {
        selectedIndex = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? 0xFF1E6FD9 : 0xFF222222);
        }
    }

    public void setOnSegmentControlViewClickListener(onSegmentControlViewClickListener listener) {
        this.listener = listener;
    }
}
