// Stands in for the campus map engine's controller (com.zalmevex.mapview, an OpenGL renderer that is
// not in the tree): the map's region, scale and centre, the items the code hands the map, and the
// transforms between map (longitude, latitude), world (metres east and north of the region's
// south-west corner) and screen (pixels) coordinates.
package com.zalmevex.mapview.cobject;

import java.util.ArrayList;

public class MapController {
    public final MapCalculator map = new MapCalculator();
    public final ArrayList<MapText> showTexts = new ArrayList<>();
    public final ArrayList<MapLabel> showLabels = new ArrayList<>();
    public final ArrayList<MapLine> showLines = new ArrayList<>();
    public final ArrayList<MapMarker> showMarkers = new ArrayList<>();
    public final ArrayList<MapPolygon> showPolygons = new ArrayList<>();
    public final ArrayList<MapModel> showModels = new ArrayList<>();
    public MapInitStruct init;
    public float scale = 1;
    public float[] center = new float[2];
    public int width, height;

    /** World units a screen pixel spans at scale 1: the region's width over 512 pixels. */
    public float getWorldPerPx() {
        return map.worldWidth / 512;
    }

    public float getScale() {
        return scale;
    }

    /** Takes a new region; the scale and centre are set only the first time. */
    public void init(MapInitStruct mis) {
        map.lon0 = mis.mapRegion[0];
        map.lat0 = mis.mapRegion[1];
        map.kx = 111319.49 * Math.cos(Math.toRadians((mis.mapRegion[1] + mis.mapRegion[3]) / 2));
        map.worldWidth = (float) ((mis.mapRegion[2] - mis.mapRegion[0]) * map.kx);
        map.worldHeight = (float) ((mis.mapRegion[3] - mis.mapRegion[1]) * 111319.49);
        if (init == null) {
            center = new float[]{map.worldWidth / 2, map.worldHeight / 2};
        }
        init = mis;
    }

    public interface OnClickListener {
        void onClick(MapController mc, float[] screen, float[] world, double[] map);
    }

    public interface OnScaleListener {
        void onScale(MapController mc, float scale, boolean isEnlarge);
    }

    public static class MapInitStruct {
        public double[] mapRegion;
        public double[] mapMoveBound;
        public double maxResolution;
        public int[] levelRegion;
        public float ratio;
    }

    public static class UndermostImageNeed {
        public int level, x, y;
        public float fromXCoord, fromYCoord, toXCoord, toYCoord;
    }

    public class MapCalculator {
        /** No undermost (overview) texture is built by the stand-in. */
        public final ArrayList<UndermostImageNeed> underMostImages = new ArrayList<>();
        public float[] underMostVertext;
        double lon0, lat0, kx = 111319.49;
        public float worldWidth = 1, worldHeight = 1;

        /** Converts [lon, lat, lon, lat, ...] to world coordinates. */
        public void transformMapToWorld2f(double[] lonlat, float[] world) {
            for (int i = 0; i + 1 < lonlat.length; i += 2) {
                world[i] = (float) ((lonlat[i] - lon0) * kx);
                world[i + 1] = (float) ((lonlat[i + 1] - lat0) * 111319.49);
            }
        }

        public void transformWorldToMap2d(float[] world, double[] lonlat) {
            lonlat[0] = lon0 + world[0] / kx;
            lonlat[1] = lat0 + world[1] / 111319.49;
        }

        public void transformWorldToScreen2f(float[] world, float[] screen) {
            float ppw = scale / getWorldPerPx();
            screen[0] = width / 2f + (world[0] - center[0]) * ppw;
            screen[1] = height / 2f - (world[1] - center[1]) * ppw;
        }

        public void transformScreenToWorld2f(float[] screen, float[] world) {
            float wpp = getWorldPerPx() / scale;
            world[0] = center[0] + (screen[0] - width / 2f) * wpp;
            world[1] = center[1] - (screen[1] - height / 2f) * wpp;
        }

        public float getMeterFromWorld(float world) {
            return world;
        }

        public float getWorldFromMeter(float meter) {
            return meter;
        }
    }
}
