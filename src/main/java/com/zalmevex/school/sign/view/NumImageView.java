package com.zalmevex.school.sign.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A badge that shows a count over its background.
 */
public class NumImageView extends TextView {

    public NumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setNum(int num) {
        setText(String.valueOf(num));
    }
}
