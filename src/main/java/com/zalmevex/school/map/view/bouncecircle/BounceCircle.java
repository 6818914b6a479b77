/*
 * Runs a drag in three calls. down sets radius and text and places the circle, move follows the
 * finger, and up hides this layer, shows the origin view again and notifies the listener.
 * Coordinates arrive in screen pixels and become this view's own by subtracting its on-screen
 * position. onDraw then paints from the stored centre.
 */
package com.zalmevex.school.map.view.bouncecircle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A screen-wide layer that draws a badge being dragged: a red circle with its number following the
 * finger. On release the badge returns to its place and the finish listener hears it.
 */
public class BounceCircle extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FinishListener finishListener;
    private View origin;
    private String text = "";
    private float radius, x, y;

    public BounceCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface FinishListener {
        void onFinish();
    }

    public void setFinishListener(FinishListener l) {
        finishListener = l;
    }

    public void setOrginView(View view) {
        origin = view;
    }

    /**
     * radius is in pixels and also becomes the text size in onDraw.
     */
    public void down(int radius, int x, int y, String text) {
        this.radius = radius;
        this.text = text;
        move(x, y);
    }

    public void move(float x, float y) {
        // Example: a finger at raw (300, 500) on a layer whose top-left is at (0, 75) on screen
        // puts the centre at (300, 425).
        int[] at = new int[2];
        getLocationOnScreen(at);
        this.x = x - at[0];
        this.y = y - at[1];
        invalidate();
    }

    public void up() {
        // The layer is hidden and the origin restored before the listener runs, so the listener
        // sees the final visibility.
        setVisibility(GONE);
        if (origin != null) {
            origin.setVisibility(VISIBLE);
        }
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.RED);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius);
        // Centres the text by shifting left half its measured width. Adding radius/3 lowers the
        // baseline; for example, radius 30 puts it 10 px below the centre.
        canvas.drawText(text, x - paint.measureText(text) / 2, y + radius / 3, paint);
    }
}
