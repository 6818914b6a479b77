/*
 * Shows a tiled map with energy overlays for one zone. initView reads the launch intent and
 * fragment arguments, then sets up the map view with bounds, resolution, a tile source and a click
 * handler, and starts an asynchronous map-data request with this fragment as listener. When data
 * arrives, asyncRecvData turns the first MapData's polygon records into clickable polygons whose
 * obj string holds "id/name". onRecvEnd then posts INI_IS_SUCCESS so the handler adds fixed bubble
 * markers, and centres the map on centerPoint. Tapping a polygon opens a MapEnergyConsumption
 * panel in touchSlideView, tapping bare map closes it, and search results returned to
 * onActivityResult become labels.
 */
package com.zalmevex.school.map.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.zalmevex.library.touchslide.DensityUtil;
import com.zalmevex.library.touchslide.OnSlideListener;
import com.zalmevex.library.touchslide.TouchSlideView;
import com.zalmevex.mapview.MapBackgroundTexture;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.activity.DeliteActivity;
import com.zalmevex.school.map.activity.ErWeiEnergyActivity;
import com.zalmevex.school.map.activity.MapSearchActivity;
import com.zalmevex.school.map.bean.SearchBean;
import com.zalmevex.school.map.utils.Utils;
import com.zalmevex.school.map.utils.ZMapUtil;
import com.zalmevex.school.map.view.LocationButton;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class Data3DMapFragmentEnergy extends BaseFragment implements OnSlideListener, MapDataUtil20.OnRecvDataLitener, View.OnClickListener {
    /**
     * Map geometry taken from the fragment arguments in initView and copied into the init struct
     * by initMapViewWithImageBackground, so it must be read before that call.
     */
    private double[] mapRegion;
    private String map2dId = "";
    private double[] mapMoveBound;
    private double maxResolution;
    private float ratio;
    private int[] levelRegion;
    private MapView mapView;
    private MapView.LMap lMap;
    private String mapPath;
    private Toolbar toolbar;
    private LocationButton btnLocation;
    private View btnZoomIn;
    private View btnZoomOut;
    private LinearLayout clearAll;
    /**
     * Markers removed by the clear-all action; the fixed bubble markers live in mapMarkers instead
     * and are not touched by it.
     */
    private ArrayList<MapMarker> markers = new ArrayList<>();
    private ArrayList<MapPolygon> polygons = new ArrayList<>();
    /**
     * Read only at the end of initView, so hideSearch has an effect only if called before the view
     * is built.
     */
    private boolean isShowSearch = true;
    private boolean isRefreshMap = false;
    private TouchSlideView touchSlideView;
    private String carkParkId;
    private double[] centerPoint;
    private String FilePath;
    private View button12;
    /**
     * Replaced in initView by the MAP_MID argument, which Bundle.getString returns as null when
     * absent, and forwarded to the energy activity and the legend screen.
     */
    private String mid = "0";

    @Override
    public int getLayout() {
        return R.layout.fragment_3d_map_energy;

    }

    private IconView btnSearch;
    private Bitmap bmLeft;
    private View btnSchool;
    private View tu_li;
    private Bitmap bubBitMap;
    private Bitmap bubBitMaps;

    @Override
    public void initView(View mView) {
        // The 2D id and map path come from getIntent(), everything else from getArguments(); all
        // of it is read before the map is initialised because the tile URLs, cache paths and data
        // request use it.
        map2dId = getIntent().getStringExtra("MAP_2D_ID");
        mapPath = getIntent().getStringExtra("MAP_PATH");
        mapRegion = getArguments().getDoubleArray("mapRegion");
        mapMoveBound = getArguments().getDoubleArray("mapMoveBound");
        maxResolution = getArguments().getDouble("maxResolution");
        ratio = getArguments().getFloat("ratio");
        levelRegion = getArguments().getIntArray("levelRegion");
        centerPoint = getArguments().getDoubleArray("centerPoint");
        carkParkId = getArguments().getString("zoneid");
        FilePath = getArguments().getString("filePath");
        mid = getArguments().getString("MAP_MID");
        // Global base URL shared through URLUtil; it must be set before map setup, which builds
        // both tile URLs and the data-request URL from it.
        URLUtil.rootURL = getArguments().getString("MAP_URL");
        // A failure while building the map is only printed, and the rest of initView still runs
        // and wires up the buttons.
        try {
            mapView = mView.findViewById(R.id.main_mmv_map3d);
            lMap = mapView.getLMap();
            initMapViewWithImageBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //气泡icon
        bubBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.jszb);
        // bubBitMaps and bubBitMap are the two alternating icons used by addMarks.
        bubBitMaps = BitmapFactory.decodeResource(getResources(), R.drawable.zmzb);

        tu_li = mView.findViewById(R.id.tu_li);

        //toolbar
        toolbar = mView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.left);
        // The navigation icon closes the whole host activity, not just this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        btnLocation = mView.findViewById(R.id.location);
        btnLocation.hideProgress();
        btnLocation.setOnClickListener(this);
        btnZoomIn = mView.findViewById(R.id.zoom_in);
        btnZoomOut = mView.findViewById(R.id.zoom_out);
        button12 = mView.findViewById(R.id.button12);
        touchSlideView = mView.findViewById(R.id.touchSlideView);
        button12.setOnClickListener(this);
        touchSlideView.setOnSlideListener(this);
        btnZoomOut.setOnClickListener(this);
        btnZoomIn.setOnClickListener(this);
        btnSearch = mView.findViewById(R.id.search);
        btnSearch.setOnClickListener(this);
        btnSchool = mView.findViewById(R.id.school);
        // Loaded by drawable name and used as both button images on search-result labels in
        // setLable.
        bmLeft = Utils.getInstance().stringToBitMap("sanwei_map_left_xiangqing", "drawable", getContext());
        btnSchool.setOnClickListener(this);
        tu_li.setOnClickListener(this);


        // Search stays visible unless hideSearch ran before this point.
        if (!isShowSearch) {
            btnSearch.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the library's default init struct from the argument fields and fixes the map flat by
     * disabling skew and rotation. It then registers surface, tile-source and click callbacks and
     * starts the data request, whose results come back through asyncRecvData and onRecvEnd.
     */
    private void initMapViewWithImageBackground() {
        MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
        mis.mapRegion = mapRegion;
        mis.mapMoveBound = mapMoveBound;
        mis.maxResolution = maxResolution;
        mis.ratio = ratio;
        mis.levelRegion = levelRegion;
        lMap.initMapView(mis);
        lMap.setSkewAble(false);
        lMap.setRotateAble(false);
        lMap.setMapSurfaceHolderCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Work that needs a live surface waits for surfaceCreated: a map refresh, a 512
                // undermost texture, and the loading drawable as the image for tiles not yet
                // available.
                lMap.refreshMapAsync();
                lMap.createUndermostTexture(512);
                lMap.setMapBackgroundTextureUnknowImage(BitmapFactory.decodeResource(getResources(), R.drawable.loding));
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });

        lMap.setMapBackgroundTexture(new MapBackgroundTexture() {
            @Override
            public String getImageURL(int level, int x, int y) {
                // Tile URL per level and grid cell; with zone id "12", level 3, x 5 and y 7 this
                // yields rootURL + "data/12/mobile/3/5/7.jpg".
                return URLUtil.rootURL + "data/" + carkParkId + "/mobile/" + level + "/" + x + "/" + y + ".jpg";
            }

            @Override
            public String getImageFilePath(int level, int x, int y) {
                // Local cache file for the same tile under the external files dir named by
                // FilePath, e.g. ".../3-5-7" with no extension.
                return getContext().getExternalFilesDir(FilePath).toString() + "/" + level + "-" + x + "-" + y;
            }
        });

        lMap.setOnMapClickListener(new MapController.OnClickListener() {
            @Override
            public void onClick(MapController mc, float[] screen, float[] world, double[] map) {
                //点击地图时清除标签并收起详情面板
                lMap.refreshMapLabelsAsync(null);
                touchSlideView.removeContentView(getActivity());
                // Collapses the panel to a one-pixel height; requestLayout applies it, and a
                // polygon tap sets it back to WRAP_CONTENT.
                touchSlideView.getLayoutParams().height = 1;
                touchSlideView.requestLayout();
            }
        });
        // Map data is cached in a separate directory, FilePath plus "Map", apart from the tile
        // cache.
        String path = getContext().getExternalFilesDir(FilePath + "Map").getAbsolutePath();
        String rootURL = URLUtil.rootURL + "appMap_getMapData?";
        ArrayList<String> group = new ArrayList<>();
        // A single group key of the form "ALL,<zoneid>,3D", e.g. "ALL,12,3D" for zone 12.
        group.add("ALL," + carkParkId + ",3D");
        MapDataUtil20.asyncGetMapData(this, path, rootURL, "xiaoyuan", group);
    }

    /**
     * Builds one MapPolygon per polygon record with a translucent green fill (alpha 150), a tap
     * handler and an obj string "id/name", then hands the whole list to the map in one refresh. A
     * record that throws is printed and skipped, so the remaining records still load.
     */
    private void initMap(MapData md) {
        for (int i = 0; i < md.polygonDatas.size(); i++) {
            MapData.SingleData singleData = md.polygonDatas.get(i);
            try {
                singleData.color.order(ByteOrder.nativeOrder());
                MapPolygon polygon = new MapPolygon(singleData.pointData, lMap.getMapCalculator(), 0, 0);
                polygon.setOnClickListener(new MapPolygon.OnClickListener() {
                    @Override
                    public void onClick(MapPolygon polygon, float[] screen, float[] world, double[] map) {
                        MapEnergyConsumption mapLayerChoose = new MapEnergyConsumption();
                        // obj has the form "id/name", e.g. "1024/Library"; split("/") drops
                        // trailing empties, so "1024/" still yields "1024" at index 0.
                        String id = polygon.obj.toString().split("/")[0];
                        Bundle bundle = new Bundle();
                        bundle.putLong("polygonid", Long.parseLong(id));
                        // The -1 limit keeps trailing empty strings, so an unnamed "1024/" gives
                        // "" here rather than an index error.
                        bundle.putString("name", polygon.obj.toString().split("/", -1)[1]);
                        bundle.putDoubleArray("map", map);
                        mapLayerChoose.setArguments(bundle);
                        // Panel sizes are given in dp and converted to pixels: at most 200dp tall,
                        // with the content 170dp.
                        touchSlideView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        touchSlideView.hideTouchView();
                        touchSlideView.setMaxHeight(DensityUtil.dip2px(getContext(), 200));
                        touchSlideView.setContentViewHeight(DensityUtil.dip2px(getContext(), 170));
                        touchSlideView.setContentView(getActivity(), mapLayerChoose);
                    }
                }, Color.argb(150, 0, 240, 20), 0);
                polygons.add(polygon);
                // The polygon id is the first 8 bytes of the other buffer, read at absolute index
                // 0 as a little-endian long.
                singleData.other.order(ByteOrder.LITTLE_ENDIAN);
                long polygonId = singleData.other.getLong(0);
                polygon.obj = polygonId + "/";
                // Copies the whole name buffer up to its capacity; get advances the position, so
                // the following line rewinds it to 0 for any later reader.
                int len = singleData.name.capacity();
                byte[] dst = new byte[len];
                singleData.name.get(dst);
                ((Buffer) singleData.name).position(0);
                String namt = new String(dst, "utf-8");
                // The literal text "null" counts as no name, leaving obj as "id/".
                if (namt != null && !namt.equals("null")) {
                    polygon.obj = polygon.obj + namt;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        lMap.refreshMapPolygonsAsync(polygons);
    }

    @Override
    public Presenter initData() {
        getActivity().getIntent();

        return presenter;
    }

    @Override
    public void onSlide(Fragment fragment, int px) {

    }

    @Override
    public void onSlideEnd(Fragment fragment, int gestureDirection) {

    }

    /**
     * The data keys and the error code are ignored. Marker creation is queued on the handler as
     * INI_IS_SUCCESS, and the map is then animated to centerPoint.
     */
    @Override
    public void onRecvEnd(ArrayList<String> dataKeyss, int info_error) {
        handler.sendEmptyMessage(INI_IS_SUCCESS);

        lMap.animateToLonlat(centerPoint);
    }

    @Override
    public void onRecvList(ArrayList<MapDataUtil20.DataInfo> dataKeyss, ArrayList<ArrayList<MapDataUtil20.DataInfo>> group) {

    }

    @Override
    public void onRecvData(ArrayList<MapDataUtil20.DataInfo> dataKeyss, Object userObject) {

    }

    @Override
    public void asyncStringMessage(String stringMessage) {

    }

    @Override
    public void asyncProgress(float total) {

    }

    @Override
    public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> dataKeyss, ArrayList<MapData> mapDatas) {
        if (mapDatas.size() >= 1) {
            initMap(mapDatas.get(0));
        }
        return null;
    }

    /**
     * Message what-codes handled by handler: INI_IS_SUCCESS adds the markers and REFLUSH_MAP
     * redraws the map.
     */
    final static int INI_IS_SUCCESS = 1;
    final static int REFLUSH_MAP = 2;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button12) {
            startActivity(new Intent(getContext(), ErWeiEnergyActivity.class).putExtra("MAP_PATH", mapPath).putExtra("MAP_MID", mid).putExtra("MAP_2D_ID", map2dId));
        } else if (id == R.id.search) {
            // Request code 0; the result is dispatched in onActivityResult by result code, not by
            // this request code.
            startActivityForResult(new Intent(getContext(), MapSearchActivity.class).putExtra("zoneid", "" + carkParkId), 0);
        } else if (id == R.id.clear_all) {
            // The emptied markers list is passed to the map, so markers kept in mapMarkers are
            // unaffected.
            this.markers.clear();
            lMap.refreshMapMarkersAsync(markers);
        } else if (id == R.id.zoom_in) {
            lMap.animateZoomIn();
        } else if (id == R.id.zoom_out) {
            lMap.animateZoomOut();
        } else if (id == R.id.tu_li) {
            try {
                // The legend screen is looked up by class name at run time, so no compile-time
                // reference is needed; if the class is absent a toast reports that the
                // thematic-map module is missing.
                Class<?> MonitorLegendActivityClass = Class.forName("com.zalmevex.school.thematic.map.activity.MonitorLegendActivity");
                Intent intent = new Intent(getContext(),MonitorLegendActivityClass);
                intent.putExtra("ID",mid);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                ToastUtil.showShort(getContext(), "专题图模块不存在");
            }
        } else if (id == R.id.location) {
            btnLocation.showProgress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode; only 100 is handled, and it expects a serializable list of
        // SearchBean under "SearchBeans".
        switch (resultCode) {
            case 100:
                List<SearchBean> mList = (List<SearchBean>)data.getSerializableExtra("SearchBeans");
                setLable(mList);
                break;
            default:
                break;
        }

    }
    /**
     * For each search result it builds a label at the result's map position whose right button
     * opens DeliteActivity with the result's content, or toasts when that content is empty. Labels
     * are cleared on every pass and the map recentres each time, so with three results only the
     * third label stays and the map ends centred on it.
     */
    private void setLable(List<SearchBean> listBean) {
        for(int i = 0;i<listBean.size();i++) {
            //设置地图label时 add进label集合中再 刷新数据
            final MapLabel mapLabel = new MapLabel(listBean.get(i).getName(), ZMapUtil.map2World2f(lMap, listBean.get(i).getLocation()), ZMapUtil.font_size(lMap), 0xFF000000, 0xFFffffff);
            final String Intro = listBean.get(i).getContent();
            final String title = listBean.get(i).getName();
            mapLabel.setOnRightButtonClickListener(new MapLabel.OnLabelButtonClickListener() {
                @Override
                public void onClick(MapLabel mapLabel) {
                    if (TextUtils.isEmpty(Intro)) {
                        ToastUtil.showShort(getContext(), "暂无详情");
                    } else {
                        startActivity(new Intent(getContext(), DeliteActivity.class).putExtra("title", title).putExtra("id", "0").putExtra("delite", Intro));
                    }
                }
            }, bmLeft, bmLeft);
            lMap.animateToLonlat(listBean.get(i).getLocation());
            labels.clear();
            labels.add(mapLabel);
            lMap.refreshMapLabelsAsync(labels);
        }
    }
    private ArrayList<MapLabel> labels = new ArrayList<>();
    public void hideSearch() {
        isShowSearch = false;
    }
    /**
     * Holds the fixed bubble markers; addMarks appends to it on every INI_IS_SUCCESS, so a second
     * such message would add the four markers again.
     */
    ArrayList<MapMarker> mapMarkers = new ArrayList<>();
    /**
     * Dispatches the what-codes posted from the data callbacks on the looper this Handler was
     * created with.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INI_IS_SUCCESS:
                    try {
                        addMarks();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REFLUSH_MAP:
                    lMap.refreshMapAsync();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Places four markers at fixed longitude/latitude pairs, alternating the two bubble icons.
     * Each pair shares a latitude and sits about 0.00045 to 0.00047 degrees of longitude apart,
     * e.g. 114.0010468… and 114.0014968…. The map is then redrawn.
     */
    private void addMarks() {

        MapMarker mm = new MapMarker(ZMapUtil.map2World2f(lMap, new double[]{114.0010468739254, 33.008632610391906}), bubBitMaps, ZMapUtil.getRectF2(getActivity()));
        MapMarker mks = new MapMarker(ZMapUtil.map2World2f(lMap, new double[]{114.0014968739254, 33.00863261039291}), bubBitMap, ZMapUtil.getRectF2(getActivity()));
        MapMarker mf = new MapMarker(ZMapUtil.map2World2f(lMap, new double[]{113.99672218345904, 33.00913353502178}), bubBitMaps, ZMapUtil.getRectF2(getActivity()));
        MapMarker mf1 = new MapMarker(ZMapUtil.map2World2f(lMap, new double[]{113.99719218345903, 33.00913353502178}), bubBitMap, ZMapUtil.getRectF2(getActivity()));

        mapMarkers.add(mm);
        mapMarkers.add(mks);
        mapMarkers.add(mf);
        mapMarkers.add(mf1);
        lMap.refreshMapMarkersAsync(mapMarkers);
        lMap.refreshMapAsync();
    }

}
