/*
 * Stacks a row of equal-width tabs above their option views, one option view per tab. At most one
 * option view is visible at a time. open holds the shown index, or -1 for none, and show() makes
 * only that view visible. Tapping the tab that is already open passes -1 and closes it.
 */
package com.altavex.net.widget.cascadingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of filter tabs; a tab opens its option view below the row, and a second tap (or
 * onPressBack) closes it.
 */
public class ExpandTabView extends LinearLayout {

    private final LinearLayout tabs;
    private final ArrayList<View> views = new ArrayList<View>();
    private int open = -1;

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setValue(ArrayList<String> texts, ArrayList<View> optionViews, boolean show) {
        // The old tabs are cleared and the previous option views are removed from this layout, so
        // setValue can be called again with a new set.
        tabs.removeAllViews();
        for (View v : views) {
            removeView(v);
        }
        views.clear();
        // The loop is driven by texts. optionViews needs at least as many entries, and each is
        // paired with its tab by position.
        for (int i = 0; i < texts.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts.get(i));
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    show(open == index ? -1 : index);
                }
            });
            // Zero width with weight 1 splits the row evenly among the tabs.
            tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            View option = optionViews.get(i);
            option.setVisibility(GONE);
            addView(option, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            views.add(option);
        }
    }

    private void show(int index) {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        open = index;
    }

    /**
     * index has to name a tab that exists. This call only changes that tab's label.
     */
    public void setTitle(String title, int index) {
        ((TextView) tabs.getChildAt(index)).setText(title);
    }

    public void onPressBack() {
        show(-1);
    }
}
