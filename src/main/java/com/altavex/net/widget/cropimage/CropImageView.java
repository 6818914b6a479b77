/*
 * Keeps the crop frame in the bitmap's own pixel coordinates. Drawing fits and centres the whole
 * picture in the view, and touches are converted back by the same scale. setDrawable must run
 * before anything else, because it supplies the bitmap and the output size. Dragging moves the
 * frame without resizing it.
 */
package com.altavex.net.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture with a crop frame of a fixed shape over it; dragging moves the frame. The frame
 * starts as the largest one of that shape in the middle of the picture. getCropImage returns the
 * part under the frame at the size given to setDrawable.
 */
public class CropImageView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int outWidth, outHeight;
    /** The frame in the picture's own pixels. */
    private final RectF frame = new RectF();
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(Drawable drawable, int width, int height) {
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        outWidth = width;
        outHeight = height;
        // This finds the largest frame with the output's shape. For example, a 1000×600 picture
        // with a 200×200 output gives scale min(5, 3) = 3, so the frame is 600×600 and runs from
        // x=200 to x=800.
        float scale = Math.min(bitmap.getWidth() / (float) width, bitmap.getHeight() / (float) height);
        float w = width * scale, h = height * scale;
        frame.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
        invalidate();
    }

    public Bitmap getCropImage() {
        // Rounding to whole pixels, with a minimum of 1, keeps the sub-bitmap arguments valid. The
        // cut-out part is then stretched to exactly the output size.
        Bitmap part = Bitmap.createBitmap(bitmap, Math.round(frame.left), Math.round(frame.top),
                Math.max(1, Math.round(frame.width())), Math.max(1, Math.round(frame.height())));
        return Bitmap.createScaledBitmap(part, outWidth, outHeight, true);
    }

    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float s = scale();
        float dx = (getWidth() - bitmap.getWidth() * s) / 2, dy = (getHeight() - bitmap.getHeight() * s) / 2;
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, null);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is divided by the scale so that the outline stays 3 screen pixels thick
        // after the canvas is scaled.
        paint.setStrokeWidth(3 / s);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float s = scale();
            // Finger movement is divided by the scale to get picture pixels. It is then clamped so
            // the frame's edges stay between 0 and the picture's width and height.
            float dx = (event.getX() - lastX) / s, dy = (event.getY() - lastY) / s;
            dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
            frame.offset(dx, dy);
            invalidate();
        }
        // The position is recorded on every event, including the down event, so the first move is
        // measured from where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
