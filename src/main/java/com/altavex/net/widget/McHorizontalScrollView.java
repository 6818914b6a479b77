package com.altavex.net.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of tabs that scrolls sideways. Its first child is the LinearLayout that holds the tabs;
 * the tapped tab is marked selected and reported to the listener with its position.
 */
public class McHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    private OnItemClickListener listener;

    public McHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Fills the row with the adapter's tabs; the first one starts selected. */
    public void initDatas(HorizontalScrollViewAdapter adapter) {
        final LinearLayout container = (LinearLayout) getChildAt(0);
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int pos = i;
            View tab = adapter.getView(i, container);
            tab.setSelected(i == 0);
            tab.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    for (int j = 0; j < container.getChildCount(); j++) {
                        container.getChildAt(j).setSelected(j == pos);
                    }
                    if (listener != null) {
                        listener.onClick(v, pos);
                    }
                }
            });
            container.addView(tab);
        }
    }
}
