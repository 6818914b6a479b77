// Stands in for the campus map engine's route search (com.zalmevex.zutils.CarParkGuidUtil; see
// com.zalmevex.mapview.MapView): the shortest way along the floor's roads (its line data) from the
// road point nearest the start to the one nearest the end, put on the floor as a line.
package com.zalmevex.zutils;

import android.content.Context;

import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.views.FloorMapView2;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarParkGuidUtil {
    private final Context context;
    private final GuidRoadListener listener;
    private final FloorMapView2 floorMapView;

    public CarParkGuidUtil(Context context, GuidRoadListener listener, FloorMapView2 floorMapView, String zoneId) {
        this.context = context;
        this.listener = listener;
        this.floorMapView = floorMapView;
    }

    public interface GuidRoadListener {
        void onSearchRoadEnd(boolean isSearchOK);

        void onGuidEndSelected();
    }

    public void startSearchRoad(String startKeys, double[] start, String endKeys, double[] end) {
        MapData md = floorMapView.getFloorData(startKeys);
        List<float[]> way = md == null || start == null || end == null || !startKeys.equals(endKeys) ? null : route(md, start, end);
        if (way != null) {
            float[] pts = new float[way.size() * 2];
            for (int i = 0; i < way.size(); i++) {
                pts[i * 2] = way.get(i)[0];
                pts[i * 2 + 1] = way.get(i)[1];
            }
            float density = context.getResources().getDisplayMetrics().density;
            floorMapView.getFloorItemManager().getLines().add(new MapLine(pts, 0xff2a7de1, 5 * density));
        }
        listener.onSearchRoadEnd(way != null);
    }

    /** Dijkstra over the road points (roads meet where they share a point); null when no way joins them. */
    private List<float[]> route(MapData md, double[] start, double[] end) {
        MapController.MapCalculator calc = floorMapView.getLMap().getMapCalculator();
        List<float[]> nodes = new ArrayList<>();
        List<int[]> edges = new ArrayList<>();
        for (MapData.SingleData road : md.lineDatas) {
            road.pointData.order(ByteOrder.nativeOrder());
            int prev = -1;
            for (int i = 0; i + 16 <= road.pointData.capacity(); i += 16) {
                float[] w = new float[2];
                calc.transformMapToWorld2f(new double[]{road.pointData.getDouble(i), road.pointData.getDouble(i + 8)}, w);
                int n = 0;
                while (n < nodes.size() && !Arrays.equals(nodes.get(n), w)) {
                    n++;
                }
                if (n == nodes.size()) {
                    nodes.add(w);
                }
                if (prev >= 0) {
                    edges.add(new int[]{prev, n});
                }
                prev = n;
            }
        }
        if (nodes.isEmpty()) {
            return null;
        }
        float[] s = new float[2], e = new float[2];
        calc.transformMapToWorld2f(start, s);
        calc.transformMapToWorld2f(end, e);
        int from = nearest(nodes, s), to = nearest(nodes, e);
        double[] dist = new double[nodes.size()];
        int[] back = new int[nodes.size()];
        boolean[] done = new boolean[nodes.size()];
        Arrays.fill(dist, Double.MAX_VALUE);
        dist[from] = 0;
        for (int round = 0; round < nodes.size(); round++) {
            int u = -1;
            for (int i = 0; i < nodes.size(); i++) {
                if (!done[i] && dist[i] < Double.MAX_VALUE && (u < 0 || dist[i] < dist[u])) {
                    u = i;
                }
            }
            if (u < 0) {
                break;
            }
            done[u] = true;
            for (int[] edge : edges) {
                int v = edge[0] == u ? edge[1] : edge[1] == u ? edge[0] : -1;
                if (v >= 0 && dist[u] + len(nodes.get(u), nodes.get(v)) < dist[v]) {
                    dist[v] = dist[u] + len(nodes.get(u), nodes.get(v));
                    back[v] = u;
                }
            }
        }
        if (!done[to]) {
            return null;
        }
        List<float[]> way = new ArrayList<>();
        way.add(e);
        for (int n = to; ; n = back[n]) {
            way.add(0, nodes.get(n));
            if (n == from) {
                break;
            }
        }
        way.add(0, s);
        return way;
    }

    private static int nearest(List<float[]> nodes, float[] p) {
        int best = 0;
        for (int i = 1; i < nodes.size(); i++) {
            if (len(nodes.get(i), p) < len(nodes.get(best), p)) {
                best = i;
            }
        }
        return best;
    }

    private static double len(float[] a, float[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }
}
