// Stands in for the campus map engine's map-data loader (com.zalmevex.mapview.util.datautil; see
// MapView). It asks the map service for the floors under the given keys (GET url + name=&keys=, a
// plain JSON reply of its own: {"name", "floors":[{"name", "dataKeys", ...MapData.fromJson}]}) on a
// worker thread and hands them to the listener: the list, then the data (worker thread), then the
// end, or only the end with flags 0x28 when nothing could be read.
package com.zalmevex.mapview.util.datautil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevex.mapview.cobject.MapData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MapDataUtil20 {

    public static class DataInfo {
        public String name;
        public String dataKeys;
    }

    public interface OnRecvDataLitener {
        void asyncStringMessage(String msg);

        void asyncProgress(float progress);

        Object asyncRecvData(ArrayList<DataInfo> info, ArrayList<MapData> data);

        void onRecvList(ArrayList<DataInfo> rootInfo, ArrayList<ArrayList<DataInfo>> infos);

        void onRecvData(ArrayList<DataInfo> info, Object obj);

        void onRecvEnd(ArrayList<String> dataKeys, int info);
    }

    public static String getFilePath(Context context, String name) {
        return context.getExternalFilesDir(name).getAbsolutePath();
    }

    public static void asyncGetMapData(OnRecvDataLitener l, String filePath, String url, String name, ArrayList<String> keys) {
        asyncGetMapData(l, filePath, url, name, keys, "");
    }

    public static void asyncGetMapData(final OnRecvDataLitener l, String filePath, final String url, final String name,
                                       final ArrayList<String> keys, final String param) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                JSONObject reply = JSON.parseObject(read(url + "name=" + URLEncoder.encode(name, "UTF-8")
                        + "&keys=" + URLEncoder.encode(String.join(";", keys), "UTF-8") + param));
                JSONArray floors = reply.getJSONArray("floors");
                final ArrayList<DataInfo> root = new ArrayList<>(), infos = new ArrayList<>();
                ArrayList<MapData> datas = new ArrayList<>();
                root.add(info(reply.getString("name"), keys.get(0)));
                for (int i = 0; i < floors.size(); i++) {
                    JSONObject floor = floors.getJSONObject(i);
                    infos.add(info(floor.getString("name"), floor.getString("dataKeys")));
                    datas.add(MapData.fromJson(floor));
                }
                if (infos.isEmpty()) {
                    throw new IllegalStateException("no floors for " + keys);
                }
                final ArrayList<ArrayList<DataInfo>> all = new ArrayList<>();
                all.add(infos);
                main.post(() -> l.onRecvList(root, all));
                l.asyncProgress(1);
                final Object obj = l.asyncRecvData(infos, datas);
                main.post(() -> {
                    l.onRecvData(infos, obj);
                    l.onRecvEnd(keys, 0);
                });
            } catch (Exception e) {
                e.printStackTrace();
                main.post(() -> l.onRecvEnd(keys, 0x28));
            }
        }).start();
    }

    private static DataInfo info(String name, String keys) {
        DataInfo di = new DataInfo();
        di.name = name;
        di.dataKeys = keys;
        return di;
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
