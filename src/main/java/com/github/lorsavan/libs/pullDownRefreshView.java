/*
 * A ListView that listens to its own scroll and touch events. It records whether the list rests at
 * the top, at the bottom or in between, and when it rests at the top it lets a downward drag pull
 * the content down by a damped amount. When the finger lifts after a pull, an animation scrolls
 * the content back. The status is set only when scrolling goes idle, and the touch handler reads
 * it to decide whether a drag may pull.
 */
package com.github.lorsavan.libs;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.github.lorsavan.utils.ToastUtil;

public class pullDownRefreshView extends ListView implements AbsListView.OnScrollListener, View.OnTouchListener {

    public static final int TOP = 1, BOTTOM = 2, NORMAL = 3;
    /**
     * Starts as TOP so a pull works before the list has ever scrolled.
     */
    private int status = TOP;
    /**
     * FirstTimeDistance is the Y coordinate at ACTION_DOWN. LastTimeDistance is the current Y
     * divided by SlideLevel during a pull and 0 when there is none. SlideLevel is the damping
     * divisor and is kept above 0.
     */
    private int FirstTimeDistance = 0, LastTimeDistance = 0, SlideLevel = 3;

    public pullDownRefreshView(Context context) {
        super(context);
        init();
    }

    public pullDownRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public pullDownRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setOnScrollListener(this);
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The status changes only when scrolling stops, so a touch during a fling still sees the
        // previous status.
        if (scrollState == SCROLL_STATE_IDLE) {
            // Bottom is checked first, so a list whose items all fit on screen (first visible 0
            // and last visible the final item) counts as BOTTOM and cannot be pulled.
            if (getLastVisiblePosition() == getCount() - 1) {
                ToastUtil.showShort(getContext(), "滑动到底部");
                status = BOTTOM;
            } else if (getFirstVisiblePosition() == 0) {
                ToastUtil.showShort(getContext(), "滑动到顶部");
                status = TOP;
            } else {
                status = NORMAL;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下事件
                FirstTimeDistance = (int) event.getY();// 获取到初次的Y轴坐标
                break;
            case MotionEvent.ACTION_MOVE:// 移动事件
                int y = (int) event.getY();// 获取到移动的Y轴坐标
                // Example: down at y=100, move to y=160 with SlideLevel 3: scrollTo(0, -20) shifts
                // the content 20 px down and LastTimeDistance becomes 53; returning true consumes
                // the move so the list does not also scroll.
                if (status == TOP) {// 只有当滑动到顶部
                    // An upward drag is not consumed and scrolls the list normally.
                    if ((FirstTimeDistance - y) < 0) {// 根据初次坐标与移动后的坐标差向正数改变实现在Y轴向下移动
                        scrollTo(0, (FirstTimeDistance - y) / SlideLevel);
                        LastTimeDistance = y / SlideLevel;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:// 抬起事件

                // Without a pull this falls through to default and returns false, leaving the up
                // event to the list.
                if (LastTimeDistance > 0) {// 只有移动过
                    SlideUp();
                    return true;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * 功能说明：获取阻尼系数   能够为用户打造柔韧的头部下拉体验
     *
     * @return int 阻尼系数
     */
    public int getSlideLevel() {
        return SlideLevel;
    }

    /**
     * 功能说明：设置阻尼系数 > 0 的整数
     *
     * @param slideLevel 阻尼系数
     */
    public void setSlideLevel(int slideLevel) {
        // Values of 0 or less are ignored, so the divisions by SlideLevel never divide by zero.
        if (slideLevel > 0) {
            this.SlideLevel = slideLevel;
        }
    }

    /**
     * 功能说明：再UP（击手）时 使用属性动画进行缩回顶部操作
     */
    private void SlideUp() {
        // Start value is LastTimeDistance minus FirstTimeDistance/SlideLevel, roughly the pulled
        // offset; with the example above, 53 - 33 = 20, so the animation runs 20 down to 0 and
        // scrolls from -20 back to 0.
        ValueAnimator animator = ValueAnimator.ofInt(LastTimeDistance - (FirstTimeDistance / SlideLevel), 0);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, -(int) animation.getAnimatedValue());
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset only when the animation ends, so a later up event without a new pull does
                // not run the animation again.
                LastTimeDistance = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(500);
        animator.start();
    }
}
