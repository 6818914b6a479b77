/*
 * Runs a countdown on a TextView. Each tick disables the view and shows the seconds left, and
 * onFinish puts back the text captured at construction and re-enables the view.
 */
package com.altavex.net.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/** Counts down on the "get code" view: disabled with the seconds left, then restored. */
public class TimerCount extends CountDownTimer {
    private final TextView view;
    private final CharSequence text;

    public TimerCount(long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        // The text is captured before any tick replaces it, so onFinish can restore the original
        // label.
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        // Integer division floors the value, so 59,400 ms left shows 59.
        view.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setEnabled(true);
    }
}
