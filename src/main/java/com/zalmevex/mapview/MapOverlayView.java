/*
 * Draws the 2D layer over the map: the controller's texts, markers, lines and labels in that
 * order, then an optional distance ruler at the bottom left and an optional progress bar along the
 * bottom edge. showMeasure and showProgress switch on the last two. Both use the size and ruler
 * position that onSizeChanged stores.
 */
package com.zalmevex.mapview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.zalmevex.mapview.cobject.MapController;

//自定义的overlay 的view
class MapOverlayView extends View {

    private MapController mMapController;
    private float density = 1;

    public MapOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context must be an Activity, because its WindowManager supplies the display metrics.
     * Progress text scales with the shorter screen side: 1080 px gives 1080 / 480 x 26 = 58.5.
     */
    public MapOverlayView(Context context, MapController mc) {
        super(context);
        mMapController = mc;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        density = dm.density;
        int l = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        progressMessageText.setTextSize(l / 480f * 26);
        progressMessageText.setColor(Color.WHITE);
        //显示标尺默认样式
        measuerLinePaint.setColor(0xffff0000);
        measuerLinePaint.setStrokeWidth(dm.density);
        // Replaced by 10 x density once onSizeChanged runs.
        measuerTextPaint.setTextSize(20 * dm.density);
        measuerTextPaint.setColor(0xff0000ff);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int l = w < h ? w : h;
        progressMessageText.setTextSize(l / 480f * 26);
        //標尺
        measuerTextPaint.setTextSize(10 * density);
        // The ruler sits 20 dp from the left and 20 dp above the bottom, with its text 7 dp
        // higher: density 3 and h 1920 give x 60, y 1860, text baseline 1839.
        measureX = 20 * density;
        measureY = h - measureX;
        measureTextY = measureY - 7 * density;
        width = w;
        height = h;
    }

    @Override
    public void draw(Canvas canvas) {
        // Later layers paint over earlier ones, so labels cover lines and markers, and the
        // progress bar covers everything.
        super.draw(canvas);
        //绘制文字标注
        drawTexts(canvas);
        //绘制标志物
        drawMarkers(canvas);
        //绘制线
        drawLines(canvas);
        //绘制文本
        drawLabels(canvas);
        if (showMeasure) {
            //绘制标尺
            drawMeasure(canvas);
        }
        if (showProgress) {
            drawProgress(canvas);
        }
    }

    private void drawTexts(Canvas ca) {
        int size = mMapController.showTexts.size();
        for (int i = 0; i < size; i++) {
            mMapController.showTexts.get(i).draw(ca);
        }
    }

    private void drawLabels(Canvas ca) {
        int size = mMapController.showLabels.size();
        for (int i = 0; i < size; i++) {
            mMapController.showLabels.get(i).draw(ca);
        }
    }

    private void drawLines(Canvas ca) {
        int size = mMapController.showLines.size();
        for (int i = 0; i < size; i++) {
            mMapController.showLines.get(i).draw(ca);
        }
    }

    private void drawMarkers(Canvas ca) {
        int size = mMapController.showMarkers.size();
        for (int i = 0; i < size; i++) {
            mMapController.showMarkers.get(i).draw(ca);
        }
    }

    boolean showProgress = false;
    float progress = 0;
    String progressMessage = "df";
    int progressBackColor = 0x88888888;
    int progressColor = 0xff548800;
    Paint progressMessageText = new Paint();
    private float width;
    private float height;

    /**
     * The bar is as tall as the text size and sits on the bottom edge. progress is the filled
     * fraction, so 0.5 on a 1080 px view fills 540 px. Subtracting the negative ascent puts the
     * top of the text at the top of the bar, and the text is centered across the width.
     */
    private void drawProgress(Canvas ca) {
        float ts = progressMessageText.getTextSize();
        float messageTextX = width / 2 - progressMessageText.measureText(progressMessage) / 2;
        float messageTextY = height - ts - progressMessageText.ascent();
        Paint paint = new Paint();
        paint.setColor(progressBackColor);
        ca.drawRect(new RectF(0, height - ts, width, height), paint);
        paint.setColor(progressColor);
        ca.drawRect(new RectF(0, height - ts, width * progress, height), paint);
        ca.drawText(progressMessage, messageTextX, messageTextY, progressMessageText);
    }

    private void drawMeasure(Canvas ca) {
        MapController.MapCalculator map = mMapController.map;
        if (map == null) {
            return;
        }
        // World units per screen pixel at the current scale; 60 dp of screen is turned into meters
        // to size the ruler.
        float wpp = mMapController.getWorldPerPx()/mMapController.getScale();
        float py = 60 * density;
        float ddw = py * wpp;
        float dd = map.getMeterFromWorld(ddw);
        float[] array = new float[]{5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1};
        int i = 0;
        // Picks the largest round value not above that distance, e.g. 730 m becomes 500; below 1 m
        // it falls back to 1. dpy then gives the bar length in pixels for the chosen value.
        for (; i < array.length; i++) {
            if (dd >= array[i]) {
                dd = array[i];
                break;
            }
        }
        if (i == array.length) {
            dd = 1;
        }
        float dpy = map.getWorldFromMeter(dd) / wpp;
        String dstr;
        // Values of 1000 and up show as whole kilometers, so 2000 reads 2千米; smaller ones show
        // whole meters.
        if (dd >= 1000) {
            dstr = ( int)(dd / 1000) + "千米";
        } else {
            dstr = ( int)dd + "米";
        }
        float textlen = measuerTextPaint.measureText(dstr);
        float measureTextX = measureX+dpy / 2 - textlen / 2;


        // Left tick 5 dp high, then the bar, then the right tick; the label is centered over the
        // bar.
        ca.drawLine(measureX, measureY - 5 * density, measureX, measureY, measuerLinePaint);
        ca.drawLine(measureX, measureY, measureX + dpy, measureY, measuerLinePaint);
        ca.drawLine(measureX + dpy, measureY, measureX + dpy, measureY - 5 * density, measuerLinePaint);
        ca.drawText(dstr, measureTextX,measureTextY, measuerTextPaint);
    }

    boolean showMeasure = false;
    private float measureX;
    private float measureY;
    private float measureTextY;
    Paint measuerLinePaint = new Paint();
    Paint measuerTextPaint = new Paint();
}
