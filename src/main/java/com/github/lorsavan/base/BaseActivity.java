/*
 * Gives every subclass screen one shared frame with a title bar, a tip line and a content area.
 * onCreate loads the frame, finds its views and makes the back button finish the activity.
 * Subclasses then inflate their own layout into the content area with setContentLayout and adjust
 * the title bar and tip through the other methods. All of these methods need onCreate to have run
 * first.
 */
package com.github.lorsavan.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevex.commons.R;

/**
 * Base of the campus screens: a title bar with a back button, a tip line, and the screen's own
 * layout below them (setContentLayout).
 */
public class BaseActivity extends FragmentActivity {
    private TextView titleText, tipText;
    private ViewGroup content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bases_activity);
        titleText = (TextView) findViewById(R.id.bases_title);
        tipText = (TextView) findViewById(R.id.bases_tip);
        content = (ViewGroup) findViewById(R.id.bases_content);
        findViewById(R.id.bases_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setContentLayout(int layout) {
        // Attaches to content, so each call adds another layout after the earlier ones.
        getLayoutInflater().inflate(layout, content, true);
    }

    public void setContentLayout(int layout, int bgColor) {
        // bgColor is passed as a drawable or color resource id, not a color value.
        content.setBackgroundResource(bgColor);
        setContentLayout(layout);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleText.setText(title);
    }

    public void hideTitleView() {
        // Hides the whole bar, back button included.
        findViewById(R.id.bases_title_bar).setVisibility(View.GONE);
    }

    public void showTipLayout() {
        tipText.setVisibility(View.VISIBLE);
    }

    public void missTipLayout() {
        tipText.setVisibility(View.GONE);
    }

    public void setTipText(String text) {
        tipText.setText(text);
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }
}
