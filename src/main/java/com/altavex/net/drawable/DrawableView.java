/*
 * Collects finger strokes as a list of SerializablePath objects and redraws them all as a 6-pixel
 * black line with round caps on each invalidate. Touch events append points to the newest stroke
 * and the listener is told of each change, while clear empties the list and obtainBitmap copies
 * the current drawing into a new bitmap.
 */
package com.altavex.net.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A surface to draw on with a finger: each touch makes a SerializablePath, which the listener
 * hears of while it is drawn and when it is finished.
 */
public class DrawableView extends View {

    private final List<SerializablePath> paths = new ArrayList<SerializablePath>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureCreatorListener listener;

    public DrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setGestureCreatorListener(GestureCreatorListener listener) {
        this.listener = listener;
    }

    public void clear() {
        paths.clear();
        invalidate();
    }

    /** The drawing in black on white, the size of the view. */
    public Bitmap obtainBitmap() {
        // createBitmap throws if the view has zero width or height, as it does before its first
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new stroke starts on ACTION_DOWN, and also when the list is empty, so events arriving
        // after clear in the middle of a gesture still have a stroke to join.
        if (event.getAction() == MotionEvent.ACTION_DOWN || paths.isEmpty()) {
            paths.add(new SerializablePath());
        }
        SerializablePath path = paths.get(paths.size() - 1);
        path.addPoint(event.getX(), event.getY());
        invalidate();
        if (listener != null) {
            // Only ACTION_UP counts as finished; down, move and cancel events all report
            // onCurrentGestureChanged.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onGestureCreated(path);
            } else {
                listener.onCurrentGestureChanged(path);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (SerializablePath path : paths) {
            canvas.drawPath(path, paint);
        }
    }
}
