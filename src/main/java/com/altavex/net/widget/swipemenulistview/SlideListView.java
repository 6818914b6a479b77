/*
 * Lets a list row slide its front view sideways over its back views as the finger drags. Both
 * onInterceptTouchEvent and onTouchEvent pass events to slide. slide picks the row under the
 * finger on ACTION_DOWN and takes over once a move is mostly horizontal and wider than the touch
 * slop. On release it snaps the row open or shut. Only FrameLayout rows with more than one child
 * slide, which is the layout SlideBaseAdapter builds.
 */
package com.altavex.net.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows (made by SlideBaseAdapter) slide sideways under the finger to show their back
 * views: a row stays open when slid past half its back view, and closes otherwise. The rows close
 * when the data changes.
 */
public class SlideListView extends ListView {

    /**
     * Distance in pixels a finger must move before it counts as a drag, taken from the system's
     * touch slop.
     */
    private final int slop;
    /**
     * Where the gesture began, and the front view's translation at that moment, so an already open
     * row keeps moving from where it sits.
     */
    private float downX, downY, startX;
    private ViewGroup row;
    private boolean sliding;

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Resetting translationX shuts every visible sliding row when the data changes, so a
        // reused row never shows a new item half open.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child instanceof FrameLayout && ((FrameLayout) child).getChildCount() > 1) {
                        front((ViewGroup) child).setTranslationX(0);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return slide(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasSliding = sliding;
        if (slide(ev)) {
            // On the first event of a slide the list gets a cancel, so it drops the gesture it was
            // tracking and only the row moves.
            if (!wasSliding) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private static View front(ViewGroup row) {
        return row.getChildAt(row.getChildCount() - 1);
    }

    /** Follows a sideways move of a row; true while the row slides. */
    private boolean slide(MotionEvent ev) {
        // Unused on ACTION_DOWN, where downX is only being set.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                int position = pointToPosition((int) downX, (int) downY);
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                row = child instanceof FrameLayout && ((FrameLayout) child).getChildCount() > 1 ? (ViewGroup) child : null;
                startX = row == null ? 0 : front(row).getTranslationX();
                sliding = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && row != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    sliding = true;
                }
                if (sliding) {
                    // Clamped between minus the right back view's width and the left back view's
                    // width: with a 200-pixel right back view and no left one, startX + dx of -250
                    // gives -200 and +40 gives 0.
                    front(row).setTranslationX(Math.max(-back(Gravity.RIGHT), Math.min(back(Gravity.LEFT), startX + dx)));
                }
                return sliding;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!sliding) {
                    return false;
                }
                sliding = false;
                float x = front(row).getTranslationX();
                int width = back(x < 0 ? Gravity.RIGHT : Gravity.LEFT);
                // Snaps open past half the back view: with width 200, x of -120 gives -200 and x
                // of -80 gives 0.
                front(row).setTranslationX(Math.abs(x) > width / 2f ? Math.signum(x) * width : 0);
                return true;
            default:
                return sliding;
        }
    }

    /** The width of the row's back view on that side (0 when it has none). */
    private int back(int gravity) {
        // The last child is the front view, so only the children before it are searched.
        for (int i = 0; i < row.getChildCount() - 1; i++) {
            View back = row.getChildAt(i);
            if (((FrameLayout.LayoutParams) back.getLayoutParams()).gravity == gravity) {
                return back.getWidth();
            }
        }
        return 0;
    }
}
