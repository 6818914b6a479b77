/*
 * Keeps MenuItems in the order they were added. Each show() builds a new PopupWindow whose
 * vertical rows show those items' icons and titles. The width is given in dp and is converted to
 * pixels once, in the constructor. Tapping a row dismisses the window first and then reports the
 * row's item to the listener, if one is set.
 */
package com.altavex.net.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small drop-down menu of icon and title rows shown under a view; a tap closes it and reports
 * the row's MenuItem. width is in dp.
 */
public class PopupMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(MenuItem item);
    }

    private final Activity activity;
    private final int width;
    private final List<MenuItem> items = new ArrayList<MenuItem>();
    private OnItemSelectedListener listener;

    public PopupMenu(Activity activity, Context context, int width) {
        this.activity = activity;
        // Density converts dp to pixels and the result is truncated, so 160 dp at density 2.75
        // gives 440 px.
        this.width = (int) (width * context.getResources().getDisplayMetrics().density);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void add(int itemId, int titleRes, int iconRes) {
        items.add(new MenuItem(itemId, titleRes, iconRes));
    }

    public void show(View anchor, int xoff, int yoff) {
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.DKGRAY);
        // The last argument, true, makes the window focusable, so it takes focus while it is open.
        final PopupWindow window = new PopupWindow(rows, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Rows follow the order of the add() calls. An item added after show() appears only on the
        // next show().
        for (final MenuItem item : items) {
            TextView row = new TextView(activity);
            row.setText(item.title);
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The padding and the icon gap are raw pixels, unlike the width.
            row.setPadding(24, 24, 24, 24);
            row.setCompoundDrawablePadding(16);
            row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    window.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                }
            });
            rows.addView(row);
        }
        // A background drawable is set together with outside-touchable so that a touch outside the
        // popup dismisses it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor, xoff, yoff);
    }
}
