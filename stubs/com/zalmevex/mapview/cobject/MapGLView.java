// Part of the map engine stand-in (see MapController): where the engine drew with OpenGL, this view
// draws plainly on a Canvas: the background tiles MapBackgroundTexture hands it, then the areas and
// buildings.
package com.zalmevex.mapview.cobject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class MapGLView extends View {
    public final MapController mc = new MapController();
    private final HashMap<String, Bitmap> tiles = new HashMap<>();
    private final HashSet<String> asked = new HashSet<>();

    public MapGLView(Context context) {
        super(context);
    }

    public static class SliceImageInfo {
        public int level, x, y;
    }

    /** Keeps a tile's pixels (kind 2); the other kinds (overview, unknown image) are not drawn. */
    public int createSliceTexture(int kind, SliceImageInfo info, int target, int lvl, int ifmt, int w, int h,
                                  int border, int fmt, int type, ByteBuffer pixels) {
        if (kind == 2 && info != null && pixels != null) {
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            b.copyPixelsFromBuffer(pixels);
            tiles.put(info.level + "-" + info.x + "-" + info.y, b);
        }
        return 0;
    }

    public void drawFrame() {
        postInvalidate();
    }

    /** The level whose tile pixels are no larger than the screen's pixels, within the level range. */
    private int level() {
        int[] lr = mc.init.levelRegion;
        int l = lr[0];
        while (l < lr[1] && tileSize(l) / 256 > mc.getWorldPerPx() / mc.scale) {
            l++;
        }
        return l;
    }

    private float tileSize(int level) {
        return (float) (mc.init.maxResolution * mc.map.kx * 256 / (1 << (level - mc.init.levelRegion[0])));
    }

    /** The tiles on screen that were not asked for yet. */
    public ArrayList<SliceImageInfo> refreshMapTexture() {
        ArrayList<SliceImageInfo> need = new ArrayList<>();
        if (mc.init == null || mc.init.levelRegion == null || mc.init.maxResolution <= 0 || mc.width == 0) {
            return need;
        }
        int level = level();
        float size = tileSize(level);
        float[] lt = new float[2], rb = new float[2];
        mc.map.transformScreenToWorld2f(new float[]{0, 0}, lt);
        mc.map.transformScreenToWorld2f(new float[]{mc.width, mc.height}, rb);
        float h = mc.map.worldHeight;
        for (int x = Math.max(0, (int) (lt[0] / size)); x <= Math.min(rb[0], mc.map.worldWidth) / size; x++) {
            for (int y = Math.max(0, (int) ((h - lt[1]) / size)); y <= Math.min(h - rb[1], h) / size; y++) {
                if (asked.add(level + "-" + x + "-" + y)) {
                    SliceImageInfo info = new SliceImageInfo();
                    info.level = level;
                    info.x = x;
                    info.y = y;
                    need.add(info);
                }
            }
        }
        return need;
    }

    @Override
    protected void onDraw(Canvas ca) {
        if (mc.init != null && mc.init.levelRegion != null && mc.init.maxResolution > 0) {
            int level = level();
            float size = tileSize(level);
            for (String key : tiles.keySet()) {
                String[] lxy = key.split("-");
                if (Integer.parseInt(lxy[0]) != level) {
                    continue;
                }
                float x = Integer.parseInt(lxy[1]) * size, top = mc.map.worldHeight - Integer.parseInt(lxy[2]) * size;
                float[] a = new float[2], b = new float[2];
                mc.map.transformWorldToScreen2f(new float[]{x, top}, a);
                mc.map.transformWorldToScreen2f(new float[]{x + size, top - size}, b);
                RectF r = new RectF(a[0], a[1], b[0], b[1]);
                ca.save();
                ca.scale(1, -1, r.centerX(), r.centerY());
                ca.drawBitmap(tiles.get(key), null, r, null);
                ca.restore();
            }
        }
        for (MapPolygon p : mc.showPolygons) {
            p.draw(ca);
        }
        for (MapModel m : mc.showModels) {
            m.draw(ca);
        }
    }
}
