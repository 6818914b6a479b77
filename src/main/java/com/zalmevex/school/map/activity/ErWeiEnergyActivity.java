/*
 * Shows a two-dimensional energy map of one area with floor switching, monitor-point markers,
 * location and search, and opens detail panels in a sliding view at the bottom. Loading runs
 * through LoadMapDataUtil, whose listener forwards progress, first-load and load-end events to a
 * Handler that updates the wave progress view, applies the initial scale and center, places four
 * fixed markers, requests each floor's monitor points over HTTP and finally builds the floor list.
 * pTag is the selected floor index shared by the floor buttons, the list and the marker builder,
 * and floor ids are "10001" followed by that index. The map scale, compared with 50, decides which
 * polygon panel opens and whether floor markers reach the map, while the enlarge and narrow
 * callbacks swap between the fixed markers and the current floor's markers. Location results
 * arrive through EventBus only between onResume and onPause.
 */
package com.zalmevex.school.map.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.DensityUtils;
import com.github.lorsavan.utils.MapUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.enclose.entity.CarBerthData;
import com.zalmevex.library.touchslide.DensityUtil;
import com.zalmevex.library.touchslide.TouchSlideView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.data.CarParkDataList;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.ErEnergyIconBeen;
import com.zalmevex.school.map.bean.MonitorPointBean;
import com.zalmevex.school.map.bean.RequestBean;
import com.zalmevex.school.map.bean.SearchBean;
import com.zalmevex.school.map.fragment.MapEnergyConsumption;
import com.zalmevex.school.map.fragment.MapHydroPowerFragment;
import com.zalmevex.school.map.fragment.SearchResultFragment;
import com.zalmevex.school.map.utils.CallBackInterface;
import com.zalmevex.school.map.utils.LoadMapDataUtil;
import com.zalmevex.school.map.utils.UserUtils;
import com.zalmevex.school.map.utils.Utils;
import com.zalmevex.school.map.utils.ZMapUtil;
import com.zalmevex.school.map.view.LocationButton;
import com.zalmevex.school.map.view.WaveLoadingView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as three listeners at once: map clicks through MapController, button clicks through View,
 * and the enlarge and narrow callbacks that LoadMapDataUtil delivers through CallBackInterface.
 */
public class ErWeiEnergyActivity extends BaseActivity implements MapController.OnClickListener, View.OnClickListener, CallBackInterface {
    /**
     * The four fixed markers are built by addMarkes once the map first loads, and tianjiao puts
     * them back whenever the map is zoomed out.
     */
    private MapMarker mapMarker, mapMarker1, mapMarker2, mapMarker3;
    //判断是否定位
    private boolean isLocation;
    private RelativeLayout rl_lou;
    private TouchSlideView touchSlideView;
    private Context context;
    FloorMapView2 floorMapView;
    private ImageButton btn_shang, btn_xia;
    private ListView floor_list;
    private QuickAdapter<String> adapter;
    LoadMapDataUtil loadmaputil;
    //图例
    private View tu_li;
    private View button12;
    //搜索
    private IconView search;
    private TextView btn_left;
    //波浪
    private WaveLoadingView mWaveLoadingView;
    //定位图标
    private LocationButton locationButton;
    //缩放
    private View ViewZoomOut;//+
    private View ViewZoomIn;//-
    /**
     * Parsed from the MAP_2D_ID extra; it builds the map data keys and is sent as zoneid to the
     * search screen.
     */
    private int carparkid;
    private String Filepath;

    //地图数据是否加载完成
    private boolean isLoadMapFinish = false;
    /**
     * Set when the first load ends; from then on progress messages are neither posted nor applied,
     * so the hidden wave view is not touched again.
     */
    private boolean isLoadMapFristFinish = false;
    //楼层标识
    private int pTag = 0;
    //新解析的数据
    private String newDataKeys;

    /**
     * Callbacks from LoadMapDataUtil; those that change views post to handler instead, using what
     * 1 with the percent in arg1, what 2 with the InitInfo in obj, and what 22 once all data has
     * loaded.
     */
    private LoadMapDataUtil.LoadMapDataListener loadMapDataListener = new LoadMapDataUtil.LoadMapDataListener() {
        @Override
        public void onLoadMapStart() {

        }

        @Override
        public void onDataKeysChangeStart() {

        }

        @Override
        public void onDataKeysChangeEnd(String newDataKeys) {
            // Keeps the data keys reported after the latest floor change.
            ErWeiEnergyActivity.this.newDataKeys = newDataKeys;
        }

        @Override
        public void onLoadMapFirstEnd(LoadMapDataUtil.InitInfo ii) {
            isLoadMapFristFinish = true;
            handler.sendMessage(handler.obtainMessage(2, ii));
        }

        @Override
        public void onProgress(int position) {
            if (!isLoadMapFristFinish) {
                // Progress is posted only until the first load completes.
                handler.sendMessage(handler.obtainMessage(1, position, 0));

            }

        }

        @Override
        public void onLoadMapEnd() {
            isLoadMapFinish = true;
            handler.sendEmptyMessage(22);
        }
    };
    //点击事件监听器
    private MapPolygon.OnClickListener modelClickListener = new MapPolygon.OnClickListener() {
        @Override
        public void onClick(MapPolygon obj, float[] x, float[] y, double[] location) {
            final CarBerthData data = (CarBerthData) obj.obj;
            float mapScale = floorMapView.getLMap().getMapScale();
            // Below scale 50 this listener opens the energy panel, and carberthListener handles
            // scales above 50, so at exactly 50 neither panel opens.
            if (mapScale < 50.0F) {
                MapEnergyConsumption fragment = new MapEnergyConsumption();
                String substring = null;
                // The polygon id's first digit is dropped and the rest appended to the
                // hhxy_zoneid_2d string, then parsed as a long: id 31005 gives that prefix
                // followed by "1005"; a one-digit id adds nothing, and a non-numeric result throws
                // NumberFormatException.
                substring = getString(R.string.hhxy_zoneid_2d) + (data.id + "").substring(1, (data.id + "").length());
                final Bundle bundle = new Bundle();
                bundle.putLong("polygonid", Long.parseLong(substring));
                bundle.putDoubleArray("map", location);
                bundle.putString("name", data.name);
                fragment.setArguments(bundle);
                // -2 is LayoutParams.WRAP_CONTENT, so the panel sizes to its content within the
                // maximum height set just below.
                touchSlideView.getLayoutParams().height = -2;
                touchSlideView.hideTouchView();
                touchSlideView.setMaxHeight(DensityUtils.dp2px(getContext(), 200));
                touchSlideView.setContentViewHeight(DensityUtils.dp2px(getContext(), 170));
                touchSlideView.setContentView(ErWeiEnergyActivity.this, fragment);
            }
        }
    };
    //点击事件监听器
    private MapPolygon.OnClickListener carberthListener = new MapPolygon.OnClickListener() {
        @Override
        public void onClick(MapPolygon obj, float[] x, float[] y, double[] location) {
            final CarBerthData data = (CarBerthData) obj.obj;
            float mapScale = floorMapView.getLMap().getMapScale();
            // Zoomed-in counterpart of modelClickListener: same polygonid derivation, but opens
            // the hydro-power panel without a name and sizes it to 240dp through DensityUtil.
            if (mapScale > 50.0F) {
                MapHydroPowerFragment fragment = new MapHydroPowerFragment();
                String substring = null;
                substring = getString(R.string.hhxy_zoneid_2d) + (data.id + "").substring(1, (data.id + "").length());
                final Bundle bundle = new Bundle();
                bundle.putLong("polygonid", Long.parseLong(substring));
                bundle.putDoubleArray("map", location);

                fragment.setArguments(bundle);
                touchSlideView.getLayoutParams().height = -2;
                touchSlideView.hideTouchView();
                touchSlideView.setMaxHeight(DensityUtil.dip2px(context, 240));
                touchSlideView.setContentViewHeight(DensityUtil.dip2px(context, 240));
                touchSlideView.setContentView((FragmentActivity) context, fragment);
            }
        }
    };

    /**
     * 注册事件总线
     */
    @Override
    public void onResume() {
        try {
            // EventBus throws when the same subscriber is registered twice, and the catch absorbs
            // that so resuming never crashes here.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * 取消定位服务
     */
    @Override
    public void onPause() {
        try {
            // Pairs with the registration in onResume; stopping MixLocation also ends any request
            // the location button started.
            EventBus.getDefault().unregister(this);
            MixLocation.getInstance().stopMixLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Last received position as {longitude, latitude}; it stays {0, 0} until a location result
     * arrives and is what the search results fragment receives.
     */
    private double[] locLanlat = new double[2];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.er_wei_energy_activity);
        context = this;
        initView();

    }

    /**
     * The default "0" is replaced in initView by the MAP_MID extra, which is null when the extra
     * is absent; it is sent to the legend screen and with every point_list request.
     */
    private String mid = "0";

    private void initView() {

        mid = getIntent().getStringExtra("MAP_MID");

        btn_left = (TextView) findViewById(R.id.btn_left);
        // Integer.parseInt throws NumberFormatException when MAP_2D_ID is missing or not numeric,
        // so the extra must hold a plain integer.
        carparkid = Integer.parseInt(getIntent().getStringExtra("MAP_2D_ID"));
        Filepath = getIntent().getStringExtra("MAP_PATH");
        /**
         * 定位
         */
        locationButton = (LocationButton) findViewById(R.id.location);
        locationButton.setOnClickListener(this);
        /**
         * 显示图例
         */
        tu_li = findViewById(R.id.tu_li);

        button12 = findViewById(R.id.button12);
        button12.setOnClickListener(this);
        /**
         * 搜索
         */
        search = (IconView) findViewById(R.id.search);

        /**
         * 缩放
         */
        ViewZoomOut = findViewById(R.id.zoom_out);
        ViewZoomIn = findViewById(R.id.zoom_in);

        /**
         * 楼层选择
         */
        btn_shang = (ImageButton) findViewById(R.id.btn_shang);
        btn_xia = (ImageButton) findViewById(R.id.btn_xia);
        floorMapView = (FloorMapView2) findViewById(R.id.floorMapView);
        mWaveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoading);
        touchSlideView = (TouchSlideView) findViewById(R.id.touchSlideView);
        floor_list = (ListView) findViewById(R.id.floor_list);//楼层
        rl_lou = (RelativeLayout) findViewById(R.id.rl_lou);//楼层布局

        btn_shang.setOnClickListener(this);
        btn_xia.setOnClickListener(this);
        ViewZoomOut.setOnClickListener(this);
        ViewZoomIn.setOnClickListener(this);
        floorMapView.getLMap().setOnMapClickListener(this);
        btn_left.setOnClickListener(this);
        // The floor view stays hidden because floors are switched through floor_list and the up
        // and down buttons instead.
        floorMapView.getFloorView().setVisibility(View.GONE);//2D
        floorMapView.getLMap().showZoomView(false, null, null, null, null);
        floorMapView.getLMap().showProgressAsync(false);
        floorMapView.getLMap().showMeasure(true, 0, 0);
        // The two polygon click listeners are passed in together with the load listener; the final
        // true is handed on as given.
        loadmaputil = new LoadMapDataUtil(loadMapDataListener, floorMapView, modelClickListener, carberthListener, true);

        CarParkDataList.SinglePark currPark = new CarParkDataList.SinglePark();
        currPark.carparkid = carparkid;
        // mapFilePath is a static field, so it is assigned before showMap starts the load and is
        // shared by every LoadMapDataUtil.
        LoadMapDataUtil.mapFilePath = Filepath;
        // For carparkid 7 the keys are "ALL,7" and "ALL,7,710", the second appending "10" to the
        // id as text.
        loadmaputil.showMap(currPark, "ALL," + carparkid, "ALL," + carparkid + "," + carparkid + "10");

        tu_li.setOnClickListener(this);

        // Lets LoadMapDataUtil call enlarge and narrow on this activity, which swap marker sets
        // through tianjiao.
        loadmaputil.setCallBack(this);
        search.setOnClickListener(this);
    }

    /**
     * Markers of the floor at pTag, rebuilt asynchronously by addfloorMarks and shown by
     * tianjiao(1) or directly while zoomed in.
     */
    private ArrayList<MapMarker> mapMarkers2 = new ArrayList<>();
    HashMap<String, ArrayList<MapMarker>> map = new HashMap<>();

    @Override
    public void onClick(MapController mapController, float[] xy, float[] xy1, double[] latLon) {
        //点击地图，隐藏弹出窗口
        touchSlideView.removeContentView((FragmentActivity) context);
        // A height of 1 collapses the panel without removing it from the layout, and requestLayout
        // applies the new height.
        touchSlideView.getLayoutParams().height = 1;
        touchSlideView.requestLayout();
    }

    /**
     * Opens the hydro-power panel for a monitor point; unlike the polygon listeners it passes no
     * location, and Long.parseLong requires a numeric id.
     */
    private void Popup(String id) {
        MapHydroPowerFragment fragment = new MapHydroPowerFragment();

        final Bundle bundle = new Bundle();
        bundle.putLong("polygonid", Long.parseLong(id));
        fragment.setArguments(bundle);
        touchSlideView.getLayoutParams().height = -2;
        touchSlideView.hideTouchView();
        touchSlideView.setMaxHeight(DensityUtils.dp2px(context, 200));
        touchSlideView.setContentViewHeight(DensityUtils.dp2px(context, 200));
        touchSlideView.setContentView((FragmentActivity) context, fragment);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_xia) {
            //楼层加一，移动到指定楼层位置
            if (pTag < loadmaputil.getDataInfoList().size() - 1) {
                pTag++;
                // pTag is updated before markers are rebuilt because the Glide callbacks drop any
                // icon whose floor id no longer matches pTag.
                addfloorMarks("10001" + pTag);
                floor_list.smoothScrollToPositionFromTop(pTag, 50);
                // adapter is created in showAllFloor; notifying it runs convert again so the row
                // at the new pTag is highlighted.
                adapter.notifyDataSetChanged();
                loadmaputil.onChangeDataKeys(loadmaputil.getDataInfoList().get(pTag).dataKeys);

            }
        } else if (i == R.id.btn_shang) {
            //楼层减一，移动到指定楼层位置
            if (pTag > 0) {
                pTag--;
                addfloorMarks("10001" + pTag);
                loadmaputil.onChangeDataKeys(loadmaputil.getDataInfoList().get(pTag).dataKeys);
                floor_list.smoothScrollToPositionFromTop(pTag, 50);
                adapter.notifyDataSetChanged();
            }
        } else if (i == R.id.tu_li) {
            try {
                /**
                 * 包名跳转适配不同包的子类
                 */
                Class MonitorLegendActivityClass = Class.forName("com.zalmevex.school.thematic.map.activity.MonitorLegendActivity");
                Intent intent = new Intent(getContext(), MonitorLegendActivityClass);
                //传递id
                intent.putExtra("ID", mid);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                ToastUtil.showShort(getContext(), "专题图模块不存在");
            }

        } else if (i == R.id.zoom_in) {
            //放大地图
            floorMapView.getLMap().animateZoomIn();

        } else if (i == R.id.zoom_out) {
            //缩小地图
            floorMapView.getLMap().animateZoomOut();
        } else if (i == R.id.button12) {
            finish();
        } else if (i == R.id.btn_left) {
            finish();
        } else if (i == R.id.location) {
            //开启定位
            isLocation = true;
            // isLocation marks the request as started by the user, so getLocation and
            // errorLocation clear the progress and show feedback for it.
            locationButton.showProgress();
            MixLocation.getInstance().startMixLocation();

        } else if (i == R.id.search) {
            //搜索页
            touchSlideView.removeContentView((FragmentActivity) context);
            touchSlideView.getLayoutParams().height = 1;
            touchSlideView.requestLayout();

            // Request code 0; onActivityResult only acts when the search screen returns result
            // code 100.
            startActivityForResult(new Intent(getContext(), MapSearchActivity.class).putExtra("zoneid", "" + carparkid), 0);
        }
    }

    /**
     * 获取定位
     *
     * @param mixLocationResult 坐标
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocation(MixLocation.MixLocationResult mixLocationResult) {
        // Every result stops MixLocation, so one button press yields one fix.
        MixLocation.getInstance().stopMixLocation();

        if (mixLocationResult != null) {
            locLanlat[0] = mixLocationResult.longitude;
            locLanlat[1] = mixLocationResult.latitude;

            // Before the whole map has loaded, a result only updates locLanlat.
            if (isLoadMapFinish) {
                // The school check and the camera move use MapUtils.latlon, while getGPS receives
                // the new result itself.
                if (Utils.getInstance().isInSchool(MapUtils.latlon)) {
                    //如果定位到学校
                    if (isLocation) {
                        locationButton.hideProgress();
                        isLocation = false;
                        floorMapView.getLMap().animateToLonlat(MapUtils.latlon);
                    }
                    // Runs for every result inside the school, whether or not the user pressed the
                    // location button.
                    loadmaputil.getGPS(mixLocationResult);
                } else {
                    //如果没有定位到学校
                    if (isLocation) {
                        locationButton.hideProgress();
                        isLocation = false;
                        ToastUtil.showShort(getContext(), "您当前不在学校范围内");
                    }
                }
            }
        }
    }

    /**
     * 定位失败
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorLocation(ArrayList<Integer> list) {
        MixLocation.getInstance().stopMixLocation();

        // A null list is ignored; otherwise progress is hidden, and the toast only appears for a
        // user-started request.
        if (list != null) {
            locationButton.hideProgress();
            if (isLocation) {
                isLocation = false;
                ToastUtil.showShort(getContext(), "定位失败");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 is expected to carry a SearchBeans list; data and the list are used
        // without null checks.
        if (resultCode == 100) {
            List<SearchBean> beanList = (List<SearchBean>) data.getSerializableExtra("SearchBeans");
            touchSlideView.getLayoutParams().height = -2;
            // The panel may grow to the map's measured height less 80dp, starting at 80dp of
            // content: a 1200px map at density 2 allows 1200 − 160 = 1040px.
            touchSlideView.setMaxHeight(floorMapView.getMeasuredHeight() - DensityUtils.dp2px(getContext(), 80));
            SearchResultFragment searchResultFragment = new SearchResultFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("SearchBeans", (Serializable) beanList);
            // Sends the last fix, which is {0, 0} if no location has arrived yet.
            bundle.putDoubleArray("bdLocation", locLanlat);
            searchResultFragment.setArguments(bundle);
            touchSlideView.setContentView((FragmentActivity) context, searchResultFragment);
            touchSlideView.setContentViewHeight(DensityUtils.dp2px(getContext(), 80));
            if (beanList.size() != 0) {
            }
        }
    }

    /**
     * 显示楼层选择栏
     */
    public void showAllFloor() {
        // Runs once the whole map has loaded through message 22: shows the floor bar, builds floor
        // 0's markers and lists each data info's name in index order, so list positions match pTag
        // values.
        rl_lou.setVisibility(View.VISIBLE);

        // Floor index 0 gives floor id "100010".
        addfloorMarks("100010");
        List<String> floorlist = new ArrayList<>();
        for (int i = 0; i < loadmaputil.getDataInfoList().size(); i++) {
            floorlist.add(loadmaputil.getDataInfoList().get(i).name);
        }
        adapter = new QuickAdapter<String>(context, R.layout.item_new_map_floor, floorlist) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                // The row at pTag shows both indicator images and the primary color; every other
                // row hides them and uses hui96.
                if (helper.getPosition() == pTag) {
                    helper.setText(R.id.floor_name, item);
                    helper.setVisible(R.id.iv1, true);
                    helper.setVisible(R.id.iv2, true);
                    helper.setTextColor(R.id.floor_name, context.getResources().getColor(R.color.colorPrimary));
                } else {
                    helper.setText(R.id.floor_name, item);
                    helper.setVisible(R.id.iv1, false);
                    helper.setVisible(R.id.iv2, false);
                    helper.setTextColor(R.id.floor_name, context.getResources().getColor(R.color.hui96));
                }
            }
        };
        floor_list.setAdapter(adapter);
        floor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // pTag is set before addfloorMarks so the icon callbacks for the tapped floor are
                // not discarded as stale.
                loadmaputil.onChangeDataKeys(loadmaputil.getDataInfoList().get(position).dataKeys);
                pTag = position;
                adapter.notifyDataSetChanged();
                addfloorMarks("10001" + position);
            }
        });
    }

    /**
     * Called while zooming in: the current floor's markers replace the fixed ones.
     */
    @Override
    public void enlarge(String zoneid) {
        //放大事件
        tianjiao(1);
    }

    /**
     * Called while zooming out: the four fixed markers come back.
     */
    @Override
    public void narrow(String zoneid) {
        //缩小事件
        tianjiao(0);
    }

    /**
     * point_list responses keyed by floor id ("100010", "100011", ...), filled by getIcon and read
     * by addfloorMarks.
     */
    private HashMap<String, ErEnergyIconBeen> hash = new HashMap<>();

    ArrayList<MapMarker> mapMarkers = new ArrayList<>();

    /**
     * Built while the activity is constructed on the main thread, so its messages run on the main
     * looper and may change views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isLoadMapFristFinish) {
                        //显示进度 百分比
                        mWaveLoadingView.setPercent(msg.arg1);
                    }
                    break;
                case 2:
                    //地图首次加载完成回调
                    mWaveLoadingView.setVisibility(View.GONE);
                    LoadMapDataUtil.InitInfo ii = (LoadMapDataUtil.InitInfo) msg.obj;
                    // The first-load InitInfo supplies the starting scale and center before any
                    // marker is placed.
                    floorMapView.getLMap().setMapScale(ii.scale);
                    floorMapView.getLMap().setMapCenter(ii.centerWorld);
                    addMarkes();

                    // One request per floor: with 3 floors the ids are "100010", "100011" and
                    // "100012".
                    for (int i = 0; i < loadmaputil.getDataInfoList().size(); i++) {
                        getIcon(mid, "10001" + i);
                    }

                    break;
                case 22:
                    showAllFloor();
                    break;
            }
            return true;
        }
    });

    /**
     * Replaces the marker list with the fixed markers at four map positions, using the jszb and
     * zmzb bitmaps, and redraws.
     */
    private void addMarkes() {
        mapMarker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), new double[]{113.99874933925824, 33.0100448479247}), BitmapFactory.decodeResource(getResources(), R.drawable.jszb), ZMapUtil.getRectF(this));
        mapMarker1 = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), new double[]{113.99821685703802, 33.010334415947554}), BitmapFactory.decodeResource(getResources(), R.drawable.zmzb), ZMapUtil.getRectF(this));
        mapMarker2 = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), new double[]{114.00279327960251, 33.01223054536563}), BitmapFactory.decodeResource(getResources(), R.drawable.jszb), ZMapUtil.getRectF(this));
        mapMarker3 = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), new double[]{114.0023990116796, 33.01197181418422}), BitmapFactory.decodeResource(getResources(), R.drawable.zmzb), ZMapUtil.getRectF(this));
        loadmaputil.getMarkers().clear();
        loadmaputil.getMarkers().add(mapMarker);
        loadmaputil.getMarkers().add(mapMarker1);
        loadmaputil.getMarkers().add(mapMarker2);
        loadmaputil.getMarkers().add(mapMarker3);

        loadmaputil.getMarkers().addAll(loadmaputil.getMarkers());
        loadmaputil.getMarkers().addAll(loadmaputil.getMarkers());
        loadmaputil.refreshMarkers();
    }

    /**
     * 添加图标
     */
    private void tianjiao(int s) {
        // 0 restores the fixed markers; any other value shows the floor markers collected in
        // mapMarkers2.
        if (s == 0) {
            loadmaputil.getMarkers().clear();
            loadmaputil.getMarkers().add(mapMarker);
            loadmaputil.getMarkers().add(mapMarker1);
            loadmaputil.getMarkers().add(mapMarker2);
            loadmaputil.getMarkers().add(mapMarker3);
            loadmaputil.getMarkers().addAll(loadmaputil.getMarkers());

        } else {
            loadmaputil.getMarkers().clear();
            loadmaputil.getMarkers().addAll(mapMarkers2);
        }
        loadmaputil.refreshMarkers();
    }

    private void addfloorMarks(final String floor) {
        // Clearing first drops the previous floor's markers, and while zoomed in the emptied list
        // is pushed to the map before new icons arrive.
        mapMarkers2.clear();
        float mapScale = floorMapView.getLMap().getMapScale();
        if (mapScale > 50.0F) {
            loadmaputil.getMarkers().addAll(mapMarkers2);
            floorMapView.getLMap().refreshMapMarkersAsync(mapMarkers2);
        }
        try {
            // If that floor's point list has not been received, hash.get returns null and the
            // exception is caught below, leaving the floor without markers.
            if (hash.get(floor).getData() != null && hash.get(floor).getData().size() > 0) {
                for (final MonitorPointBean monitorPointBean : hash.get(floor).getData()) {

                    // Each point's icon is fetched as a bitmap from rootURL plus "zhuantitu/" and
                    // its icon path; every finished load, successful or not, adds one marker.
                    Glide.with(getActivity()).load(URLUtil.rootURL + "zhuantitu/" + monitorPointBean.getIcon())
                            .asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // An icon of a floor that is no longer shown is dropped.
                            if (!floor.equals("10001" + pTag)) {
                                return;
                            }
                            // Coordinate entries 0 and 1 are converted from map to world
                            // coordinates for the marker position.
                            double[] latlon = new double[]{monitorPointBean.getCoordinate().getDoubleValue(0), monitorPointBean.getCoordinate().getDoubleValue(1),};
                            MapMarker mapMarker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), resource, ZMapUtil.getRectF2(ErWeiEnergyActivity.this));
                            mapMarker.setOnClickListener(new MapMarker.OnMarkerClickListener() {
                                @Override
                                public void onClick(MapMarker obj) {
                                    Popup(monitorPointBean.getPointid() + "");
                                }
                            }, resource);
                            mapMarkers2.add(mapMarker);
                            float mapScale = floorMapView.getLMap().getMapScale();
                            // Markers reach the map only while the scale is above 50; otherwise
                            // they wait in mapMarkers2 until tianjiao(1).
                            if (mapScale > 50.0F) {
                                loadmaputil.getMarkers().addAll(mapMarkers2);
                                floorMapView.getLMap().refreshMapMarkersAsync(mapMarkers2);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // Same stale-floor check as the success path.
                            if (!floor.equals("10001" + pTag)) {
                                return;
                            }
                            double[] latlon = new double[]{monitorPointBean.getCoordinate().getDoubleValue(0), monitorPointBean.getCoordinate().getDoubleValue(1),};

                            MapMarker mapMarker;

                            // When the icon cannot be loaded, a bundled bitmap is picked by the
                            // first name substring that matches, in this order; names matching
                            // none get zmzb.
                            if (monitorPointBean.getName().contains("照明总表")) {
                                mapMarker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), BitmapFactory.decodeResource(getResources(), R.drawable.zmzb), ZMapUtil.getRectF2(ErWeiEnergyActivity.this));
                            } else if (monitorPointBean.getName().contains("进水总表")) {
                                mapMarker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), BitmapFactory.decodeResource(getResources(), R.drawable.jszb), ZMapUtil.getRectF2(ErWeiEnergyActivity.this));
                            } else if (monitorPointBean.getName().contains("动力总表")) {
                                mapMarker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), BitmapFactory.decodeResource(getResources(), R.drawable.dlzb), ZMapUtil.getRectF2(ErWeiEnergyActivity.this));
                            } else if (monitorPointBean.getName().contains("网关设备")) {
                                mapMarker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), BitmapFactory.decodeResource(getResources(), R.drawable.wg_sb), ZMapUtil.getRectF2(ErWeiEnergyActivity.this));
                            } else if (monitorPointBean.getName().contains("动力设备")) {
                                mapMarker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), BitmapFactory.decodeResource(getResources(), R.drawable.dl_sb), ZMapUtil.getRectF2(ErWeiEnergyActivity.this));
                            } else if (monitorPointBean.getName().contains("电梯照明设备")) {
                                mapMarker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), BitmapFactory.decodeResource(getResources(), R.drawable.dtzm_sb), ZMapUtil.getRectF2(ErWeiEnergyActivity.this));
                            } else if (monitorPointBean.getName().contains("电梯井网关设备")) {
                                mapMarker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), BitmapFactory.decodeResource(getResources(), R.drawable.dtjw_sb), ZMapUtil.getRectF2(ErWeiEnergyActivity.this));
                            } else if (monitorPointBean.getName().contains("大厅照明设备")) {
                                mapMarker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), BitmapFactory.decodeResource(getResources(), R.drawable.dtzm), ZMapUtil.getRectF2(ErWeiEnergyActivity.this));
                            } else if (monitorPointBean.getName().contains("空调设备")) {
                                mapMarker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), BitmapFactory.decodeResource(getResources(), R.drawable.kt), ZMapUtil.getRectF2(ErWeiEnergyActivity.this));
                            } else {
                                mapMarker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), BitmapFactory.decodeResource(getResources(), R.drawable.zmzb), ZMapUtil.getRectF2(ErWeiEnergyActivity.this));
                            }
                            // Tapping a fallback marker opens the same point panel as a loaded
                            // icon.
                            mapMarker.setOnClickListener(new MapMarker.OnMarkerClickListener() {
                                @Override
                                public void onClick(MapMarker obj) {
                                    Popup(monitorPointBean.getPointid() + "");
                                }
                            }, BitmapFactory.decodeResource(getResources(), R.drawable.kt));
                            mapMarkers2.add(mapMarker);
                            float mapScale = floorMapView.getLMap().getMapScale();
                            if (mapScale > 50.0F) {
                                loadmaputil.getMarkers().addAll(mapMarkers2);
                                floorMapView.getLMap().refreshMapMarkersAsync(mapMarkers2);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the monitor points of one floor: the secret is built from floorid followed by mid
     * plus the user code, so floorid "100011" with mid "5" gives "1000115".
     */
    private void getIcon(String mid, final String floorid) {
        RequestBean requestBean = new RequestBean("CHANGEME");
        requestBean.setContent(floorid + mid, UserUtils.getUserCode(getContext()));
        String url = URLUtil.rootURL + "zhuantitu/app/point_list";
        RequestBody requestBody = new FormBody.Builder()
                .add("secret", requestBean.toDesString())
                .add("floorid", floorid)
                .add("mid", mid + "")
                .build();
        // onError does nothing, so a failed request leaves the floor with no entry in hash and
        // addfloorMarks builds no markers for it.
        HttpUtils.getInstance().post(url, requestBody, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
            }

            @Override
            public void onSuccess(Call call, String json) {


                ErEnergyIconBeen erEnergyIconBeen = JSON.parseObject(json, ErEnergyIconBeen.class);
                // Stored whatever the status field says; addfloorMarks only needs getData to be
                // non-empty.
                hash.put(floorid, erEnergyIconBeen);
                if (erEnergyIconBeen.getStatus().equals("true")) {
                }
            }
        });
    }

}
