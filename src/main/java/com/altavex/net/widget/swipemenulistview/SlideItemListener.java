/*
 * Callbacks for a slide list row opening or closing at a position.
 */
package com.altavex.net.widget.swipemenulistview;

public interface SlideItemListener {

	void onOpend(int position,boolean toEnd);
	void onClosed(int position,boolean fromEnd);
}
