/*
 * Covers the activity's decor view with a full-screen layer painted in the background color. It
 * clears a rectangle or circle over the target view and places an optional custom view at one
 * corner of the target. Builder sets the fields, and build adds the custom view as a child. show
 * attaches the layer unless it is already attached or the target's shown flag is set, hide
 * detaches it, and showOnce sets that flag in SharedPreferences. Taps on the layer go to the
 * listener from setOnclickListener.
 */
package com.github.lorsavan.libs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide over the whole screen: a shaded layer with the target view left clear, the custom guide
 * view beside the target, and a tap that calls the listener. show() does nothing once showOnce()
 * has been called for the same target.
 */
public class GuideView extends FrameLayout {
    /**
     * Which side of the target the custom view sits on: LEFT puts its right edge at the target's
     * left, BOTTOM puts its top at the target's bottom.
     */
    public enum Direction {LEFT_BOTTOM, RIGHT_BOTTOM, LEFT_TOP, RIGHT_TOP}

    public enum MyShape {RECTANGULAR, CIRCULAR}

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private View target, custom;
    /**
     * width and height size the custom view; radius is the circle's radius for CIRCULAR and the
     * corner radius for RECTANGULAR.
     */
    private int width, height, offsetX, offsetY, radius;
    private Direction direction = Direction.LEFT_BOTTOM;
    private MyShape shape = MyShape.RECTANGULAR;
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SharedPreferences shown;

    private GuideView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default, and the hole is drawn there.
        setWillNotDraw(false);
        // A software layer gives the view its own buffer, so CLEAR erases only the shade drawn in
        // this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        shown = context.getSharedPreferences("GuideView", Context.MODE_PRIVATE);
    }

    private String key() {
        // Keyed on the view id, so targets sharing an id, or all targets with no id, share one
        // shown flag.
        return "shown_" + target.getId();
    }

    public void show() {
        if (shown.getBoolean(key(), false) || getParent() != null) {
            return;
        }
        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void showOnce() {
        // Only records the flag; the layer stays until hide, and later show calls do nothing.
        shown.edit().putBoolean(key(), true).apply();
    }

    private RectF targetRect() {
        int[] at = new int[2], self = new int[2];
        target.getLocationInWindow(at);
        getLocationInWindow(self);
        // Target position relative to this layer, since both locations are measured in window
        // coordinates.
        float left = at[0] - self[0], top = at[1] - self[1];
        return new RectF(left, top, left + target.getWidth(), top + target.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (custom != null) {
            RectF rect = targetRect();
            boolean left = direction == Direction.LEFT_BOTTOM || direction == Direction.LEFT_TOP;
            boolean bottom = direction == Direction.LEFT_BOTTOM || direction == Direction.RIGHT_BOTTOM;
            // Example: LEFT_BOTTOM, target left 400 and bottom 500, custom width 150, no offset:
            // custom x is 250 and y is 500.
            custom.setX((left ? rect.left - custom.getWidth() : rect.right) + offsetX);
            custom.setY((bottom ? rect.bottom : rect.top - custom.getHeight()) + offsetY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shade is the background, drawn before onDraw, so the clear cuts into it.
        super.onDraw(canvas);
        RectF rect = targetRect();
        if (shape == MyShape.CIRCULAR) {
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, clear);
        } else {
            canvas.drawRoundRect(rect, radius, radius, clear);
        }
    }

    public static class Builder {
        private final GuideView view;

        private Builder(Context context) {
            view = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            view.target = target;
            return this;
        }

        public Builder setWidthHight(int width, int height) {
            view.width = width;
            view.height = height;
            return this;
        }

        public Builder setCustomGuideView(View custom) {
            view.custom = custom;
            return this;
        }

        public Builder setOffset(int x, int y) {
            view.offsetX = x;
            view.offsetY = y;
            return this;
        }

        public Builder setDirction(Direction direction) {
            view.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            view.shape = shape;
            return this;
        }

        public Builder setRadius(int radius) {
            view.radius = radius;
            return this;
        }

        public Builder setBgColor(int color) {
            view.setBackgroundColor(color);
            return this;
        }

        public Builder setOnclickListener(final OnClickCallback callback) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClickedGuideView();
                }
            });
            return this;
        }

        public GuideView build() {
            // Adds custom as a child, so build is called once per Builder.
            if (view.custom != null) {
                view.addView(view.custom, new LayoutParams(view.width, view.height));
            }
            return view;
        }
    }
}
