package com.altavex.net.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.altavex.net.R;

/**
 * An on/off switch that shows the state its screen sets (it does not flip itself when tapped);
 * "on" is the view's activated state, which its background draws.
 */
public class ToggleButton extends View {

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.contacts_toggle);
        setClickable(true);
    }

    public void setToggleOn() {
        setActivated(true);
    }

    public void setToggleOff() {
        setActivated(false);
    }

    public void toggleOn() {
        setToggleOn();
    }

    public void toggleOff() {
        setToggleOff();
    }
}
