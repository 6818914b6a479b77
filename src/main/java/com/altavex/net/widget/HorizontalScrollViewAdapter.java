package com.altavex.net.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavex.net.R;

import java.util.List;

/** The tabs of a McHorizontalScrollView: one text tab per title, blue while selected. */
public class HorizontalScrollViewAdapter {

    private final Context context;
    private final List<String> titles;

    public HorizontalScrollViewAdapter(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    public int getCount() {
        return titles.size();
    }

    public View getView(int position, ViewGroup parent) {
        TextView tab = new TextView(context);
        tab.setText(titles.get(position));
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(40, 24, 40, 24);
        tab.setTextColor(context.getResources().getColorStateList(R.color.newapproval_tab));
        return tab;
    }
}
