/*
 * Shows a campus floor map in one of two modes: picking a start or end point by tapping, or
 * planning a route between two given coordinates. Map loading runs through LoadMapDataUtil, which
 * reports progress, first-load and load-end callbacks; these reach the UI through the handler's
 * messages 1 and 2. Route search runs through CarParkGuidUtil, and its success callback redraws
 * the start, end and travel-mode markers. Location fixes arrive as EventBus events while the
 * activity is resumed, and are drawn only once the first map load has finished. In picking mode
 * the chosen point is posted back as a LocationBean and the activity finishes.
 */
package com.zalmevex.school.map.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.statusView.StatusController;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.library.touchslide.DensityUtil;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.data.CarParkDataList;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.LocationBean;
import com.zalmevex.school.map.bean.NavigationBean;
import com.zalmevex.school.map.utils.LoadMapDataUtil;
import com.zalmevex.school.map.utils.Utils;
import com.zalmevex.school.map.utils.ZMapUtil;
import com.zalmevex.school.map.view.LocationButton;
import com.zalmevex.school.map.view.WaveLoadingView;
import com.zalmevex.school.map.viewInterface.Data2DInterface;
import com.zalmevex.zutils.CarParkGuidUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own map-data listener, map click listener and Data2DInterface host, so
 * getContext and getActivity both return this instance.
 */
public class ChooseLocationActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Data2DInterface, LoadMapDataUtil.LoadMapDataListener, MapPolygon.OnClickListener, MapController.OnClickListener {
    private FloorMapView2 floorMapView;
    private FloorMapView2.FloorItemsManager floorItemsManager;
    private ArrayList<MapLabel> labels = new ArrayList<>();
    /**
     * Held as {longitude, latitude}, the order the NavigationBean branch of initData builds them
     * in.
     */
    private double[] startLonlat = null;
    private double[] endLonlat = null;
    /**
     * The single marker for the device position; getGPS removes the previous one from the shared
     * marker list before adding a new one.
     */
    private MapMarker locationMarker;//本地标注
    /**
     * These four route markers are rebuilt on each successful route search, and refreshFloorItems
     * removes the old instances first so the list never holds stale copies.
     */
    private MapMarker startMaker;
    private MapMarker endMaker;
    private MapMarker carMaker;
    private MapMarker personMaker;
    private boolean isNavigation;
    private NavigationBean navigationBean;
    private TextView tv_titile;
    private boolean isLocation;
    /**
     * Set by onLoadMapFirstEnd; once true, progress messages are ignored and location fixes are
     * drawn on the map.
     */
    private boolean isLoadMapFristFinish;
    /**
     * One-based floor number shown on the floor label; setFloor maps list index 0 to floor 1.
     */
    private int nowFloor = 1;
    private View navigation;
    private CarParkGuidUtil guidUtil;
    /**
     * Chosen from the "isStart" intent extra in picking mode; it decides which marker image is
     * placed and which LocationBean label is posted.
     */
    private boolean isStart;//是否选择起点
    private RelativeLayout titleLayout;
    private View map3dButton;
    private TextView ViewFloor;
    private View ViewZoomOut;
    private View ViewZoomIn;
    private ListView floorListView;
    private LoadMapDataUtil loadMapUtil;
    private LocationButton btnLocation;
    /**
     * Set only in onLoadMapEnd; until then the floor list and the location button show a wait
     * message instead of acting.
     */
    private boolean isLoadEnd = false;
    private View chooseLocationBar;
    private TextView locationName;
    private Button setLocation;
    private double locLatlon[];
    /**
     * Last tapped coordinate from the map click callback, read by the confirm button when it posts
     * the chosen point.
     */
    private double lanlon[];
    private String zoneId;
    private WaveLoadingView mWaveLoadingView;
    private Bitmap compassBitmap;
    private TextView back;
    private IconView walk_img, drive_img;

    /**
     * Runs on the looper of the thread that builds the activity. Message 1 carries load progress
     * in arg1, message 2 carries the first-load InitInfo in obj, and message 3 stops the mixed
     * location service.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Sent after both a fix and a failure, so location stops after one result.
                    MixLocation.getInstance().stopMixLocation();
                    break;
                case 1:
                    // Progress that arrives after the first load has finished is dropped, so the
                    // wave view never moves back.
                    if (!isLoadMapFristFinish) {
                        mWaveLoadingView.setPercent(msg.arg1);
                    }
                    break;
                case 2:
                    // In navigation mode the route dialog is shown when the first load finishes;
                    // startRoad dismisses it before the search starts.
                    if (isNavigation && dialog != null) {
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                    mWaveLoadingView.setVisibility(View.GONE);
                    LoadMapDataUtil.InitInfo initInfo = (LoadMapDataUtil.InitInfo) msg.obj;
                    // Applies the initial scale and centre reported by the first load, after the
                    // loading view is hidden.
                    floorMapView.getLMap().setMapScale(initInfo.scale);
                    floorMapView.getLMap().setMapCenter(initInfo.centerWorld);
                    break;
            }
            return true;
        }
    });

    @Override
    public void onResume() {
        try {
            // Registering here and unregistering in onPause means location events only reach this
            // screen while it is in the foreground; exceptions from a repeated call are printed
            // and ignored.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed and dropped so it does not stay attached to a destroyed
        // window; the handler's message 2 skips a null dialog.
        super.onDestroy();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView(View view) {
        // The dialog must exist before the handler can receive message 2, so it is created first.
        createNavigationDialog();
        tv_titile = (TextView) findViewById(R.id.tv_titile);
        walk_img = (IconView) findViewById(R.id.walk_img);
        drive_img = (IconView) findViewById(R.id.drive_img);
        back = (TextView) findViewById(R.id.black_tv);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        mWaveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoading);
        map3dButton = findViewById(R.id.map3d);
        navigation = findViewById(R.id.navigation);
        ViewZoomOut = findViewById(R.id.zoom_out);
        ViewZoomIn = findViewById(R.id.zoom_in);
        ViewFloor = (TextView) findViewById(R.id.floor);
        floorListView = (ListView) findViewById(R.id.floor_listview);
        btnLocation = (LocationButton) findViewById(R.id.location);
        // The 3D and navigation buttons are hidden on this screen, and the floor view is hidden
        // below.
        map3dButton.setVisibility(View.GONE);
        navigation.setVisibility(View.GONE);
        ChooseSetTitle("地图选点");
        walk_img.setOnClickListener(this);
        back.setOnClickListener(this);
        drive_img.setOnClickListener(this);
        floorMapView = (FloorMapView2) findViewById(R.id.floorMapView);
        floorItemsManager = floorMapView.getFloorItemManager();

        // The confirm bar is inflated by hand and added over the map inside framelayout, filling
        // it.
        chooseLocationBar = View.inflate(getContext(), R.layout.map_choose_location, null);
        chooseLocationBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        locationName = (TextView) chooseLocationBar.findViewById(R.id.title);
        setLocation = (Button) chooseLocationBar.findViewById(R.id.yesBtn);
        RelativeLayout framelayout = (RelativeLayout) findViewById(R.id.framelayout);
        framelayout.addView(chooseLocationBar);
        chooseLocationBar.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same bar serves both picks; only the label and the isStart flag differ. It
                // reads lanlon, so it relies on a map tap having set that point first.
                if (isStart) {
                    EventBus.getDefault().post(new LocationBean("起点", lanlon[1], lanlon[0], isStart));
                } else {
                    EventBus.getDefault().post(new LocationBean("终点", lanlon[1], lanlon[0], isStart));
                }
                // Finishing right after posting returns to the caller, which is expected to be
                // subscribed to LocationBean.
                finish();
            }
        });
        btnLocation.hideProgress();
        btnLocation.setOnClickListener(this);
        ViewFloor.setOnClickListener(this);
        floorListView.setOnItemClickListener(this);
        ViewZoomIn.setOnClickListener(this);
        ViewZoomOut.setOnClickListener(this);
        floorMapView.getFloorView().setVisibility(View.GONE);
        compassBitmap = Utils.getInstance().stringToBitMap("zhinanzhen", "drawable", getActivity());
        // One compass bitmap is passed for both images, offset 15 and 15; the built-in zoom view
        // is turned off because the layout supplies its own zoom buttons.
        floorMapView.getLMap().showCompass(true, compassBitmap, compassBitmap, 15, 15);
        floorMapView.getLMap().showZoomView(false, null, null, null, null);
        floorMapView.getLMap().setOnMapClickListener(this);
    }

    private ProgressDialog dialog;

    /**
     * A spinner with no title that cannot be closed by touching outside it, shown while a route is
     * being planned.
     */
    private void createNavigationDialog() {
        dialog = new ProgressDialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("路径规划中...");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mView=View.inflate(getContext(), R.layout.activity_choose_location, null);
        setContentView(mView);
        // Views are bound before initData because the data step writes into titleLayout and
        // setLocation and hands floorMapView to the loaders.
        initView(mView);
        initData();
    }

    /**
     * Chooses the screen's mode from the intent: a "sLonlat" array wins and forces navigation, the
     * "isNaviga" flag takes both points from a NavigationBean, and anything else is point picking.
     * It always returns null.
     */
    public Presenter initData() {
        Intent intent = getIntent();
        zoneId = intent.getStringExtra("zoneId");
        isNavigation = intent.getBooleanExtra("isNaviga", false);
        if (getIntent().getDoubleArrayExtra("sLonlat") != null) {//传入的起点和终点经纬度坐标
            // With raw coordinates the travel mode is not read, so isCarNagrtive stays false and
            // walking markers are shown.
            isNavigation = true;
            ChooseSetTitle("地图导航");
            startLonlat = getIntent().getDoubleArrayExtra("sLonlat");
            endLonlat = getIntent().getDoubleArrayExtra("eLonlat");
        } else if (isNavigation) {
            ChooseSetTitle("地图导航");
            // This branch needs the NavigationBean extra; a missing one makes the next line throw.
            navigationBean = (NavigationBean) intent.getSerializableExtra("NavigationBean");
            isCarNagrtive = navigationBean.isCarNagrtive();//导航类型 是小车还是步行
            startLonlat = new double[]{navigationBean.getStartLocation().getLon(),
                    navigationBean.getStartLocation().getLat()};
            endLonlat = new double[]{navigationBean.getEndLocation().getLon(),
                    navigationBean.getEndLocation().getLat()};
        } else {// 非导航
            titleLayout.setVisibility(View.VISIBLE);
            isStart = intent.getBooleanExtra("isStart", false);
            if (isStart) {
                setLocation.setText("设为起点");
            } else {
                setLocation.setText("设为终点");
            }
        }
        // The map load is started before the route helper is built; startRoad runs only from
        // onLoadMapEnd or a mode button, by which time guidUtil exists.
        initMapData();
        setNavigationUtil();
        return null;
    }

    private void initMapData() {
        loadMapUtil = new LoadMapDataUtil(this, floorMapView, this, true);
        CarParkDataList.SinglePark singlePark = new CarParkDataList.SinglePark();
        // zoneId must be a decimal integer string; Integer.parseInt throws NumberFormatException
        // for null or other text.
        singlePark.carparkid = Integer.parseInt(zoneId);
        // Keys are built by string concatenation, so for zoneId "5" this passes "ALL,5" and
        // "ALL,5,510"; the trailing "10" is appended as text, not added.
        loadMapUtil.showMap(singlePark, "ALL," + zoneId, "ALL," + zoneId + "," + zoneId + "10");
    }

    private void setNavigationUtil() {
        // Success redraws the route markers and lines; failure only shows a toast and leaves the
        // map as it was.
        guidUtil = new CarParkGuidUtil(this, new CarParkGuidUtil.GuidRoadListener() {
            @Override
            public void onSearchRoadEnd(boolean isSearchOK) {
                if (isSearchOK) {
                    refreshFloorItems();
                } else {
                    ToastUtil.showShort(getContext(), "导航失败!");
                }
            }

            @Override
            public void onGuidEndSelected() {

            }
        }, floorMapView, zoneId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each mode button first updates the tab state and travel mode, then plans the route again
        // with the same two points.
        if (id == R.id.drive_img) {
            setNavigationTitle(true);
            startRoad();
        } else if (id == R.id.walk_img) {
            setNavigationTitle(false);
            startRoad();
        } else if (id == R.id.black_tv) {
            finish();
        } else if (id == R.id.zoom_in) {
            floorMapView.getLMap().animateZoomIn();
        } else if (id == R.id.zoom_out) {
            floorMapView.getLMap().animateZoomOut();
        } else if (id == R.id.floor) {
            if (isLoadEnd) {
                showAllFloor();
            } else {
                ToastUtil.showShort(getContext(), "地图未加载完毕，请稍等!");
            }
        } else if (id == R.id.location) {
            // Starting location is allowed only after the whole load has ended; the button spins
            // until getLonLat or errorLocation hides it.
            if (isLoadEnd) {
                MixLocation.getInstance().startMixLocation();
                btnLocation.showProgress();
            } else {
                ToastUtil.showShort(getContext(), "地图正在初始化");
            }
        }
    }

    /**
     * 设置导航tab
     */
    private void setNavigationTitle(boolean isCar) {
        // The active mode's button becomes unclickable and the other stays clickable; for example
        // isCar true disables drive_img and leaves walk_img tappable, so the same mode cannot be
        // planned twice in a row.
        walk_img.setClickable(isCar);
        drive_img.setClickable(!isCar);
        if (isCar) {
            drive_img.setTextColor(getResources().getColor(R.color.white));
            walk_img.setTextColor(getResources().getColor(R.color.navigation_color));
        } else {
            drive_img.setTextColor(getResources().getColor(R.color.navigation_color));
            walk_img.setTextColor(getResources().getColor(R.color.white));
        }
        // Read later by refreshFloorItems to choose between the car and the walker marker.
        isCarNagrtive = isCar;
    }

    /**
     * 定位成功处理，取消事件继续分发
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
    public void getLocation(final MixLocation.MixLocationResult mixLocationResult) {
        EventBus.getDefault().cancelEventDelivery(mixLocationResult);
        handler.sendEmptyMessage(3);
        if (mixLocationResult != null) {
            getLonLat(mixLocationResult);
        }
    }

    /**
     * 定位失败
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
    public void errorLocation(ArrayList<Integer> errors) {
        EventBus.getDefault().cancelEventDelivery(errors);
        handler.sendEmptyMessage(3);
        if (errors != null) {
            btnLocation.hideProgress();
            ToastUtil.showShort(getContext(), "定位失败");
        }
    }

    /**
     * Stores the fix as {longitude, latitude} in locLanlat. Before the first load finishes the fix
     * is only stored; afterwards it is drawn only if Utils.isInSchool accepts it.
     */
    public void getLonLat(MixLocation.MixLocationResult mixLocationResult) {
        if (mixLocationResult == null) {
            ToastUtil.showShort(getContext(), "定位失败");
        } else {
            locLanlat[0] = mixLocationResult.longitude;
            locLanlat[1] = mixLocationResult.latitude;
            if (isLoadMapFristFinish) {
                if (Utils.getInstance().isInSchool(locLanlat)) {//校园内
                    getGPS(mixLocationResult);
                } else {
                    ToastUtil.showShort(getContext(), "您不在校园范围内!");
                }
                btnLocation.hideProgress();
            }
        }
    }

    /**
     * Reused for every fix; its values are overwritten in place rather than a new array being
     * made.
     */
    private double[] locLanlat = new double[2];

    /**
     * 在地图上显示定位位置
     */
    private void getGPS(MixLocation.MixLocationResult mixLocationResult) {
        try {
            float world[] = new float[2];
            // The camera is moved before the marker is built; the world point for the marker is
            // computed separately from the same coordinates.
            floorMapView.getLMap().animateToLonlat(locLanlat);

            // A fix carrying a data key switches the map to that key's floor data, but only once
            // the full load has ended.
            if (isLoadEnd && mixLocationResult.key != null) {
                setChangeData(mixLocationResult.key);
            }
            floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(locLanlat, world);
            if (loadMapUtil.getMarkers().contains(locationMarker)) {
                loadMapUtil.getMarkers().remove(locationMarker);
            }
            locationMarker = new MapMarker(world, Utils.getInstance().stringToBitMap("gps_location", "drawable", getContext()), ZMapUtil.getRectF2(getActivity()));
            loadMapUtil.getMarkers().add(locationMarker);
            // Markers and the base map are refreshed asynchronously; any exception in this path is
            // printed and the marker may be left unchanged.
            floorMapView.getLMap().refreshMapMarkersAsync(loadMapUtil.getMarkers());
            floorMapView.getLMap().refreshMapAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换dataKeys
     */
    private void setChangeData(String dataKey) {
        // Swaps the loaded floor data and shows that floor's name on the floor label.
        loadMapUtil.onChangeDataKeys(dataKey);
        ViewFloor.setText(loadMapUtil.getFloorInfo(dataKey).name);
    }

    @Override
    public void onLoadMapStart() {

    }

    @Override
    public void onLoadMapEnd() {
        // In navigation mode the route is planned as soon as loading ends; isLoadEnd is set
        // afterwards.
        if (isNavigation) {
            startRoad();
        }
        isLoadEnd = true;
    }

    /**
     * 开始导航路线规划
     */
    public void startRoad() {
        // A point that isInSchool rejects is replaced by the school gate, with the gate's two
        // values swapped into the new array, and a toast names which end was moved.
        if (!Utils.getInstance().isInSchool(startLonlat)) {
            startLonlat = Utils.getInstance().getSchoolGateLocation();
            startLonlat = new double[]{startLonlat[1], startLonlat[0]};
            ToastUtil.showShort(getContext(), "您不在学校范围内，起点默认为校门口");
        }
        if (!Utils.getInstance().isInSchool(endLonlat)) {
            endLonlat = Utils.getInstance().getSchoolGateLocation();
            endLonlat = new double[]{endLonlat[1], endLonlat[0]};
            ToastUtil.showShort(getContext(), "您不在学校范围内，终点默认为校门口");
        }
        // Route items from any earlier search are cleared before the new search starts.
        floorItemsManager.clear();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Both ends use the same key, for zoneId "5" the string "ALL,5,510", so start and end are
        // searched in one data set.
        guidUtil.startSearchRoad("ALL," + zoneId + "," + zoneId + "10", startLonlat, "ALL," + zoneId + "," + zoneId + "10", endLonlat);
    }

    @Override
    public void onLoadMapFirstEnd(LoadMapDataUtil.InitInfo initInfo) {
        isLoadMapFristFinish = true;//首次加载完成 不再显示加载动画
        // The InitInfo is handed to the handler as message 2 so scale and centre are applied
        // through the handler.
        handler.sendMessage(handler.obtainMessage(2, initInfo));
    }

    @Override
    public void onDataKeysChangeStart() {

    }

    @Override
    public void onDataKeysChangeEnd(String newDataKeys) {

    }

    @Override
    public void onProgress(int position) {
        // Progress is forwarded as arg1 of message 1 only until the first load has finished.
        if (!isLoadMapFristFinish)
            handler.sendMessage(handler.obtainMessage(1, position, 0));
    }


    @Override
    public void onClick(MapPolygon mapPolygon, float[] screenPoint, float[] worldPoint, double[] lonLat) {

    }

    @Override
    public void onClick(MapController mapController, float[] screenPoint, float[] worldPoint, double[] lonLat) {
        // Taps are ignored in navigation mode. In picking mode the marker list is cleared first,
        // so only the latest pick is shown.
        if (!isNavigation) {//非导航选点
            loadMapUtil.getMarkers().clear();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            // The marker bounds are fixed in dp: with density 2 this gives a rectangle from (-50,
            // -56) to (50, 56) in pixels around the tap.
            RectF qidian = new RectF(-25 * density, -28 * density, 25 * density, 28 * density );
            lanlon = lonLat;
            if (isStart) {//起点
                MapMarker mapMarker = new MapMarker(worldPoint, BitmapFactory.decodeResource(getResources(), R.drawable.qidian), qidian);
                loadMapUtil.getMarkers().add(mapMarker);
                floorMapView.getLMap().refreshMapMarkersAsync(loadMapUtil.getMarkers());
                chooseLocationBar.setVisibility(View.VISIBLE);
            } else {
                MapMarker mapMarker = new MapMarker(worldPoint, BitmapFactory.decodeResource(getResources(), R.drawable.zhongdian), qidian);
                loadMapUtil.getMarkers().add(mapMarker);
                floorMapView.getLMap().refreshMapMarkersAsync(loadMapUtil.getMarkers());
                chooseLocationBar.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * True for car routes, false for walking; set by initData from the bean and by
     * setNavigationTitle.
     */
    private boolean isCarNagrtive = false;

    /**
     * 刷新 label 、线、 Markers
     */
    private void refreshFloorItems() {
        if (loadMapUtil.getMarkers().contains(startMaker)) {
            loadMapUtil.getMarkers().remove(startMaker);
        }
        if (loadMapUtil.getMarkers().contains(endMaker)) {
            loadMapUtil.getMarkers().remove(endMaker);
        }
        if (loadMapUtil.getMarkers().contains(carMaker)) {
            loadMapUtil.getMarkers().remove(carMaker);
        }
        if (loadMapUtil.getMarkers().contains(personMaker)) {
            loadMapUtil.getMarkers().remove(personMaker);
        }
        // The lines come from floorItemsManager, which holds the route drawn by the search, and
        // are refreshed together with the markers.
        ArrayList<MapLine> lines = floorItemsManager.getLines();
        if (labels != null && labels.size() > 0) {
            labels.addAll(labels);
        }
        float start[] = new float[2];
        float end[] = new float[2];
        floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(startLonlat, start);
        floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(endLonlat, end);
        // Start and end markers share one dp-based bounds box, and the mode marker uses a smaller
        // one.
        RectF qidianRef = ZMapUtil.pointRectF(getActivity(), 15, 20, 15, 20);
        RectF RectF = ZMapUtil.pointRectF(getActivity(), 10, 10, 10, 10);
        startMaker = new MapMarker(start, Utils.getInstance().stringToBitMap("qidian", "drawable", getActivity()), qidianRef);
        endMaker = new MapMarker(end, Utils.getInstance().stringToBitMap("zhongdian", "drawable", getActivity()), qidianRef);
        loadMapUtil.getMarkers().add(startMaker);
        loadMapUtil.getMarkers().add(endMaker);
        // The tab colours are set here as well, so they match the mode even when the route was
        // started from the intent rather than a button.
        if (isCarNagrtive) {//小车
            drive_img.setTextColor(getResources().getColor(R.color.white));
            walk_img.setTextColor(getResources().getColor(R.color.navigation_color));
            carMaker = new MapMarker(start, Utils.getInstance().stringToBitMap("che", "drawable", getActivity()), RectF);
            loadMapUtil.getMarkers().add(carMaker);
        } else {
            drive_img.setTextColor(getResources().getColor(R.color.navigation_color));
            walk_img.setTextColor(getResources().getColor(R.color.white));
            personMaker = new MapMarker(start, Utils.getInstance().stringToBitMap("xingren", "drawable", getActivity()), RectF);
            loadMapUtil.getMarkers().add(personMaker);
        }
        floorMapView.getLMap().refreshMapMarkersAsync(loadMapUtil.getMarkers());
        floorMapView.getLMap().refreshMapLinesAsync(lines);
    }

    @Override
    public void showAllFloor() {
        ViewFloor.setVisibility(View.GONE);
        floorListView.setVisibility(View.VISIBLE);
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < loadMapUtil.getDataInfoList().size(); i++) {
            stringList.add(loadMapUtil.getDataInfoList().get(i).name);
        }
        QuickAdapter<String> adapter = new QuickAdapter<String>(getContext(), R.layout.floor_list_item, stringList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.floor_name, item);
            }
        };
        floorListView.setAdapter(adapter);
        ListShow(floorListView);
    }

    /**
     * 收回楼层列表动画
     */
    private void ListHide(final ListView listView) {
        // Shrinks the list from 250 dp to 40 dp over one second, then swaps it back for the floor
        // label when the animation ends.
        ValueAnimator animator = ValueAnimator.ofInt(DensityUtil.dip2px(getContext(), 250), DensityUtil.dip2px(getContext(), 40));
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewFloor.setVisibility(View.VISIBLE);
                floorListView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                // The height is written into the existing layout params, and requestLayout applies
                // each animated value.
                listView.getLayoutParams().height = currentValue;
                listView.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * 显示楼层列表动画
     */
    private void ListShow(final ListView listView) {
        // Grows the list from 0 to 250 dp over one second; it has no end listener because the list
        // is already visible when this starts.
        ValueAnimator animator = ValueAnimator.ofInt(0, DensityUtil.dip2px(getContext(), 250));
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                listView.getLayoutParams().height = currentValue;
                listView.requestLayout();
            }
        });
        animator.start();
    }

    @Override
    public void setFloor(int index) {
        // Closing the list and updating the label happen here; the data switch is done by
        // onItemClick right after.
        ListHide(floorListView);
        nowFloor = index + 1;//修改楼层
        ViewFloor.setText(nowFloor + "F");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position picks the data entry, so the order shown in showAllFloor must match
        // getDataInfoList.
        if (parent.getId() == R.id.floor_listview) {//楼层列表
            setFloor(position);
            loadMapUtil.onChangeDataKeys(loadMapUtil.getDataInfoList().get(position).dataKeys);
        }

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public StatusController getStatusController() {
        // No status controller is used on this screen, so null is returned.
        return null;
    }

    private void ChooseSetTitle(String title) {
        tv_titile.setText(title);
    }
}
