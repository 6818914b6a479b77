/*
 * Loads a multi-floor map, turns each floor's raw records into drawable polygons, models, labels
 * and markers, and switches what is drawn as the user changes floor or zoom. The constructors
 * register this object with FloorMapView2 as its data receiver and floor-change listener, and
 * install a fetch callback that calls MapDataUtil20. asyncRecvData converts every floor with
 * refreshMapUnitAsync, keeps the results in floorUnits keyed by dataKeys, and shows the first
 * floor. onChangeDataKeys and refleshData then swap the shared per-floor lists, and a scale
 * listener at CHANGE_SCALE toggles between building-level and room-level detail. Marker images
 * come from a static memory cache, then a local file, then an HTTP download.
 */
package com.zalmevex.school.map.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.Toast;

import com.github.lorsavan.utils.MapUtils;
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
import com.zalmevex.mixlocation.MixLocation;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoadMapDataUtil implements MapDataUtil20.OnRecvDataLitener, FloorMapView2.OnChangeDataKeysListener {
    private FloorMapView2 floorMapView;
    private Context context;
    private MapView.LMap lMap;

    /**
     * Markers of the floor now shown; refleshData replaces this list, and refreshMarkers merges it
     * into or removes it from markers.
     */
    private ArrayList<MapMarker> currentMarkers = new ArrayList<>();

    /**
     * Set only in asyncRecvData, so the two floor lookups below need data to have arrived first.
     */
    private ArrayList<MapDataUtil20.DataInfo> allDataInfo;

    private Object searchResourse;


    /**
     * currentRootDataKeys is the last root key given to showMap and is compared case-insensitively
     * to skip a reload; currentDataKeys is the floor key last applied by onChangeDataKeys.
     */
    private String currentRootDataKeys, currentDataKeys;
    /**
     * True while the map scale is above CHANGE_SCALE; refreshMarkers reads it to decide whether
     * markers are shown.
     */
    public boolean isShowMarker = false;

    public ArrayList<MapDataUtil20.DataInfo> getDataInfoList() {
        return allDataInfo;
    }

    /**
     * Compares the first six characters of s with the third comma-separated field of each entry's
     * dataKeys. For example, s "1234567" matches an entry whose dataKeys is "a,b,123456".
     */
    public MapDataUtil20.DataInfo stringToFloorInfo(String s) {
        try {
            // Strictly greater than six, so a string of six characters or fewer skips the search
            // and gets the first entry.
            if (s.length() > 6) {
                for (int i = 0; i < allDataInfo.size(); i++) {
                    String code = s.substring(0, 6);
                    // An entry with fewer than three fields throws here; the catch below ends the
                    // whole search, so later entries are never checked.
                    String floor = allDataInfo.get(i).dataKeys.split(",")[2];
                    if (code.equals(floor))
                        return allDataInfo.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback for no match or an exception; it sits outside the try, so an empty list throws
        // here.
        return allDataInfo.get(0);

    }

    //根据DataKeys获取对应的楼层信息
    public MapDataUtil20.DataInfo getFloorInfo(String dataKeys) {

        // Exact, case-sensitive match on the whole key; a null dataKeys throws inside the try and
        // falls to the first entry.
        try {
            for (int i = 0; i < allDataInfo.size(); i++) {
                if (dataKeys.equals(allDataInfo.get(i).dataKeys))
                    return allDataInfo.get(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allDataInfo.get(0);
    }


    /**
     * Placeholder bitmap, created once on first use and shared by all instances; getBitmap returns
     * it whenever an image cannot be obtained.
     */
    private static Bitmap unkonwBitmap;

    /**
     * Static cache from full image URL to resized bitmap, shared across instances. Nothing in this
     * class ever removes an entry. Failed loads are not stored, so they are retried on the next
     * call.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<String, Bitmap> markerImages = new HashMap<>();

    /**
     * Set by showMap when the root changes; onRecvList writes the map name into it, so showMap
     * must run before the list arrives.
     */
    private CarParkDataList.SinglePark currentPark;
    private LoadMapDataListener listener;
    /**
     * Folder name passed to MapDataUtil20.getFilePath to choose where map data is stored on the
     * device.
     */
    public static String mapFilePath = "bobomap";

    /**
     * When false, asyncRecvData converts only the first floor and stops.
     */
    private boolean isAllLoadMapData = true;

    /**
     * @param listener
     * @param floorMapView
     * @param modelClickListener
     * @param carbertchClickListener
     * @param isAllLoadMapData       true加载所有楼层数据
     */
    public LoadMapDataUtil(LoadMapDataListener listener, FloorMapView2 floorMapView, final MapPolygon.OnClickListener modelClickListener, final MapPolygon.OnClickListener carbertchClickListener, boolean isAllLoadMapData) {
        lMap = floorMapView.getLMap();
        context = floorMapView.getContext();
        floorMapView.setOnRecvDataListener(LoadMapDataUtil.this);
        floorMapView.setOnChangeDataKeysListener(LoadMapDataUtil.this);
        LoadMapDataUtil.this.modelClickListener = modelClickListener;
        LoadMapDataUtil.this.carbertchClickListener = carbertchClickListener;
        LoadMapDataUtil.this.isAllLoadMapData = isAllLoadMapData;
        LoadMapDataUtil.this.floorMapView = floorMapView;
        LoadMapDataUtil.this.listener = listener;

        // Every fetch the view asks for goes to the fixed appMap_getMapData endpoint under
        // URLUtil.rootURL, with the "xiaoyuan" argument and the skey parameter appended. The
        // results are cached under mapFilePath.
        floorMapView.setCallGetDataListener(new FloorMapViewCallGetData2() {
            @Override
            public void callGetData(MapDataUtil20.OnRecvDataLitener onRecvDataLitener, ArrayList<String> dataKeys) {
                MapDataUtil20.asyncGetMapData(onRecvDataLitener, MapDataUtil20.getFilePath(context, mapFilePath), URLUtil.rootURL + "appMap_getMapData?", "xiaoyuan", dataKeys, "&" + URLUtil.getSkeyParam());
            }
        });
    }


    /**
     * Same wiring as the constructor above, but modelClickListener stays null, so the model
     * footprint polygons get a null click listener.
     */
    public LoadMapDataUtil(LoadMapDataListener listener, FloorMapView2 floorMapView, final MapPolygon.OnClickListener carbertchClickListener, boolean isAllLoadMapData) {
        lMap = floorMapView.getLMap();
        context = floorMapView.getContext();
        floorMapView.setOnRecvDataListener(LoadMapDataUtil.this);
        floorMapView.setOnChangeDataKeysListener(LoadMapDataUtil.this);
        LoadMapDataUtil.this.carbertchClickListener = carbertchClickListener;
        LoadMapDataUtil.this.isAllLoadMapData = isAllLoadMapData;
        LoadMapDataUtil.this.floorMapView = floorMapView;
        LoadMapDataUtil.this.listener = listener;

        floorMapView.setCallGetDataListener(new FloorMapViewCallGetData2() {
            @Override
            public void callGetData(MapDataUtil20.OnRecvDataLitener onRecvDataLitener, ArrayList<String> dataKeys) {
                MapDataUtil20.asyncGetMapData(onRecvDataLitener, MapDataUtil20.getFilePath(context, mapFilePath), URLUtil.rootURL + "appMap_getMapData?", "xiaoyuan", dataKeys, "&" + URLUtil.getSkeyParam());
            }
        });
    }

    public Object getSearchResourse() {
        return searchResourse;
    }

    public ArrayList<MapMarker> getbubbleMakers() {
        return bubbleMakers;
    }


    private CallBackInterface callBackInterface;

    /**
     * Optional. The scale listener checks for null before calling enlarge or narrow.
     */
    public void setCallBack(CallBackInterface callBack) {
        callBackInterface = callBack;
    }

    public ArrayList<MapMarker> getMarkers() {
        return markers;
    }

    /**
     * Resets markers to the current floor's markers only, dropping anything else added to it, such
     * as bubble or location markers.
     */
    public void clearMakers() {
        markers.clear();
        markers.addAll(currentMarkers);
    }

    /**
     * With the same root key, nothing is reloaded: the listener is told loading ended, and the
     * floor is switched if a key was given. A new root is recorded and handed to the view, whose
     * data later arrives in asyncRecvData. A null rootDataKeys throws here.
     */
    public void showMap(CarParkDataList.SinglePark park, String rootDataKeys, String currentDataKeys) {
        if (rootDataKeys.equalsIgnoreCase(currentRootDataKeys)) {
            listener.onLoadMapEnd();
            if (currentDataKeys != null)
                onChangeDataKeys(currentDataKeys);
        } else {
            currentRootDataKeys = rootDataKeys;
            currentPark = park;
            floorMapView.showMap(rootDataKeys, currentDataKeys);
        }
    }

    /**
     * Forwards loader progress text to the map, which applies it asynchronously.
     */
    @Override
    public void asyncStringMessage(String s) {
        lMap.setProgressMessageAsync(s);
    }

    public HashMap<String, Object> getFloorUnits() {
        return floorUnits;
    }

    @Override
    public void asyncProgress(float cur) {
        lMap.setProgressAsync(cur);
    }

    @Override
    public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> dataInfo, ArrayList<MapData> datas) {

        allDataInfo = dataInfo;
        HashMap<String, Object> ret = new HashMap<>();
        HashMap<MapDataUtil20.DataInfo, ArrayList<MapText>> builds = new HashMap<>();
        for (int i = 0; i < dataInfo.size(); i++) {
            Object obj = refreshMapUnitAsync(datas.get(i), dataInfo.get(i));

            // Element 1 of the per-floor list is the road labels, following the layout built at
            // the end of refreshMapUnitAsync.
            ArrayList<MapText> roadTexts = (ArrayList<MapText>) (((ArrayList<Object>) obj)).get(1);
            builds.put(dataInfo.get(i),roadTexts);


            ret.put(dataInfo.get(i).dataKeys, obj);
            if (i == 0)
            {
                // The first floor is drawn before the remaining floors are converted, so the user
                // sees a map while the rest load.
                refreshFristMap(ret.get(dataInfo.get(i).dataKeys));
                InitInfo ii = (InitInfo) (((ArrayList<Object>) obj)).get(3);
                listener.onLoadMapFirstEnd(ii);
                if (!isAllLoadMapData)
                    break;
            }
        }

        // The result is wrapped in a one-element list as the return value for MapDataUtil20, and
        // the same map is kept in floorUnits.
        lMap.showProgressAsync(false);
        ArrayList<Object> ret_ = new ArrayList<>();
        ret_.add(ret);
        floorUnits = ret;
        return ret_;
    }

    @Override
    public void onRecvList(ArrayList<MapDataUtil20.DataInfo> dataInfo, ArrayList<ArrayList<MapDataUtil20.DataInfo>> infos) {
        listener.onLoadMapStart();
        currentPark.name = dataInfo.get(0).name;
    }

    @Override
    public void onRecvData(ArrayList<MapDataUtil20.DataInfo> dataInfo, Object obj) {
        ArrayList<Object> o = (ArrayList<Object>) floorUnits.get(dataInfo.get(0).dataKeys);
        listener.onLoadMapEnd();
    }

    @Override
    public void onRecvEnd(ArrayList<String> dataKeys, int info) {
        if ((info & 0x20) != 0)
        {
            if ((info & 0x08) != 0)
                Toast.makeText(context, "未读取到数据", Toast.LENGTH_SHORT).show();
        }
        lMap.showProgressAsync(false);
    }

    public MapPolygon.OnClickListener modelClickListener;
    public MapPolygon.OnClickListener carbertchClickListener;
    /**
     * The list actually handed to the map for drawing. It is public, and getGPS appends to it.
     */
    public ArrayList<MapMarker> markers = new ArrayList<>();
    private ArrayList<MapMarker> bubbleMakers = new ArrayList<>();
    /**
     * dataKeys mapped to the eight-element list built by refreshMapUnitAsync for that floor.
     */
    public HashMap<String, Object> floorUnits;

    /**
     * Lists of the floor currently shown, replaced by refleshData and read by its scale listener.
     * textList is rebuilt on each change from the room or building labels plus the road labels.
     */
    ArrayList<MapPolygon> polygons = new ArrayList<>();
    ArrayList<MapModel> models = new ArrayList<>();
    ArrayList<MapText> textList = new ArrayList<>();
    ArrayList<MapText> roomTexts = new ArrayList<>();
    ArrayList<MapText> buildTexts = new ArrayList<>();
    ArrayList<MapText> roadTexts = new ArrayList<>();

    @SuppressLint("UseSparseArrays")
    private Object refreshMapUnitAsync(MapData mapData, MapDataUtil20.DataInfo dataInfo) {


        MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
        mis.mapRegion = mapData.mapRegion;
        mis.mapMoveBound = mapData.mapBound;
        // Zoom levels are limited to the range 1 to 8.
        mis.levelRegion = new int[]{1, 8};

        lMap.setSkewRegion(new float[]{-90, 0});
        // The span from bound[0] to bound[2], divided by the 512-pixel base texture created below.
        // For example, a span of 2048 gives a maxResolution of 4.
        mis.maxResolution = (mapData.mapBound[2] - mapData.mapBound[0]) / 512;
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
        paint.setColor(0xff5566ee);
        roadPaint.setColor(0xffff77ff);
        paint.setTextSize(12 * lMap.getDensity());
        roadPaint.setTextSize(15 * lMap.getDensity());

        int curCount = 0;
        // Progress is a percentage of all records. With 40 records, the 10th reports 25. With no
        // records the loops never run, so there is no division by zero.
        int totalCount = mapData.lineDatas.size() + mapData.polygonDatas.size() + mapData.modelDatas.size() + mapData.pointDatas.size();
        // Starts as an inverted box (min huge, max tiny), so the first berth centre replaces both
        // the minimum and the maximum.
        float[] regionBerth = new float[]{9999999f, 9999999f, -9999999f, -9999999f};
        float[] mainRgion = new float[4];
        lMap.getMapCalculator().transformMapToWorld2f(mapData.mapBound, mainRgion);
        // Polygons grouped by a one-byte tag. They are emitted later in 'A' to 'Z' order, so the
        // tag sets draw order, and tags outside that range are never drawn.
        HashMap<Byte, ArrayList<MapPolygon>> groupPolygons = new HashMap<>();
        for (int i = 0; i < mapData.modelDatas.size(); i++) {
            curCount++;
            listener.onProgress((int) ((float) curCount / totalCount * 100));
            MapData.SingleData temp = mapData.modelDatas.get(i);
            // The colour buffer is read in native byte order: ints at offsets 0 and 4 give the two
            // colours, and car berths also read offsets 8 and 12 for their click colours.
            temp.color.order(ByteOrder.nativeOrder());
            int strokeColor = temp.color.getInt(0);

            // Heights of 1 or less are raised to 1; for example, 0.5 becomes 1.
            MapModel mm = new MapModel(temp.pointData, map, strokeColor, temp.color.getInt(4), temp.height > 1 ? temp.height : 1);
            String name = getByteBufferString(temp.name, "utf-8");
            // getByteBufferString turns a missing name into the text "null", so this test skips
            // unnamed records, and also a record literally named "null".
            if (!name.equalsIgnoreCase("null")) {
                MapText modelText = new MapText(name, mm.centerWorld, paint);
                buildingTexts.add(modelText);
            }
            // A valid model also gets a clickable footprint polygon carrying its name and id,
            // placed in group 'B'.
            if (mm.isModelValid()) {
                models.add(mm);

                MapPolygon mp = new MapPolygon(temp.pointData, map, temp.color.getInt(0), temp.color.getInt(4));
                mp.obj = new CarBerthData(name, temp.id);
                mp.setOnClickListener(modelClickListener, temp.color.getInt(0), temp.color.getInt(4));
                if (mp.isPolygonValid()) {
                    Byte b = 'B';
                    if (!groupPolygons.containsKey(b))
                        groupPolygons.put(b, new ArrayList<MapPolygon>());
                    groupPolygons.get(b).add(mp);
                }
            }
        }
        for (int i = 0; i < mapData.polygonDatas.size(); i++) {
            curCount++;
            listener.onProgress((int) ((float) curCount / totalCount * 100));
            MapData.SingleData temp = mapData.polygonDatas.get(i);
            temp.color.order(ByteOrder.nativeOrder());
            MapPolygon mp = new MapPolygon(temp.pointData, map, temp.color.getInt(0), temp.color.getInt(4));

            MapText mapText = null;
            String name = getByteBufferString(temp.name, "utf-8");
            if (!name.equalsIgnoreCase("null")) {
                mapText = new MapText(name, mp.centerWorld, paint);
            }
            // Invalid polygons, or those with no tag byte, are not drawn, and their label is
            // dropped too.
            if (mp.isPolygonValid() && temp.other.capacity() > 0) {
                Byte b = (Byte) temp.other.get(0);
                if (!groupPolygons.containsKey(b))
                    groupPolygons.put(b, new ArrayList<MapPolygon>());
                groupPolygons.get(b).add(mp);

                // A second tag byte of 'c' on a named polygon marks a car berth. Its centre grows
                // the berth box, it becomes clickable with the berth listener, and its label goes
                // to roomTexts.
                if (temp.other.capacity() > 1 && temp.other.get(1) == 'c' && mapText != null) {
                    regionBerth[0] = mp.centerWorld[0] < regionBerth[0] ? mp.centerWorld[0] : regionBerth[0];
                    regionBerth[1] = mp.centerWorld[1] < regionBerth[1] ? mp.centerWorld[1] : regionBerth[1];

                    regionBerth[2] = mp.centerWorld[0] > regionBerth[2] ? mp.centerWorld[0] : regionBerth[2];
                    regionBerth[3] = mp.centerWorld[1] > regionBerth[3] ? mp.centerWorld[1] : regionBerth[3];

                    carberths.add(mp);
                    mp.obj = new CarBerthData(name, temp.id);
                    mapText.obj = mp.obj;
                    roomTexts.add(mapText);
                    mp.setOnClickListener(carbertchClickListener, temp.color.getInt(8), temp.color.getInt(12));
                } else if (temp.other.capacity() > 0 && mapText != null) {

                    //地图上面文字
                    roomTexts.add(mapText);
                }
            }
        }
        for (int i = 0; i < mapData.lineDatas.size(); i++) {
            curCount++;
            listener.onProgress((int) ((float) curCount / totalCount * 100));

            MapData.SingleData temp = mapData.lineDatas.get(i);
            temp.color.order(ByteOrder.nativeOrder());
            // Lines become stroked polygons of the record's width with no fill colour.
            MapPolygon mp = new MapPolygon(temp.pointData, map, temp.color.getInt(0), 0, temp.width);
            String name = getByteBufferString(temp.name, "utf-8");
            // Road labels are built even when the line itself turns out invalid.
            if (!name.equalsIgnoreCase("null")) {
                MapText roadText = new MapText(name, mp.centerWorld, roadPaint);
                roadTexts.add(roadText);
            }
            if (mp.isPolygonValid() && temp.other.capacity() > 0) {
                Byte b = (Byte) temp.other.get(0);
                if (!groupPolygons.containsKey(b))
                    groupPolygons.put(b, new ArrayList<MapPolygon>());
                groupPolygons.get(b).add(mp);
            }
        }
        //marker注册
        for (int i = 0; i < mapData.pointDatas.size(); i++) {
            curCount++;
            try {
                listener.onProgress((int) ((float) curCount / totalCount * 100));
                MapData.SingleData temp = mapData.pointDatas.get(i);
                temp.other.order(ByteOrder.nativeOrder());
                int type = temp.other.getInt();
                int imgUrlLen = temp.other.getInt();
                byte[] buff = new byte[imgUrlLen];
                temp.other.get(buff);
                String imgUrl = null;
                try {
                    imgUrl = URLUtil.rootURL + new String(buff, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // May read a local file or download over HTTP before the marker can be built.
                Bitmap bmp = getBitmap(imgUrl);
                float[] world = new float[2];
                double[] mp = new double[2];
                temp.pointData.order(ByteOrder.nativeOrder());
                mp[0] = temp.pointData.getDouble(0);
                mp[1] = temp.pointData.getDouble(8);
                map.transformMapToWorld2f(mp, world);
                MapMarker mk;
                // Integer division happens before conversion, so a width of 41 gives 20. For a
                // 40x60 image, type above 2 centres it on the point with (-20,-30,20,30);
                // otherwise (-20,-60,20,0) puts the image above the point.
                float bmpW = bmp.getWidth() / 2;
                float bmpH = bmp.getHeight() / 2;
                if (type > 2)
                    mk = new MapMarker(world, bmp, new RectF(-bmpW, -bmpH, bmpW, bmpH));
                else
                    mk = new MapMarker(world, bmp, new RectF(-bmpW, -2 * bmpH, bmpW, 0));

                // The marker is kept even when unnamed; the continue below skips only its label.
                markers.add(mk);
                String name = getByteBufferString(temp.name, "utf-8");
                if (name.equalsIgnoreCase("null"))
                    continue;
                MapText mt = new MapText(name, world, bmpW, paint);
                roomTexts.add(mt);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no berths the box stays inverted, and a single berth gives a zero-size box; both
        // fall back to the whole bound, which makes the scale 1 × 1.5.
        if (regionBerth[2] <= regionBerth[0] && regionBerth[3] <= regionBerth[1])
            regionBerth = mainRgion;
        // The fit factor along each axis. For example, a bound 1000 wide with berths spanning 250
        // gives 4; the smaller axis factor is kept and multiplied by 1.5.
        float scalex = (mainRgion[2] - mainRgion[0]) / (regionBerth[2] - regionBerth[0]);
        float scaley = (mainRgion[3] - mainRgion[1]) / (regionBerth[3] - regionBerth[1]);
        InitInfo iis = new InitInfo();
        iis.scale = scalex < scaley ? scalex : scaley;
        iis.scale *= 1.5;
        iis.centerWorld = new float[]{(regionBerth[0] + regionBerth[2]) / 2, (regionBerth[1] + regionBerth[3]) / 2};
        ArrayList<Object> objs = new ArrayList<>();

        ArrayList<MapPolygon> polygons = new ArrayList<>();
        for (byte b = 'A'; b <= 'Z'; b++) {
            if (!groupPolygons.containsKey(b))
                continue;
            polygons.addAll(groupPolygons.get(b));
        }

        // Fixed layout read by index elsewhere: 0 berths, 1 road labels, 2 markers, 3 InitInfo, 4
        // polygons, 5 models, 6 room labels, 7 building labels.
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

    /**
     * When shown, the bubble and current markers are appended to markers; otherwise removeAll
     * drops every occurrence of them. The result is then pushed to the map.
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
     * Inner, non-static class, so instances belong to a LoadMapDataUtil. It holds the initial zoom
     * and centre computed for a floor.
     */
    public class InitInfo {
        public float scale;
        public float[] centerWorld;
    }

    /**
     * Copies the whole capacity from position 0 and resets the position to 0 afterwards, leaving
     * the buffer as found. A null or empty buffer, or an unknown charset, yields the text "null".
     */
    private String getByteBufferString(ByteBuffer bb, String charset) {
        String ret = null;
        if (bb != null && bb.capacity() > 0) {
            byte[] buff = new byte[bb.capacity()];
            bb.position(0);
            bb.get(buff);
            bb.position(0);
            try {
                ret = new String(buff, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "" + ret;
    }
    /**
     * Scale threshold at which the scale listener fires and detail switches between buildings and
     * rooms.
     */
    public final int CHANGE_SCALE = 50;

    /**
     * Listeners added here are called first on every scale event raised by the listener that
     * refleshData installs.
     */
    public void addScalaListener(MapController.OnScaleListener onScaleListener) {
        onScaleListeners.add(onScaleListener);
    }

    private List<MapController.OnScaleListener> onScaleListeners = new ArrayList<>();

    /**
     * The memory cache is checked first. On a miss, an existing local file is decoded, and a file
     * that cannot be decoded is deleted so a later call downloads it again. Otherwise the URL is
     * downloaded to that file and then decoded. Decoded images are scaled by screen density and
     * cached. Any failure leaves the placeholder.
     */
    private Bitmap getBitmap(String url) {
        if (unkonwBitmap == null)
            unkonwBitmap = ImageUtil.createRectTextBitmap("?", 0xff0000ff, 0xaaff8888, 40 * lMap.getDensity(), 20 * lMap.getDensity());
        Bitmap ret = unkonwBitmap;
        if (markerImages.containsKey(url))
            ret = markerImages.get(url);
        else {
            File lFile = new File(StringUtil.getImageURLLocalFile(context, url));
            if (lFile.exists()) {
                try {
                    ret = BitmapFactory.decodeFile(lFile.toString());
                    if (ret != null) {
                        ret = ImageUtil.resizeBitmap(ret, ret.getWidth() * lMap.getDensity(),
                                ret.getHeight() * lMap.getDensity());
                        markerImages.put(url, ret);
                    } else {
                        ret = unkonwBitmap;
                        lFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    URL imgURL = new URL(url);
                    conn = (HttpURLConnection) imgURL.openConnection();
                    // Connect timeout is 6 seconds and read timeout 8 seconds, so a dead server
                    // blocks this call for at most about that long per phase.
                    conn.setConnectTimeout(6 * 1000);
                    conn.setReadTimeout(8 * 1000);
                    is = conn.getInputStream();
                    os = new FileOutputStream(lFile);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                    // Streams are closed before decoding so the file is complete on disk. The
                    // finally block closes them again, which covers the exception path.
                    is.close();
                    os.close();
                    ret = BitmapFactory.decodeFile(lFile.toString());
                    if (ret != null) {
                        ret = ImageUtil.resizeBitmap(ret, ret.getWidth() * lMap.getDensity(),
                                ret.getHeight() * lMap.getDensity());
                        markerImages.put(url, ret);
                    } else
                        ret = unkonwBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(is);
                    closeQuietly(os);
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }
        return ret;
    }

    /**
     * Null is ignored, and a close failure is only printed, so it cannot mask an exception in
     * progress.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the current floor's markers out of markers only when all of them are present, then
     * loads the new floor's lists. It installs a scale listener that fires at CHANGE_SCALE and
     * applies the detail level for the current scale right away. For example, a scale of 60 shows
     * room labels and markers and hides models.
     */
    public void refleshData(Object obj_) {
        if (markers.containsAll(currentMarkers))
            markers.removeAll(currentMarkers);
        roadTexts = (ArrayList<MapText>) ((ArrayList<Object>) obj_).get(1);
        currentMarkers = (ArrayList<MapMarker>) ((ArrayList<Object>) obj_).get(2);
        polygons = (ArrayList<MapPolygon>) ((ArrayList<Object>) obj_).get(4);
        models = (ArrayList<MapModel>) ((ArrayList<Object>) obj_).get(5);

        roomTexts = (ArrayList<MapText>) ((ArrayList<Object>) obj_).get(6);
        buildTexts = (ArrayList<MapText>) ((ArrayList<Object>) obj_).get(7);
        lMap.setOnScaleListener(new MapController.OnScaleListener() {
            @Override
            public void onScale(MapController mapController, float v, boolean isEnlarge) {

                // The handler reads the fields on each event, so it always uses the floor most
                // recently loaded.
                for (MapController.OnScaleListener onScaleListener : onScaleListeners) {
                    onScaleListener.onScale(mapController, v, isEnlarge);
                }

                // Zooming in hides models (null) and shows room labels; zooming out restores
                // models and building labels. Road labels are added in both cases.
                if (isEnlarge) {
                    if (callBackInterface != null)
                        callBackInterface.enlarge(v + "");
                    textList.clear();
                    lMap.refreshMapModelsAsync(null);
                    textList.addAll(roomTexts);
                    isShowMarker = true;
                } else {
                    if (callBackInterface != null)
                        callBackInterface.narrow(v + "");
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
        //判断初始化时是否先放大。大于50放大显示
        if(lMap.getMapScale()>CHANGE_SCALE){
            textList.clear();
            lMap.refreshMapModelsAsync(null);
            isShowMarker = true;
            textList.addAll(roomTexts);
        }else{
            textList.clear();
            lMap.refreshMapModelsAsync(models);
            textList.addAll(buildTexts);
            isShowMarker = false;
        }
        textList.addAll(roadTexts);
        lMap.refreshMapPolygonsAsync(polygons);
        lMap.refreshMapTextsAsync(textList);
    }

    /**
     * Null input is ignored. Otherwise the floor's lists are applied and the markers redrawn.
     */
    public void refreshFristMap(Object obj) {
        if (obj == null)
            return;
        refleshData(obj);
        refreshMarkers();

    }

    private MapMarker locationMarker;

    /**
     * Keys not in floorUnits are ignored without any listener callback. Known keys are applied
     * between onDataKeysChangeStart and onDataKeysChangeEnd.
     */
    @Override
    public void onChangeDataKeys(String dataKeys) {
        if (floorUnits == null)
            return;
        Object obj_ = floorUnits.get(dataKeys);
        if (obj_ != null) {
            listener.onDataKeysChangeStart();
            currentDataKeys = dataKeys;
            refleshData(obj_);
            refreshMarkers();
            listener.onDataKeysChangeEnd(dataKeys);
        }
    }


    /**
     * Callback order: onLoadMapStart from onRecvList, onProgress during conversion,
     * onLoadMapFirstEnd after the first floor, then onLoadMapEnd. Floor switches are bracketed by
     * the two data-keys callbacks.
     */
    public interface LoadMapDataListener {


        void onLoadMapStart();

        void onLoadMapFirstEnd(InitInfo mapInfo);

        void onDataKeysChangeStart();

        void onDataKeysChangeEnd(String dataKeys);

        void onLoadMapEnd();

        void onProgress(int progress);
    }

    /**
     * Switches floor when the result carries a key. The marker position comes from the static
     * MapUtils.latlon, not from mixLocation. Each call appends a new marker to markers, and
     * clearMakers is what removes it again. Any exception is only printed.
     */
    public void getGPS(MixLocation.MixLocationResult mixLocation) {

        try {

            float world[] = new float[2];

            if (mixLocation.key != null) {
                onChangeDataKeys(mixLocation.key);
            }
            floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(MapUtils.latlon, world);
            locationMarker = new MapMarker(world, Utils.getInstance().stringToBitMap("gps_location", "drawable", context), ZMapUtil.gPS_RectF(context));
            getMarkers().add(locationMarker);
            floorMapView.getLMap().refreshMapMarkersAsync(getMarkers());
            floorMapView.getLMap().refreshMapAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
