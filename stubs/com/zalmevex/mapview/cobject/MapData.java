// Part of the map engine stand-in (see MapController): one floor's map data as the engine handed it
// to the code (native-order buffers), built from the stand-in map service's plain JSON.
package com.zalmevex.mapview.cobject;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class MapData {
    public double[] mapRegion, mapBound;
    public final ArrayList<SingleData> modelDatas = new ArrayList<>();
    public final ArrayList<SingleData> polygonDatas = new ArrayList<>();
    public final ArrayList<SingleData> lineDatas = new ArrayList<>();
    public final ArrayList<SingleData> pointDatas = new ArrayList<>();

    public static class SingleData {
        /** [lon, lat, ...] as native-order doubles. */
        public ByteBuffer pointData;
        /** Fill, stroke, tapped fill and tapped stroke colours as native-order ints. */
        public ByteBuffer color;
        /**
         * Polygons and roads: the group letter, then 'c' for a room; 3D areas: the id as a
         * little-endian long; points: native-order int type, int length, then the icon path.
         */
        public ByteBuffer other;
        /** The name in UTF-8 (empty when it has none). */
        public ByteBuffer name;
        public float height, width;
        public long id;
    }

    /**
     * A floor of the map service: {"region":[w,s,e,n], "models"|"polygons"|"lines"|"points":[{"id",
     * "name", "pts":[lon,lat,...], "color":["ffrrggbb",...], "group", "room", "gid", "type", "icon",
     * "height", "width"}]}.
     */
    public static MapData fromJson(JSONObject floor) {
        MapData md = new MapData();
        md.mapRegion = floor.getJSONArray("region").toJavaObject(double[].class);
        md.mapBound = md.mapRegion;
        String[] kinds = {"models", "polygons", "lines", "points"};
        ArrayList<?>[] lists = {md.modelDatas, md.polygonDatas, md.lineDatas, md.pointDatas};
        for (int k = 0; k < kinds.length; k++) {
            JSONArray items = floor.getJSONArray(kinds[k]);
            for (int i = 0; items != null && i < items.size(); i++) {
                ((ArrayList<SingleData>) lists[k]).add(single(items.getJSONObject(i)));
            }
        }
        return md;
    }

    private static SingleData single(JSONObject o) {
        SingleData d = new SingleData();
        double[] pts = o.getJSONArray("pts").toJavaObject(double[].class);
        d.pointData = ByteBuffer.allocate(pts.length * 8).order(ByteOrder.nativeOrder());
        for (double v : pts) {
            d.pointData.putDouble(v);
        }
        d.color = ByteBuffer.allocate(16).order(ByteOrder.nativeOrder());
        JSONArray colors = o.getJSONArray("color");
        for (int i = 0; colors != null && i < colors.size() && i < 4; i++) {
            d.color.putInt((int) Long.parseLong(colors.getString(i), 16));
        }
        d.name = ByteBuffer.wrap(o.getString("name") == null ? new byte[0] : o.getString("name").getBytes(StandardCharsets.UTF_8));
        if (o.containsKey("gid")) {
            d.other = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(o.getLongValue("gid"));
        } else if (o.containsKey("icon")) {
            byte[] icon = o.getString("icon").getBytes(StandardCharsets.UTF_8);
            d.other = ByteBuffer.allocate(8 + icon.length).order(ByteOrder.nativeOrder())
                    .putInt(o.getIntValue("type")).putInt(icon.length).put(icon);
        } else {
            String group = o.getString("group") == null ? "" : o.getString("group") + (o.getBooleanValue("room") ? "c" : "");
            d.other = ByteBuffer.wrap(group.getBytes(StandardCharsets.UTF_8));
        }
        d.pointData.rewind();
        d.other.rewind();
        d.height = o.getFloatValue("height");
        d.width = o.getFloatValue("width");
        d.id = o.getLongValue("id");
        return d;
    }
}
