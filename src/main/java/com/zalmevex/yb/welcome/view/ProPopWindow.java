/*
 * Builds a focusable popup from the welcome_pro_pop layout at full width and its content's height,
 * and exposes its progress bar and message so the caller can update them while it shows centred
 * over the parent's window.
 */
package com.zalmevex.yb.welcome.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevex.yb.welcome.R;

/**
 * A centred countdown popup: a message over a progress bar (0 to 5). A tap outside dismisses it.
 */
public class ProPopWindow extends PopupWindow {
    public ProgressBar progressBar;
    public TextView textView;

    public ProPopWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.welcome_pro_pop, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        progressBar = (ProgressBar) getContentView().findViewById(R.id.welcome_pop_progress);
        textView = (TextView) getContentView().findViewById(R.id.welcome_pop_text);
        setOutsideTouchable(true);
        // Colour 0 is fully transparent, so only the layout's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void showPopupWindow(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
