/*
 * Shows either a location icon or a spinning loading indicator over a background. init inflates
 * the layout into this frame and builds an endless one-second 0–360 rotation animator.
 * showProgress hides the icon, shows the spinner and background, and starts the rotation.
 * hideProgress reverses the visibility and cancels the animation if it is running.
 */
package com.zalmevex.school.map.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalmevex.school.map.R;

public class LocationButton extends FrameLayout {

    public LocationButton(Context context) {
        super(context);
        init();
    }

    public LocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private View location;
    private View loading;
    private View loadBackgroud;

    /**
     * Every constructor calls this, so the child views and the animator exist before showProgress
     * or hideProgress can run.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.location_button_layout,this);
        location = findViewById(R.id.map_location);
        loading = findViewById(R.id.map_loading);
        loadBackgroud = findViewById(R.id.map_loading_bg);

        animator = ValueAnimator.ofInt(0,360);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated int is applied as degrees, giving one full turn per one-second
                // cycle.
                loading.setRotation((int) animation.getAnimatedValue());
            }
        });
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }
    /**
     * Created once in init and reused across every show/hide cycle.
     */
    ValueAnimator animator;
    public void showProgress(){
        location.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        loadBackgroud.setVisibility(View.VISIBLE);
        animator.start();
    }

    public void hideProgress(){
        location.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        loadBackgroud.setVisibility(View.GONE);
        // The running check lets hideProgress be called before any showProgress without touching
        // an idle animator.
        if(animator.isRunning()){
            animator.cancel();
        }
    }
}
