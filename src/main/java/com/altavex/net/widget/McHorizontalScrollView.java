package com.altavex.net.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of items that scrolls sideways, held by its first child, a LinearLayout; the first starts
 * selected. Tapping an item selects it and
 * reports its position.
 */
public class McHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    private LinearLayout container;
    private OnItemClickListener listener;
    private int childWidth;

    public McHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One view per item of the adapter; the first one's width is the width of an item. */
    public void initDatas(HorizontalScrollViewAdapter adapter) {
        container = (LinearLayout) getChildAt(0);
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int pos = i;
            View item = adapter.getView(i, container);
            item.setSelected(i == 0);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPostionSelector(pos + 1);
                    if (listener != null) {
                        listener.onClick(v, pos);
                    }
                }
            });
            container.addView(item);
        }
        View first = container.getChildAt(0);
        first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        childWidth = first.getMeasuredWidth();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getChildWidth() {
        return childWidth;
    }

    /** How many items fit across the screen. */
    public int getmCountOneScreen() {
        return childWidth == 0 ? 0 : getResources().getDisplayMetrics().widthPixels / childWidth;
    }

    /** Selects the n-th item, counted from 1 (the week numbers), and no other. */
    public void setPostionSelector(int n) {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(i == n - 1);
        }
    }
}
