/*
 * Receives a click on a segment control, with the clicked segment's position.
 */
package com.altavex.net.widget.segmentControl;

import android.view.View;

public interface onSegmentControlViewClickListener {
    void onSegmentControlViewClick(View v, int position);
}
