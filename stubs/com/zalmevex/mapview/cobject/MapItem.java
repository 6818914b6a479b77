// Part of the map engine stand-in (see MapController): the base of what the code puts on the map.
package com.zalmevex.mapview.cobject;

import android.graphics.Canvas;
import android.graphics.Path;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class MapItem {
    /** The map the item is shown on; set when the map takes the item. */
    public MapController mc;

    public abstract void draw(Canvas ca);

    /** Calls the item's listener when the tap falls on the item; true when it did. */
    public boolean onTap(float[] screen, float[] world, double[] map) {
        return false;
    }

    float[] toScreen(float[] world) {
        float[] s = new float[2];
        mc.map.transformWorldToScreen2f(world, s);
        return s;
    }

    /** Native-order doubles [lon, lat, ...] to world coordinates. */
    static float[] toWorld(ByteBuffer points, MapController.MapCalculator calc) {
        points.order(ByteOrder.nativeOrder());
        double[] lonlat = new double[points.capacity() / 8];
        for (int i = 0; i < lonlat.length; i++) {
            lonlat[i] = points.getDouble(i * 8);
        }
        float[] world = new float[lonlat.length];
        calc.transformMapToWorld2f(lonlat, world);
        return world;
    }

    Path path(float[] world, boolean close) {
        Path p = new Path();
        for (int i = 0; i + 1 < world.length; i += 2) {
            float[] s = toScreen(new float[]{world[i], world[i + 1]});
            if (i == 0) {
                p.moveTo(s[0], s[1]);
            } else {
                p.lineTo(s[0], s[1]);
            }
        }
        if (close) {
            p.close();
        }
        return p;
    }
}
