/*
 * Draws 27 labels, A to Z and #, evenly down its height and maps the finger's y position to one of
 * them. last holds the index reported most recently, so moving inside one cell fires the listener
 * only once. last is cleared when the touch ends or is cancelled.
 */
package com.altavex.net.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A–Z index beside an address list: touching or sliding over a letter reports it once.
 */
public class QuickindexBar extends View {

    public interface OnSlideTouchListener {
        void onBack(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSlideTouchListener listener;
    private int last = -1;

    public QuickindexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSlideTouchListener(OnSlideTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each label gets an equal slice of the height. The text is 70% of the slice tall, and its
        // baseline sits 80% of the way down.
        float cell = getHeight() / (float) LETTERS.length;
        paint.setTextSize(cell * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The y position maps linearly to an index. On a 540px bar, y=100 gives 100×27/540=5,
        // which is F. The max(1, …) guard avoids dividing by zero before layout.
        int index = (int) (event.getY() * LETTERS.length / Math.max(1, getHeight()));
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            last = -1;
        } else if (index >= 0 && index < LETTERS.length && index != last) {
            last = index;
            if (listener != null) {
                listener.onBack(LETTERS[index]);
            }
        }
        return true;
    }
}
