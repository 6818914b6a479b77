package com.zalmevex.school.sign.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A picker that drops down under its field with the given layout; a tap outside closes it.
 */
public class MorePopWindow extends PopupWindow {
    private final View conentView;

    public MorePopWindow(Context context, View anchor, int layout) {
        super(View.inflate(context, layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        conentView = getContentView();
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
    }

    public View getConentView() {
        return conentView;
    }

    public void showPopupWindow(View anchor) {
        if (!isShowing()) {
            showAsDropDown(anchor);
        }
    }
}
