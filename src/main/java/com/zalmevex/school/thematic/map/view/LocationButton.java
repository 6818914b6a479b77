/*
 * Compound view that inflates location_button_layout and switches between a location icon and a
 * spinning progress indicator with its background. showProgress and hideProgress toggle the three
 * child views and start or cancel the one rotation animator that init builds.
 */
package com.zalmevex.school.thematic.map.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalmevex.school.thematic.map.R;

public class LocationButton extends FrameLayout {
    private View loading;
    private View loadBackgroud;
    private View location;
    ValueAnimator animator;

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

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.location_button_layout, this);
        location = findViewById(R.id.map_location);
        loading = findViewById(R.id.map_loading);
        loadBackgroud = findViewById(R.id.map_loading_bg);
        // Turns 0 to 360 degrees once per second and repeats until cancelled, rotating the loading
        // view on each frame. Only hideProgress stops it.
        animator = ValueAnimator.ofInt(0,360);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an Integer because the animator was built with ofInt.
                loading.setRotation((Integer) animation.getAnimatedValue());
            }
        });
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void showProgress() {
        location.setVisibility(GONE);
        loading.setVisibility(VISIBLE);
        loadBackgroud.setVisibility(VISIBLE);
        animator.start();
    }

    /**
     * Cancels the animator only while it runs, but resets visibility in every case, so calling
     * this without an earlier showProgress only resets the views.
     */
    public void hideProgress() {
        location.setVisibility(VISIBLE);
        loading.setVisibility(GONE);
        loadBackgroud.setVisibility(GONE);
        if(animator.isRunning()){
            animator.cancel();
        }
    }
}
