/*
 * Shows a count as centred text. Once a click listener is set, touches go to that listener instead
 * of normal TextView handling: down, each move with raw screen coordinates, and up or cancel.
 */
package com.zalmevex.school.map.view.bouncecircle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * An unread-count badge; a finger on it is reported (down, moves in screen coordinates, up) so the
 * badge can be dragged away on a BounceCircle.
 */
public class RoundNumber extends TextView {
    private ClickListener clickListener;

    public RoundNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public interface ClickListener {
        void onDown();

        void onMove(float curX, float curY);

        void onUp();
    }

    public void setClickListener(ClickListener l) {
        clickListener = l;
    }

    public void setMessage(String message) {
        setText(message);
    }

    public String getMessage() {
        return getText().toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Without a listener the badge behaves like an ordinary TextView.
        if (clickListener == null) {
            return super.onTouchEvent(e);
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            clickListener.onDown();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // getRawX and getRawY are screen coordinates, the same frame BounceCircle.move takes.
            clickListener.onMove(e.getRawX(), e.getRawY());
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            clickListener.onUp();
        }
        // Every event is consumed, including unhandled actions, so the rest of the gesture keeps
        // arriving here.
        return true;
    }
}
