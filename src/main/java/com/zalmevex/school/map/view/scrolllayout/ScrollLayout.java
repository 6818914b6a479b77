package com.zalmevex.school.map.view.scrolllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * A sheet that slides up and down over the screen: open with its top minOffset from the top,
 * closed at maxOffset, or at exitOffset from the bottom when it exits. A finger drags it while its
 * list (set by ContentListView.setTopShadowView) is at the top; on release it settles at the
 * nearer of open and closed, or exits when dragged below closed and exit is allowed.
 */
public class ScrollLayout extends FrameLayout {

    public enum Status {OPENED, CLOSED, EXIT}

    public interface OnScrollChangedListener {
        /** 1 when open, 0 when closed, below 0 towards exit. */
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        void onChildScroll(int top);
    }

    private OnScrollChangedListener listener;
    private int minOffset, maxOffset, exitOffset;
    private boolean enable, supportExit;
    private AbsListView content;
    private float downY, downTop;
    private boolean dragging;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setExitOffset(int exitOffset) {
        this.exitOffset = exitOffset;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIsSupportExit(boolean supportExit) {
        this.supportExit = supportExit;
    }

    /** The sheet moves only up and down, so this changes nothing here. */
    public void setAllowHorizontalScroll(boolean allow) {
    }

    public void setContentView(AbsListView content) {
        this.content = content;
    }

    public void setToOpen() {
        moveTo(minOffset, Status.OPENED);
    }

    public void setToClosed() {
        moveTo(maxOffset, Status.CLOSED);
    }

    public void setToExit() {
        moveTo(getResources().getDisplayMetrics().heightPixels - exitOffset, Status.EXIT);
    }

    private void moveTo(float top, Status status) {
        setTranslationY(top);
        progress();
        if (listener != null) {
            listener.onScrollFinished(status);
        }
    }

    private void progress() {
        if (listener != null && maxOffset != minOffset) {
            listener.onScrollProgressChanged((maxOffset - getTranslationY()) / (maxOffset - minOffset));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            downTop = getTranslationY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && enable && !dragging) {
            float dy = ev.getRawY() - downY;
            boolean listAtTop = content == null || !content.canScrollList(-1);
            dragging = Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && (getTranslationY() > minOffset || (dy > 0 && listAtTop));
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable && !dragging) {
            return super.onTouchEvent(ev);
        }
        float top = Math.max(minOffset, downTop + ev.getRawY() - downY);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            setTranslationY(top);
            progress();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (supportExit && top > maxOffset) {
                setToExit();
            } else if (top - minOffset < maxOffset - top) {
                setToOpen();
            } else {
                setToClosed();
            }
        }
        return true;
    }
}
