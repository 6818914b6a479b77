// Stands in for the campus map engine's view (com.zalmevex.mapview.MapView, an OpenGL renderer that
// is not in the tree). It keeps what the code hands it (markers, areas, labels, texts, lines, scale,
// centre), draws them plainly on a Canvas (LMap below, MapOverlayView above), fetches background
// tiles through the code's MapBackgroundTexture, pans on a drag and calls the code's listeners on a
// tap: a label or marker under the finger, otherwise the map's click listener and then every area
// under the finger.
package com.zalmevex.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapGLView;
import com.zalmevex.mapview.cobject.MapItem;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapModel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.cobject.MapText;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final LMap lMap;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lMap = new LMap(context);
        addView(lMap);
        lMap.overlay = new MapOverlayView(context, lMap.mc);
        addView(lMap.overlay);
    }

    public LMap getLMap() {
        return lMap;
    }

    public static class LMap extends MapGLView {
        MapOverlayView overlay;
        private final Handler main = new Handler(Looper.getMainLooper());
        private MapBackgroundTexture background;
        private MapController.OnClickListener clickListener;
        private MapController.OnScaleListener scaleListener;
        private float[] scaleLevels = new float[0];
        private float downX, downY, lastX, lastY;
        private boolean moved;

        LMap(Context context) {
            super(context);
        }

        public float getDensity() {
            return getResources().getDisplayMetrics().density;
        }

        public MapController.MapCalculator getMapCalculator() {
            return mc.map;
        }

        public MapController.MapInitStruct createDefaultInitStruct() {
            return new MapController.MapInitStruct();
        }

        public void initMapView(MapController.MapInitStruct mis) {
            mc.init(mis);
            refreshMapAsync();
        }

        public void setSkewAble(boolean able) {
        }

        public void setRotateAble(boolean able) {
        }

        public void setSkewRegion(float[] region) {
        }

        /** There is no GL surface: the callback hears "created" once the code's setup has run. */
        public void setMapSurfaceHolderCallback(final SurfaceHolder.Callback callback) {
            main.post(() -> callback.surfaceCreated(null));
        }

        public void createUndermostTexture(int size) {
            if (background != null) {
                background.createUnderMostTexture(this, mc, size);
            }
        }

        public void setMapBackgroundTexture(MapBackgroundTexture texture) {
            background = texture;
            refreshMapAsync();
        }

        public void setMapBackgroundTextureUnknowImage(Bitmap bitmap) {
            if (background != null) {
                background.createUnknowImage(this, bitmap);
            }
        }

        public void setOnMapClickListener(MapController.OnClickListener l) {
            clickListener = l;
        }

        /** The listener hears each of the given scales the map's scale passes, up or down. */
        public void setOnScaleListener(MapController.OnScaleListener l, float[] levels) {
            scaleListener = l;
            scaleLevels = levels;
        }

        public void refreshMapAsync() {
            main.post(() -> {
                if (background != null) {
                    background.refreshMainThread(this);
                }
                invalidate();
                overlay.invalidate();
            });
        }

        public void refreshMapMarkersAsync(List<MapMarker> items) {
            show(mc.showMarkers, items);
        }

        public void refreshMapLabelsAsync(List<MapLabel> items) {
            show(mc.showLabels, items);
        }

        public void refreshMapPolygonsAsync(List<MapPolygon> items) {
            show(mc.showPolygons, items);
        }

        public void refreshMapLinesAsync(List<MapLine> items) {
            show(mc.showLines, items);
        }

        public void refreshMapModelsAsync(List<MapModel> items) {
            show(mc.showModels, items);
        }

        public void refreshMapTextsAsync(List<MapText> items) {
            show(mc.showTexts, items);
        }

        private <T extends MapItem> void show(final List<T> shown, List<T> items) {
            final ArrayList<T> copy = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
            main.post(() -> {
                for (T item : copy) {
                    item.mc = mc;
                }
                shown.clear();
                shown.addAll(copy);
                invalidate();
                overlay.invalidate();
            });
        }

        public void animateToLonlat(double[] lonlat) {
            float[] world = new float[2];
            mc.map.transformMapToWorld2f(lonlat, world);
            setMapCenter(world);
        }

        /** Doubles the scale (the code's zoom-in buttons call it). */
        public void animateZoomIn() {
            setMapScale(mc.scale * 2);
        }

        /** Halves the scale (the code's zoom-out buttons call it). */
        public void animateZoomOut() {
            setMapScale(mc.scale / 2);
        }

        public void showZoomView(boolean show, Bitmap in, Bitmap inPressed, Bitmap out, Bitmap outPressed) {
        }

        public void showCompass(boolean show, Bitmap compass, Bitmap pressed, int x, int y) {
        }

        public void showMeasure(boolean show, int x, int y) {
            overlay.showMeasure = show;
        }

        public void showProgressAsync(final boolean show) {
            main.post(() -> {
                overlay.showProgress = show;
                overlay.invalidate();
            });
        }

        public void setProgressAsync(float progress) {
            overlay.progress = progress;
            overlay.postInvalidate();
        }

        public void setProgressMessageAsync(String message) {
            overlay.progressMessage = message;
            overlay.postInvalidate();
        }

        public float getMapScale() {
            return mc.scale;
        }

        public void setMapScale(float scale) {
            float old = mc.scale;
            mc.scale = scale;
            for (float level : scaleLevels) {
                if (scaleListener != null && (old <= level) != (scale <= level)) {
                    scaleListener.onScale(mc, level, scale > level);
                }
            }
            refreshMapAsync();
        }

        public void setMapCenter(float[] world) {
            mc.center = new float[]{world[0], world[1]};
            refreshMapAsync();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            mc.width = w;
            mc.height = h;
            refreshMapAsync();
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                moved = false;
            } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                moved |= Math.hypot(e.getX() - downX, e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (moved) {
                    float wpp = mc.getWorldPerPx() / mc.scale;
                    setMapCenter(new float[]{mc.center[0] - (e.getX() - lastX) * wpp, mc.center[1] + (e.getY() - lastY) * wpp});
                    lastX = e.getX();
                    lastY = e.getY();
                }
            } else if (e.getActionMasked() == MotionEvent.ACTION_UP && !moved) {
                tap(e.getX(), e.getY());
            }
            return true;
        }

        private void tap(float x, float y) {
            float[] screen = {x, y}, world = new float[2];
            double[] map = new double[2];
            mc.map.transformScreenToWorld2f(screen, world);
            mc.map.transformWorldToMap2d(world, map);
            ArrayList<MapItem> top = new ArrayList<>(mc.showMarkers);
            top.addAll(mc.showLabels);
            for (int i = top.size() - 1; i >= 0; i--) {
                if (top.get(i).onTap(screen, world, map)) {
                    return;
                }
            }
            if (clickListener != null) {
                clickListener.onClick(mc, screen, world, map);
            }
            for (MapPolygon p : new ArrayList<>(mc.showPolygons)) {
                p.onTap(screen, world, map);
            }
        }
    }
}
