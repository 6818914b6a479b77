/*
 * Loads campus floor maps into a FloorMapView2 and turns each floor's raw MapData into drawable
 * groups: berth polygons, road labels, markers, fit info, layered polygons, 3D models, room labels
 * and building labels. The constructors register this object as the view's data and data-key
 * listener and install a fetcher that calls MapDataUtil20.asyncGetMapData. asyncRecvData builds
 * one group list per floor with refreshMapUnitAsync, stores them in floorUnits by dataKeys and
 * shows the first floor. onChangeDataKeys later swaps a stored list in through refleshData, whose
 * scale listener switches between models with building names and room labels with markers at
 * CHANGE_SCALE.
 */
package com.zalmevex.school.thematic.map.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.Toast;

import com.zalmevex.enclose.entity.CarBerthData;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapModel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.cobject.MapText;
import com.zalmevex.mapview.data.CarParkDataList;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;
import com.zalmevex.mapview.util.utils.ImageUtil;
import com.zalmevex.mapview.util.utils.StringUtil;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.mapview.views.FloorMapViewCallGetData2;
import com.zalmevex.school.thematic.map.viewInterface.CallBackInterface;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * 读取加载地图数据
 */

public class LoadMapDataUtil implements MapDataUtil20.OnRecvDataLitener,
        FloorMapView2.OnChangeDataKeysListener {
    /**
     * Marker bitmaps, already decoded and scaled by screen density, keyed by the full URL string.
     * The map is static, so every instance shares it, and getBitmap adds an entry only after a
     * decode succeeds.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<String, Bitmap> markerImages = new HashMap<>();
    /**
     * Placeholder "?" bitmap, created on the first getBitmap call and returned whenever an image
     * cannot be read or downloaded.
     */
    private static Bitmap unkonwBitmap;
    /**
     * Floor list from the last asyncRecvData. stringToFloorInfo and getFloorInfo fall back to
     * index 0, so both need it set and non-empty before they are called.
     */
    private ArrayList<MapDataUtil20.DataInfo> allDataInfo;

    /**
     * 加载地图数据监听
     */
    public interface LoadMapDataListener {

        /**
         * 读取地图开始接口
         */
        void onLoadMapStart();

        /**
         * 首层地图加载完成接口
         */
        void onLoadMapFristEnd(InitInfos initInfos);

        /**
         * 加载给的层地图完毕接口
         */
        void onLoadMapEnd();

        /**
         * 开始加载给定的层地图接口
         */
        void onDataKeysChangeStart();

        /**
         * 给定的层地图加载完成接口
         *
         * @param newDataKeys
         */
        void onDataKeysChangeEnd(String newDataKeys);

        /**
         * 加载地图的进度
         *
         * @param progress
         */
        void onProgress(int progress);

    }
    private FloorMapView2 floorMapView;
    /**
     * Folder name passed to MapDataUtil20.getFilePath for the local map cache. It is static, so a
     * change affects every later fetch in every instance.
     */
    public static String mapFilePath = "bobomap";
    private Context context;
    private CarParkDataList.SinglePark currentPark;
    /**
     * Root key of the map now shown; showMap compares against it, ignoring case, to skip a reload.
     */
    private String currentRootDataKeys;
    private CallBackInterface callBackInterface;
    /**
     * Maps each floor's dataKeys to the eight-element list built by refreshMapUnitAsync. It stays
     * null until asyncRecvData finishes its loop.
     */
    public HashMap<String, Object> floorUnits;

    private LoadMapDataListener listener;
    /**
     * Markers of the floor now displayed; refleshData replaces the list and refreshMarkers adds or
     * removes it.
     */
    private ArrayList<MapMarker> currentMarkers = new ArrayList<>();
    /**
     * Set by the scale logic in refleshData: true above CHANGE_SCALE. It decides whether
     * refreshMarkers adds or removes the floor and bubble markers.
     */
    public boolean isShowMarker = false;

    public Object getSearchResourse() {
        return searchResourse;
    }

    public ArrayList<MapMarker> getbubbleMakers() {
        return bubbleMakers;
    }

    public void setCallBack(CallBackInterface callBack) {
        this.callBackInterface = callBack;
    }

    public ArrayList<MapMarker> getMarkers() {
        return markers;
    }

    /**
     * Resets the shared markers list to only the current floor's markers. Bubble markers and
     * anything callers added through the public list are dropped.
     */
    public void clearMakers() {
        markers.clear();
        markers.addAll(currentMarkers);
    }

    public ArrayList<MapDataUtil20.DataInfo> getDataInfoList() {
        return allDataInfo;
    }

    /**
     * 由楼层名或者车位编号得建立DataInfo
     *
     * @param string 楼层名或者车位编号
     * @return DataInfo 楼层名或者车位编号前6位与DataInfo.dataKeys的第3段匹配,
     * 楼层名或者车位编号位数多于6位时返回匹配的DataInfo,否则返回第一个DataInfo
     */
    public MapDataUtil20.DataInfo stringToFloorInfo(String string) {
        // Compares the first six characters with the third comma-separated field of each dataKeys.
        // Example: "B2F001xx" gives "B2F001" and matches "a,b,B2F001". Strings of six or fewer
        // characters skip the search. A dataKeys with fewer than three fields throws, and the
        // exception is printed and the search ends. In every such case the first entry is
        // returned.
        try {
            if (string.length() > 6) {
                for (int i = 0; i < allDataInfo.size(); i++) {
                    if (string.substring(0, 6).equals(
                            allDataInfo.get(i).dataKeys.split(",")[2])) {
                        return allDataInfo.get(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allDataInfo.get(0);
    }

    /**
     * 由地图文件编码得到DataInfo
     *
     * @param string 地图文件编码
     * @return DataInfo dataKeys与给定编码相同的DataInfo,没有时返回第一个DataInfo
     */
    public MapDataUtil20.DataInfo getFloorInfo(String string) {
        // The match is exact and case-sensitive. A null argument throws inside the try, so it also
        // falls back to the first entry.
        try {
            for (int i = 0; i < allDataInfo.size(); i++) {
                if (string.equals(allDataInfo.get(i).dataKeys)) {
                    return allDataInfo.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allDataInfo.get(0);
    }

    /**
     * 地图展示
     *
     * @param singlePark 停车场对象
     * @param rootDataKeys 地图根文件编码
     * @param defaultDataKeys 默认地图文件编码
     */
    public void showMap(CarParkDataList.SinglePark singlePark, String rootDataKeys,
                        String defaultDataKeys) {
        // Same root, ignoring case: nothing is reloaded. The end is reported at once and the floor
        // is switched through onChangeDataKeys, which only acts on a key already in floorUnits.
        // Otherwise the root and park are stored before the view is asked to load. onRecvList
        // later writes the park name into currentPark.
        if (rootDataKeys.equalsIgnoreCase(currentRootDataKeys)) {
            listener.onLoadMapEnd();
            if (defaultDataKeys != null) {
                onChangeDataKeys(defaultDataKeys);
            }
        } else {
            currentRootDataKeys = rootDataKeys;
            currentPark = singlePark;
            floorMapView.showMap(rootDataKeys, defaultDataKeys);
        }
    }

    /**
     * addAll does not check for entries already present, while removeAll drops every occurrence.
     * The whole list, including any other markers callers put in it, is then sent to lMap.
     */
    public void refreshMarkers() {
        if (isShowMarker && currentMarkers != null) {
            markers.addAll(bubbleMakers);
            markers.addAll(currentMarkers);
        } else {
            markers.removeAll(bubbleMakers);
            markers.removeAll(currentMarkers);
        }
        lMap.refreshMapMarkersAsync(markers);
    }

    /**
     * Fit information for one floor: a scale and the world-space center of the berth bounds.
     * refreshMapUnitAsync computes it and asyncRecvData passes the first floor's copy to
     * onLoadMapFristEnd.
     */
    public class InitInfos {
        public float scale;
        public float[] centerWorld;
    }

    /**
     * Sets up the map controller for this floor, then converts every model, polygon, line and
     * point into draw objects. Returns a list whose index order the readers depend on: 0 berths, 1
     * road labels, 2 markers, 3 InitInfos, 4 layered polygons, 5 models, 6 room labels, 7 building
     * labels. refleshData reads 1, 2 and 4 to 7, and asyncRecvData reads 1 and 3.
     */
    @SuppressLint("UseSparseArrays")
    private Object refreshMapUnitAsync(MapData data, MapDataUtil20.DataInfo info) {
        MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
        mis.mapRegion = data.mapRegion;
        mis.mapMoveBound = data.mapBound;
        mis.levelRegion = new int[]{1, 8};
        lMap.setSkewRegion(new float[]{0, 45});
        // The bound's width is split over 512 units. Example: a bound 1024 wide gives a
        // maxResolution of 2.0.
        mis.maxResolution = (data.mapBound[2] - data.mapBound[0]) / 512.0;
        lMap.initMapView(mis);
        lMap.createUndermostTexture(512);

        MapController.MapCalculator map = lMap.getMapCalculator();
        ArrayList<MapPolygon> carberths = new ArrayList<>();
        ArrayList<MapModel> models = new ArrayList<>();
        ArrayList<MapMarker> markers = new ArrayList<>();
        ArrayList<MapText> roadTexts = new ArrayList<>();
        ArrayList<MapText> roomTexts = new ArrayList<>();
        ArrayList<MapText> buildingTexts = new ArrayList<>();

        Paint paint = new Paint();
        Paint roadPaint = new Paint();
        paint.setColor(0xFF5566EE);
        roadPaint.setColor(0xFFFF77FF);
        paint.setTextSize(12 * lMap.getDensity());
        roadPaint.setTextSize(15 * lMap.getDensity());

        // Total item count used for progress. Example: 10 models, 20 polygons, 5 lines and 5
        // points make 40, so the 20th item reports 50. With 0 items no loop runs, so no division
        // happens.
        int size = data.lineDatas.size() + data.polygonDatas.size()
                + data.modelDatas.size() + data.pointDatas.size();
        int count = 0;
        int i;
        // Starts as inverted extremes, so the first berth center sets both the minimum and the
        // maximum.
        float[] regionBerth = new float[]{9999999f, 9999999f, -9999999f,
                -9999999f};
        float[] mainRgion = new float[4];
        lMap.getMapCalculator().transformMapToWorld2f(data.mapBound,
                mainRgion);

        // Polygons grouped by a layer byte. They are drained later from 'A' to 'Z', so draw order
        // follows the letter, and keys outside that range never reach the result.
        HashMap<Byte, ArrayList<MapPolygon>> groupPolygons = new HashMap<>();

        for (i = 0; i < data.modelDatas.size(); i++) {// 地图数据添加模型
            count += 1;
            listener.onProgress((int) (count / (float) size * 100));
            MapData.SingleData sd = data.modelDatas.get(i);
            // Colors are ints in native byte order, read at absolute byte offsets 0 and 4. Berth
            // polygons also read offsets 8 and 12 for their click colors.
            sd.color.order(ByteOrder.nativeOrder());
            int color = sd.color.getInt(0);// color为单个整数值,分别为ARGB
            // A height of 1 or less is raised to 1.
            MapModel model = new MapModel(sd.pointData, map, color,
                    sd.color.getInt(4), sd.height > 1 ? sd.height : 1);

            String name = getByteBufferString(sd.name, "utf-8");
            // getByteBufferString returns "null" for a missing or undecodable name, so this check
            // skips nameless items. A real name spelled "null" in any case is skipped as well.
            if (!name.equalsIgnoreCase("null")) {
                MapText mt = new MapText(name, model.centerWorld, paint);
                buildingTexts.add(mt);
            }

            // An invalid model keeps neither the model nor its footprint polygon, but its building
            // label was already added.
            if (model.isModelValid()) {
                models.add(model);
                // 模型从建筑平面多边形创建而来,因此多边形对象的数据需要保存
                MapPolygon p = new MapPolygon(sd.pointData, map,
                        sd.color.getInt(0), sd.color.getInt(4));
                p.obj = new CarBerthData(name, sd.id);
                // 设定多边形的点击监听事件
                p.setOnClickListener(modelClickListener, sd.color.getInt(0),
                        sd.color.getInt(4));
                if (p.isPolygonValid()) {
                    // Model footprints always go into layer 'B', so they draw after any 'A'
                    // polygons.
                    Byte key = (byte) 'B';// 默认为B
                    if (!groupPolygons.containsKey(key)) {
                        groupPolygons.put(key, new ArrayList<MapPolygon>());
                    }
                    groupPolygons.get(key).add(p);
                }
            }
        }

        for (i = 0; i < data.polygonDatas.size(); i++) {// 地图数据添加多边的逻辑
            count += 1;
            listener.onProgress((int) (count / (float) size * 100));
            MapData.SingleData sd = data.polygonDatas.get(i);
            sd.color.order(ByteOrder.nativeOrder());
            MapPolygon p = new MapPolygon(sd.pointData, map,
                    sd.color.getInt(0), sd.color.getInt(4));
            String name = getByteBufferString(sd.name, "utf-8");
            MapText mt = null;
            if (!name.equalsIgnoreCase("null")) {
                mt = new MapText(name, p.centerWorld, paint);
            }
            // An invalid polygon, or one with no extra bytes, is dropped together with its label.
            if (p.isPolygonValid() && sd.other.capacity() > 0) {
                Byte key = sd.other.get(0);// 首个字节表示图层信息
                if (!groupPolygons.containsKey(key)) {
                    groupPolygons.put(key, new ArrayList<MapPolygon>());
                }

                groupPolygons.get(key).add(p);

                // A second byte of 99 marks a berth, and only named berths count. The bounds use
                // polygon centers, not vertices, so a single berth gives a box of zero size.
                if (sd.other.capacity() > 1 && sd.other.get(1) == 99
                        && mt != null) {// 类型为为99的多边形为车位
                    // 保存最小外包矩形xmin,ymin,xman,ymax
                    regionBerth[0] = p.centerWorld[0] < regionBerth[0] ? p.centerWorld[0]
                            : regionBerth[0];
                    regionBerth[1] = p.centerWorld[1] < regionBerth[1] ? p.centerWorld[1]
                            : regionBerth[1];
                    regionBerth[2] = p.centerWorld[0] > regionBerth[2] ? p.centerWorld[0]
                            : regionBerth[2];
                    regionBerth[3] = p.centerWorld[1] > regionBerth[3] ? p.centerWorld[1]
                            : regionBerth[3];
                    carberths.add(p);
                    p.obj = new CarBerthData(name, sd.id);
                    mt.obj = p.obj;
                    roomTexts.add(mt);
                    // Berth clicks use the colors at offsets 8 and 12 instead of the ones used for
                    // drawing.
                    p.setOnClickListener(carbertchClickListener,
                            sd.color.getInt(8), sd.color.getInt(12));// 车位点击监听事件
                } else if (sd.other.capacity() > 0 && mt != null) {
                    roomTexts.add(mt);
                }
            }
        }

        for (i = 0; i < data.lineDatas.size(); i++) {
            count += 1;
            listener.onProgress((int) (count / (float) size * 100));
            MapData.SingleData sd = data.lineDatas.get(i);
            sd.color.order(ByteOrder.nativeOrder());
            // Lines become stroked polygons with the color at offset 0 and the line width. Their
            // labels are added before the validity check, so an invalid road still gets its label.
            MapPolygon p = new MapPolygon(sd.pointData, map,
                    sd.color.getInt(0), 0, sd.width);
            String name = getByteBufferString(sd.name, "utf-8");
            if (!name.equalsIgnoreCase("null")) {
                MapText mt = new MapText(name, p.centerWorld, roadPaint);
                roadTexts.add(mt);
            }
            if (p.isPolygonValid() && sd.other.capacity() > 0) {
                Byte key = sd.other.get(0);
                if (!groupPolygons.containsKey(key)) {
                    groupPolygons.put(key, new ArrayList<MapPolygon>());
                }

                groupPolygons.get(key).add(p);// 道路

            }
        }

        // The extra bytes of a point hold an int type, an int length, then that many UTF-8 bytes
        // of a path appended to URLUtil.rootURL. These reads are relative: they advance the
        // buffer's position, which is not reset here.
        for (i = 0; i < data.pointDatas.size(); i++) {
            try {
                count += 1;
                listener.onProgress((int) (count / (float) size * 100));
                int progress = (int) (count / (float) size * 100);
                MapData.SingleData sd = data.pointDatas.get(i);
                // 标记的other中包含标记类型以及图片URL
                sd.other.order(ByteOrder.nativeOrder());

                // 第1部分(4个字节)读取int为标记类型
                int type = sd.other.getInt();
                // 第二部分长度为int长度为4个字节
                int len = sd.other.getInt();
                // 链接字串转换后的字节数组
                byte[] b = new byte[len];
                sd.other.get(b);
                String urlstr = null;
                try {
                    urlstr = URLUtil.rootURL + new String(b, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Can block on a network download when the image is neither cached in memory nor
                // stored locally.
                Bitmap bmp = getBitmap(urlstr);
                float[] world = new float[2];
                double[] mapp = new double[2];
                sd.pointData.order(ByteOrder.nativeOrder());
                mapp[0] = sd.pointData.getDouble(0);
                mapp[1] = sd.pointData.getDouble(8);
                map.transformMapToWorld2f(mapp, world);
                float widthHalf = bmp.getWidth() / 2;
                float heightHalf = bmp.getHeight() / 2;
                MapMarker mk;
                // Types above 2 are centered on the point. Others sit above it with the bottom
                // center on the point. Example: a 40x60 bitmap gives (-20,-30,20,30) or
                // (-20,-60,20,0).
                if (type > 2) {
                    mk = new MapMarker(world, bmp, new RectF(-widthHalf,
                            -heightHalf, widthHalf, heightHalf));
                } else {
                    mk = new MapMarker(world, bmp, new RectF(-widthHalf,
                            -heightHalf * 2, widthHalf, 0));
                }

                markers.add(mk);
                String name = getByteBufferString(sd.name, "utf-8");
                if (!name.equalsIgnoreCase("null")) {
                    // Point names go to room labels, so they are shown only when zoomed in.
                    MapText mt = new MapText(name, world,
                            widthHalf, paint);
                    roomTexts.add(mt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fit scale is the map extent over the berth extent on each axis. The smaller one is
        // taken, then enlarged by 1.5. Example: map 1000 x 800 and berths 200 x 400 give 5 and 2,
        // so the scale is 2 * 1.5 = 3.
        // Without a berth extent on either axis, the whole map region is used instead.
        if (regionBerth[2] - regionBerth[0] <= 0 && regionBerth[3] - regionBerth[1] <= 0) {
            regionBerth = mainRgion.clone();
        }
        // If only one axis has zero berth extent, float division by zero gives Infinity on that
        // axis, and the minimum below takes the other axis.
        float scalex = (mainRgion[2] - mainRgion[0])
                / (regionBerth[2] - regionBerth[0]);
        float scaley = (mainRgion[3] - mainRgion[1])
                / (regionBerth[3] - regionBerth[1]);
        InitInfos iis = new InitInfos();
        iis.scale = scalex < scaley ? scalex : scaley;
        iis.scale *= 1.5;
        iis.centerWorld = new float[]{
                (regionBerth[0] + regionBerth[2]) / 2,
                (regionBerth[1] + regionBerth[3]) / 2
        };

        ArrayList<Object> objs = new ArrayList<>();

        ArrayList<MapPolygon> polygons = new ArrayList<>();

        // Walks the layer letters in ascending order. A byte counter stops safely because 'Z' is
        // well below the byte maximum.
        for (byte i1 = 'A'; i1 <= 'Z'; i1++) {
            if (groupPolygons.containsKey((Byte) i1)) {
                polygons.addAll(groupPolygons.get((Byte) i1));
            }
        }

        objs.add(carberths);
        objs.add(roadTexts);
        objs.add(markers);
        objs.add(iis);
        objs.add(polygons);
        objs.add(models);
        objs.add(roomTexts);
        objs.add(buildingTexts);
        return objs;
    }

    @Override
    public void onChangeDataKeys(String newDataKeys) {
        // Keys not yet in floorUnits are ignored. When isAllLoadMapData is false, only the first
        // floor is ever stored.
        if (floorUnits != null) {
            Object ar = floorUnits.get(newDataKeys);
            if (ar != null) {
                listener.onDataKeysChangeStart();
                currentDataKeys = newDataKeys;
                refleshData(ar);
                refreshMarkers();
                listener.onDataKeysChangeEnd(newDataKeys);
            }
        }
    }

    /**
     * ar must have the layout built by refreshMapUnitAsync. The previous floor's markers are
     * removed only when every one of them is still present. Each call installs a new scale
     * listener on lMap with the single threshold CHANGE_SCALE.
     */
    public void refleshData(Object ar) {

        if (markers.containsAll(currentMarkers)) {
            markers.removeAll(currentMarkers);
        }

        roadTexts = (ArrayList<MapText>) ((ArrayList<?>) ar).get(1);
        currentMarkers = (ArrayList<MapMarker>) ((ArrayList<?>) ar).get(2);
        polygons = (ArrayList<MapPolygon>) ((ArrayList<?>) ar).get(4);
        models = (ArrayList<MapModel>) ((ArrayList<?>) ar).get(5);
        roomTexts = (ArrayList<MapText>) ((ArrayList<?>) ar).get(6);
        buildTexts = (ArrayList<MapText>) ((ArrayList<?>) ar).get(7);

        lMap.setOnScaleListener(new MapController.OnScaleListener() {
            @Override
            public void onScale(MapController mc, float scale, boolean zoom) {
                // Listeners added through addScalaListener run first, before the display is
                // switched.
                for (MapController.OnScaleListener onScaleListener : onScaleListeners) {
                    onScaleListener.onScale(mc, scale, zoom);
                }
                // 地图放大和地图缩小时候的回调
                if (zoom) {

                    if (callBackInterface != null) {
                        callBackInterface.enlarge("" + scale);
                    }
                    textList.clear();

                    lMap.refreshMapModelsAsync(null);
                    textList.addAll(roomTexts);
                    isShowMarker = true;

                } else {
                    if (callBackInterface != null) {
                        callBackInterface.narrow("" + scale);
                    }
                    textList.clear();
                    lMap.refreshMapModelsAsync(models);
                    textList.addAll(buildTexts);
                    isShowMarker = false;
                }
                textList.addAll(roadTexts);

                lMap.refreshMapPolygonsAsync(polygons);
                lMap.refreshMapTextsAsync(textList);
                refreshMarkers();
            }
        }, new float[]{CHANGE_SCALE});

        // Applies the same choice right away for the current scale, so the display matches without
        // waiting for a scale event. A scale of exactly 50 counts as zoomed out.
        if (lMap.getMapScale() > CHANGE_SCALE) {

            textList.clear();
            lMap.refreshMapModelsAsync(null);
            isShowMarker = true;
            textList.addAll(roomTexts);

        } else {

            textList.clear();
            lMap.refreshMapModelsAsync(models);
            textList.addAll(buildTexts);
            isShowMarker = false;
        }
        textList.addAll(roadTexts);

        lMap.refreshMapPolygonsAsync(polygons);
        lMap.refreshMapTextsAsync(textList);
    }

    @Override
    public void asyncStringMessage(String msg) {
        lMap.setProgressMessageAsync(msg);
    }

    public HashMap<String, Object> getFloorUnits() {
        return floorUnits;
    }

    @Override
    public void asyncProgress(float progress) {
        lMap.setProgressAsync(progress);
    }

    @Override
    public void onRecvEnd(ArrayList<String> dataKeyss, int info_error) {
        // Bit 4 of info_error shows a network-error toast. Bits 32 and 8 together show a no-data
        // toast. The progress display is hidden in every case.
        if ((info_error & 4) != 0) {
            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
        }
        if (((info_error & 32) != 0) && ((info_error & 8) != 0)) {
            Toast.makeText(context,
                    "未读取到数据",
                    Toast.LENGTH_SHORT).show();
        }
        lMap.showProgressAsync(false);
    }

    /**
     * Map scale that switches between the zoomed-out model view and the zoomed-in room and marker
     * view.
     */
    public final int CHANGE_SCALE = 50;
    /**
     * 构造器
     *
     * @param listener          加载地图监听
     * @param floorMapView      地图控件
     * @param modelClickListener
     * @param carbertchClickListener
     * @param isAllLoadMapData
     */
    public LoadMapDataUtil(LoadMapDataListener listener,
                           final FloorMapView2 floorMapView,
                           MapPolygon.OnClickListener modelClickListener,
                           MapPolygon.OnClickListener carbertchClickListener, boolean isAllLoadMapData) {
        // Registers this object with the view before anything loads. The installed fetcher
        // requests data from rootURL plus "appMap_getMapData?", adds the skey parameter, and
        // caches under mapFilePath.
        super();
        lMap = floorMapView.getLMap();//运算类
        this.context = floorMapView.getContext();
        floorMapView.setOnRecvDataListener(this);
        floorMapView.setOnChangeDataKeysListener(this);
        this.modelClickListener = modelClickListener;
        this.carbertchClickListener = carbertchClickListener;
        this.isAllLoadMapData = isAllLoadMapData;
        this.floorMapView = floorMapView;
        this.listener = listener;

        floorMapView.setCallGetDataListener(new FloorMapViewCallGetData2() {
            @Override
            public void callGetData(MapDataUtil20.OnRecvDataLitener recvListener,
                                    ArrayList<String> dataKeys) {
                MapDataUtil20.asyncGetMapData(
                        recvListener,
                        MapDataUtil20.getFilePath(context, mapFilePath),
                        URLUtil.rootURL + "appMap_getMapData?", "xiaoyuan", dataKeys,
                        "&" + URLUtil.getSkeyParam());
            }
        });

    }

    /**
     * Same as the other constructor but without a model click listener. modelClickListener stays
     * null and is passed as it is to model footprints.
     */
    public LoadMapDataUtil(LoadMapDataListener listener,
                           final FloorMapView2 floorMapView,
                           MapPolygon.OnClickListener carbertchClickListener,
                           boolean isAllLoadMapData) {
        super();
        lMap = floorMapView.getLMap();
        this.context = floorMapView.getContext();
        floorMapView.setOnRecvDataListener(this);
        floorMapView.setOnChangeDataKeysListener(this);
        this.carbertchClickListener = carbertchClickListener;
        this.isAllLoadMapData = isAllLoadMapData;
        this.floorMapView = floorMapView;
        this.listener = listener;

        floorMapView.setCallGetDataListener(new FloorMapViewCallGetData2() {
            @Override
            public void callGetData(MapDataUtil20.OnRecvDataLitener recvListener,
                                    ArrayList<String> dataKeys) {
                MapDataUtil20.asyncGetMapData(
                        recvListener,
                        MapDataUtil20.getFilePath(context, mapFilePath),
                        URLUtil.rootURL + "appMap_getMapData?", "xiaoyuan", dataKeys,
                        "&" + URLUtil.getSkeyParam());
            }
        });

    }

    /**
     * Extra scale listeners, called from the listener that refleshData installs.
     */
    private List<MapController.OnScaleListener> onScaleListeners = new ArrayList<>();

    /**
     * The lists below hold the displayed floor's groups; refleshData replaces them. textList is a
     * scratch list that is rebuilt on every scale switch.
     */
    ArrayList<MapText> roadTexts = new ArrayList<>();
    public ArrayList<MapMarker> markers = new ArrayList<>();
    private ArrayList<MapMarker> bubbleMakers = new ArrayList<>();
    ArrayList<MapPolygon> polygons = new ArrayList<>();
    ArrayList<MapModel> models = new ArrayList<>();
    ArrayList<MapText> textList = new ArrayList<>();
    ArrayList<MapText> roomTexts = new ArrayList<>();
    ArrayList<MapText> buildTexts = new ArrayList<>();
    private Object searchResourse;
    private MapView.LMap lMap;
    /**
     * When false, asyncRecvData processes only the first floor and skips the rest.
     */
    private boolean isAllLoadMapData = true;
    public MapPolygon.OnClickListener modelClickListener;
    public MapPolygon.OnClickListener carbertchClickListener;
    private String currentDataKeys;

    @Override
    public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> info,
                                ArrayList<MapData> data) {
        // info and data are parallel lists matched by index. The first floor is displayed and
        // reported with its InitInfos as soon as it is built. floorUnits is assigned only after
        // the loop, so onChangeDataKeys ignores keys until then. The returned list wraps the
        // key-to-groups map.
        allDataInfo = info;
        HashMap<String, Object> objs = new HashMap<>();
        HashMap<MapDataUtil20.DataInfo, ArrayList<MapText>> hashItems = new HashMap<>();
        for (int i = 0; i < info.size(); i++) {
            Object obj = refreshMapUnitAsync(data.get(i), info.get(i));
            ArrayList<MapText> hashItem = (ArrayList<MapText>) ((ArrayList<?>) obj)
                    .get(1);
            hashItems.put(info.get(i), hashItem);
            objs.put(info.get(i).dataKeys, obj);
            if (i == 0) {
                refreshFristMap(objs.get(info.get(i).dataKeys));
                InitInfos ii = (InitInfos) (((ArrayList<?>) obj).get(3));
                listener.onLoadMapFristEnd(ii);
            }
            if (!isAllLoadMapData) {
                break;
            }
        }
        lMap.showProgressAsync(false);
        ArrayList<Object> ret = new ArrayList<>();
        ret.add(objs);
        floorUnits=objs;
        return ret;
    }

    @Override
    public void onRecvList(ArrayList<MapDataUtil20.DataInfo> rootInfo,
                           ArrayList<ArrayList<MapDataUtil20.DataInfo>> infos) {

        // Writes the first root entry's name into the park given to showMap, so showMap must have
        // set currentPark first.
        listener.onLoadMapStart();
        currentPark.name = rootInfo.get(0).name;
    }

    @Override
    public void onRecvData(ArrayList<MapDataUtil20.DataInfo> infos, Object resourse) {
        // Looks up the first floor's groups, then reports that loading has ended.
        ArrayList<?> objs = (ArrayList<?>) floorUnits
                .get(infos.get(0).dataKeys);
        listener.onLoadMapEnd();
    }

    /**
     * Copies the whole capacity from position 0, then puts the position back at 0 so absolute
     * reads elsewhere are not affected. With a null or empty buffer, or an unsupported charset,
     * str stays null, and "" + null gives the text "null".
     */
    private String getByteBufferString(ByteBuffer bb, String charset) {
        String str = null;
        if (bb != null && bb.capacity() > 0) {
            byte[] b = new byte[bb.capacity()];
            ((Buffer) bb).position(0);
            bb.get(b);
            ((Buffer) bb).position(0);
            try {
                str = new String(b, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "" + str;
    }

    /**
     * Looks in the memory cache first, then the local file, then downloads over HTTP into that
     * file with 6 s connect and 8 s read timeouts. Bitmaps are scaled by density: 20x20 at density
     * 2 becomes 40x40. A local file that fails to decode is deleted, so the next call downloads it
     * again. A failed download deletes the partial file and returns the placeholder.
     */
    private Bitmap getBitmap(String urlstr) {
        if (unkonwBitmap == null) {
            unkonwBitmap = ImageUtil.createRectTextBitmap("?", (Color.BLUE),
                    (0xAAFF8888), 40 * lMap.getDensity(),
                    20 * lMap.getDensity());
        }
        Bitmap bmp = unkonwBitmap;
        if (markerImages.containsKey(urlstr)) {
            bmp = markerImages.get(urlstr);
        } else {
            File imgFile = new File(StringUtil.getImageURLLocalFile(context, urlstr));
            if (imgFile.exists()) {
                try {
                    bmp = BitmapFactory.decodeFile(imgFile.toString());
                    if (bmp != null) {
                        bmp = ImageUtil.resizeBitmap(bmp,
                                bmp.getWidth() * lMap.getDensity(), bmp.getHeight()
                                        * lMap.getDensity());
                        markerImages.put(urlstr, bmp);
                    } else {
                        bmp = unkonwBitmap;
                        imgFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    conn = (HttpURLConnection) (new URL(
                            urlstr).openConnection());
                    conn.setConnectTimeout(6000);
                    conn.setReadTimeout(8000);

                    is = conn.getInputStream();
                    os = new FileOutputStream(imgFile);

                    byte[] b = new byte[1024];
                    int len;
                    while ((len = is.read(b)) > 0) {
                        os.write(b, 0, len);
                    }

                    is.close();
                    os.close();
                    bmp = BitmapFactory.decodeFile(imgFile.toString());
                    if (bmp != null) {
                        bmp = ImageUtil.resizeBitmap(bmp,
                                bmp.getWidth() * lMap.getDensity(),
                                bmp.getHeight() * lMap.getDensity());
                        markerImages.put(urlstr, bmp);
                    } else {
                        // A downloaded file that cannot be decoded is kept on disk, and this call
                        // returns the placeholder.
                        bmp = unkonwBitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    closeQuietly(os);
                    imgFile.delete();
                } finally {
                    closeQuietly(is);
                    closeQuietly(os);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }
        return bmp;
    }

    /**
     * Closes c and only prints an IOException, so cleanup never throws. A null argument is
     * ignored.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null list, such as a missing floor, is ignored.
     */
    public void refreshFristMap(Object obj) {
        if (obj != null) {
            refleshData(obj);
            refreshMarkers();
        }
    }

    /**
     * Listeners added here run on every threshold crossing that the listener installed by
     * refleshData reports.
     */
    public void addScalaListener(MapController.OnScaleListener onScaleListener) {
        onScaleListeners.add(onScaleListener);
    }
}
