/*
 * Shows one fragment in a content area that is resized by dragging a touch strip. Moves change the
 * content height directly, and a release animates it to maxHeight, to a remembered reset height or
 * to zero, depending on where the finger lifts. Each outcome goes to the OnSlideListener as a
 * status code, which is also kept in status. setContentViewHeight animates to a new reset height,
 * and onTouch settles to that height on release.
 */
package com.zalmevex.library.touchslide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalmevex.library.R;

public class TouchSlideView extends FrameLayout implements View.OnTouchListener {

    //状态1：打开(maxHeight)  2：关闭(高度为0)  3：重置位(contentViewHeight)
    private int status = -1;

    private LinearLayout touchView;
    private LinearLayout contentView;

    private int touchViewHeight = 0;
    /**
     * Target when a release opens the panel; it stays 0 until setMaxHeight is called.
     */
    private int maxHeight = 0;
    /**
     * Reset height a release settles back to; 0 until a setContentViewHeight animation finishes.
     */
    private int contentViewHeight = 0;

    private OnSlideListener slideListener;

    private Fragment fragment;

    public TouchSlideView(Context context) {
        super(context);

        init();
    }

    public TouchSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TouchSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_touch_slide, this);
        touchView = (LinearLayout) findViewById(R.id.touch_view);
        touchView.setOnTouchListener(this);
        contentView = (LinearLayout) findViewById(R.id.content_view);

        touchViewHeight = touchView.getMeasuredHeight();
    }


    public void hideTouchView(){
        touchView.setVisibility(GONE);
    }

    public void showTouchView(){
        touchView.setVisibility(VISIBLE);
    }

    /**
     * Empties the container and schedules a replace transaction; commit runs later, so the
     * fragment is not attached yet when this returns.
     */
    public void setContentView(FragmentActivity context, Fragment fragment) {
        this.fragment = fragment;
        contentView.removeAllViews();
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_view, fragment);
        ft.commit();
    }

    /**
     * The fragment is removed only if one was set, but the field is cleared in both cases, so
     * later slides send no callbacks.
     */
    public void removeContentView(FragmentActivity context){
        contentView.removeAllViews();

        if(fragment != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
        fragment = null;
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Animates the content height through the given values over 500 ms; contentViewHeight is left
     * unchanged.
     */
    public void setHideView(int... values) {
        ValueAnimator va = ValueAnimator.ofInt(values);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                contentView.getLayoutParams().height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                contentView.requestLayout();
            }
        });
        va.setDuration(500);
        va.start();
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = false;
        // With no content there is nothing to resize, so the event is not consumed and passes on.
        if (contentView.getChildCount() == 0) {
            return result;
        }
        result = true;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:

                // getY is relative to the touch strip, so dragging above it gives a negative value
                // that grows the content: height 400 and y -30 give 430.
                int move = (int) motionEvent.getY();

                // A move that would leave zero height or less is ignored, so the content stays at
                // least 1 px tall while dragging.
                if (contentView.getLayoutParams().height - move > 0) {
                    if (slideListener != null && fragment != null) {
                        slideListener.onSlide(fragment, contentView.getLayoutParams().height - move);
                    }

                    contentView.getLayoutParams().height = contentView.getLayoutParams().height - move;
                    contentView.requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:

                int up = (int) motionEvent.getY();

                // On release at or below the strip's top, the height settles to the reset height
                // if still taller than it, or collapses to 0 if still positive. Example: with
                // reset 300 and height 500, lifting at y 50 gives 450 and animates to 300 (status
                // 3); lifting at y 250 gives 250 and animates to 0 (status 2).
                if (up >= 0) {
                    if (contentView.getLayoutParams().height - up > contentViewHeight) {

                        if (slideListener != null && fragment != null) {
                            // status changes only when both a listener and a fragment are set;
                            // otherwise getStatus keeps the earlier value.
                            status = 3;
                            slideListener.onSlideEnd(fragment, status);
                        }

                        setHideView(contentView.getLayoutParams().height - up, contentViewHeight);
                    } else {
                        if (contentView.getLayoutParams().height - up > 0) {

                            if (slideListener != null && fragment != null) {
                                status = 2;
                                slideListener.onSlideEnd(fragment, status);
                            }

                            setHideView(contentView.getLayoutParams().height - up, 0);
                        }
                    }

                } else {

                    // A release above the strip opens to maxHeight, starting from the height plus
                    // the distance above.
                    if (slideListener != null && fragment != null) {
                        status = 1;
                        slideListener.onSlideEnd(fragment, status);
                    }

                    setHideView(contentView.getLayoutParams().height - up, maxHeight);
                }

                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 设置内容view的高度
     *
     * @param height
     */
    public void setContentViewHeight(final int height) {
        // With no layout params there is no height to animate, so the request is dropped.
        if (contentView.getLayoutParams() == null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(contentView.getLayoutParams().height, height);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                contentView.getLayoutParams().height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                contentView.requestLayout();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Stored only when the animation ends, so a release during the animation still
                // settles to the old reset height.
                contentViewHeight = height;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    public int getStatus() {
        return status;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
