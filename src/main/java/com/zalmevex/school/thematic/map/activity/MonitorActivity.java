/*
 * Shows a campus floor map with monitoring points for one category taken from the launching
 * intent, and lets the user zoom, switch floors, search, open a legend or point list, and locate
 * themselves. initMap hands the map view to LoadMapDataUtil, whose listener reports progress, the
 * first render and the full load. Those callbacks post messages to the handler or set the
 * isLoadMapFristFinish and isLoadEnd flags, which gate the floor button, location and marker
 * logic. Point lists come back from MonitorPresenter through setMonitorPoints and
 * replaceFloorMakers, which fetch icons with Glide and add markers to the marker list of
 * loadmaputil before refreshing the map. Location results arrive as EventBus events only while the
 * activity is resumed.
 */
package com.zalmevex.school.thematic.map.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.lorsavan.cache.ACache;
import com.github.lorsavan.libs.GuideView;
import com.github.lorsavan.utils.DensityUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.data.CarParkDataList;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.school.map.activity.MapSearchActivity;
import com.zalmevex.school.map.bean.SearchBean;
import com.zalmevex.school.map.utils.Utils;
import com.zalmevex.school.map.utils.ZMapUtil;
import com.zalmevex.school.thematic.map.R;
import com.zalmevex.school.thematic.map.bean.MonitorPointBean;
import com.zalmevex.school.thematic.map.presenter.MonitorPresenter;
import com.zalmevex.school.thematic.map.utils.LoadMapDataUtil;
import com.zalmevex.school.thematic.map.view.LocationButton;
import com.zalmevex.school.thematic.map.view.WaveLoadingView;
import com.zalmevex.school.thematic.map.viewInterface.MonitorInterface;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own listener for view clicks, map clicks, floor list items and map scale changes,
 * and as the MonitorInterface view that the presenter calls back with point lists.
 */
public class MonitorActivity extends BaseActivity implements View.OnClickListener, MapController.OnClickListener, AdapterView.OnItemClickListener, MonitorInterface, MapController.OnScaleListener {
    private View zoomOut;
    private View zoomIn;
    private LocationButton locationButton;
    private TextView floor;
    private ListView floorList;
    private View search;
    private ImageView monitorMenu;
    private View legend;
    private Toolbar toolbar;
    private ImageView back;
    private TextView monitorTitle;
    private GuideView guideView;
    private GuideView guideView2;
    private GuideView guideView3;
    private GuideView guideView4;
    private FloorMapView2 floorMapView;
    private LinearLayout mapRoot;
    /**
     * Read from the isShowInfo intent extra in initMap; when true a marker tap offers the device
     * detail screen, otherwise the video screen.
     */
    private boolean isShowInfo = false;
    private WaveLoadingView mWaveLoadingView;
    private MonitorPresenter presenter;
    private int guideIndex = 0;
    /**
     * One-based floor number shown on the floor button, set from the list position in setFloor.
     */
    private int nowFloor = 1;
    /**
     * Set only at the end of onLoadMapEnd, after the floor list adapter exists; until then the
     * floor button only shows a toast and scale or data-key changes leave point markers alone.
     */
    private boolean isLoadEnd = false;
    /**
     * Markers built by replaceFloorMakers, kept apart so they can be pulled out of the loadmaputil
     * marker list when the floor changes or the map leaves room scale.
     */
    private ArrayList<MapMarker> mapMarkers = new ArrayList<>();
    /**
     * Last inRoom flag from onScale, read by onDataKeysChangeEnd to decide whether a new floor
     * needs a point request.
     */
    private boolean isInRoom = false;
    /**
     * Data key of the floor on display, recorded in onDataKeysChangeEnd; onScale reads its last
     * six characters.
     */
    private String nowDataKey = "";
    /**
     * Only decremented, when an icon load fails in replaceFloorMakers.
     */
    int count = 0;
    private ArrayList<MapLabel> mapLabels = new ArrayList<>();
    /**
     * The marker for the user's position; getGPS removes the previous one before adding a new one,
     * so repeated fixes leave one such marker in the list.
     */
    private MapMarker locationMarker;

    /**
     * Set once in onLoadMapFristEnd when the map first renders; it stops progress updates to the
     * loading view and enables the location button.
     */
    private boolean isLoadMapFristFinish = false;

    @Override
    public void onResume() {
        // Registration happens on each resume and is undone in onPause, so location events reach
        // the activity only while it is in front; bus exceptions are printed and otherwise
        // ignored.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Paired with the register call in onResume; unregistering here keeps location events from
        // reaching a paused activity.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_monitor;
    }

    @Override
    public void initView(View mView) {
        hideToolBar();
        initToolBar();
        // initMap creates floorMapView and loadmaputil, which the zoom, location and floor
        // handlers set up below use when they fire.
        initMap();
        zoomIn = (View) findViewById(R.id.zoom_in);
        zoomOut = (View) findViewById(R.id.zoom_out);
        floor = (TextView) findViewById(R.id.floor);
        floorList = (ListView) findViewById(R.id.floor_listview);
        locationButton = (LocationButton) findViewById(R.id.location);
        search = (View) findViewById(R.id.search);
        monitorMenu = (ImageView) findViewById(R.id.monitor_search_change);
        legend = (View) findViewById(R.id.legend);
        monitorTitle = (TextView) findViewById(R.id.monitor_title);
        zoomOut.setOnClickListener(this);
        zoomIn.setOnClickListener(this);
        floor.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        search.setOnClickListener(this);
        monitorMenu.setOnClickListener(this);
        floorList.setOnItemClickListener(this);
        legend.setOnClickListener(this);
        // The intent must carry an ID string; only the value "302" keeps the monitor menu button
        // visible, and any other ID hides it.
        Intent intent = getIntent();
        monitorTitle.setText(intent.getStringExtra("TITLE"));
        if (!intent.getStringExtra("ID").equals("302")) {
            monitorMenu.setVisibility(View.GONE);
        }
        // Runs last because every guide targets one of the views found above.
        setGuideView();
    }

    /**
     * Builds four guide overlays that walk the user through search, legend, floor button and
     * location button in that order. Each overlay's click hides it and shows the next, and only
     * the fourth calls showOnce on all four. The first overlay is shown at the end of this method.
     */
    private void setGuideView() {
        ImageView iv = new ImageView(this);
        iv.setBackgroundResource(R.drawable.monitor_guide6);
        guideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(search)
                .setWidthHight(DensityUtils.dp2px(getContext(), 160), DensityUtils.dp2px(getContext(), 90))
                .setCustomGuideView(iv)
                .setDirction(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setRadius(5)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView.hide();
                        guideView2.show();
                    }
                })
                .build();

        ImageView iv2 = new ImageView(this);
        iv2.setImageResource(R.drawable.monitor_guide5);

        guideView2 = GuideView.Builder
                .newInstance(this)
                .setTargetView(legend)
                .setWidthHight(DensityUtils.dp2px(getContext(), 150), DensityUtils.dp2px(getContext(), 108))
                .setCustomGuideView(iv2)
                .setOffset(0, DensityUtils.dp2px(getContext(), -20))
                .setDirction(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setRadius(5)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView2.hide();
                        guideView3.show();
                    }
                })
                .build();

        ImageView iv3 = new ImageView(this);
        iv3.setImageResource(R.drawable.monitor_guide8);

        guideView3 = GuideView.Builder
                .newInstance(this)
                .setTargetView(floor)
                .setWidthHight(DensityUtils.dp2px(getContext(), 150), DensityUtils.dp2px(getContext(), 108))
                .setCustomGuideView(iv3)
                .setDirction(GuideView.Direction.LEFT_TOP)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setRadius(DensityUtils.dp2px(getContext(), 20))
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView3.hide();
                        guideView4.show();
                    }
                }).build();

        ImageView iv4 = new ImageView(this);
        iv4.setImageResource(R.drawable.monitor_guide);

        guideView4 = GuideView.Builder
                .newInstance(this)
                .setTargetView(locationButton)
                .setWidthHight(DensityUtils.dp2px(getContext(), 150), DensityUtils.dp2px(getContext(), 108))
                .setCustomGuideView(iv4)
                .setDirction(GuideView.Direction.RIGHT_TOP)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setRadius(5)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // Tapping the last guide closes the tour and marks every guide with
                        // showOnce.
                        guideView4.hide();
                        guideView.showOnce();
                        guideView2.showOnce();
                        guideView3.showOnce();
                        guideView4.showOnce();
                    }
                }).build();
        guideView.show();
    }

    /**
     * Bound to the looper of the thread that constructs the activity. It handles three message
     * kinds: 1 carries load progress in arg1, 2 carries the InitInfos of the first render in obj,
     * and 3 stops the mixed location service.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Progress messages queued before the first render may still arrive after it;
                    // this check drops them so the loading view is not updated once hidden.
                    if (!isLoadMapFristFinish) {
                        mWaveLoadingView.setPercent(msg.arg1);
                    }
                    break;
                case 2:
                    // Hides the loading view, then applies the scale and centre from the first
                    // render's InitInfos.
                    mWaveLoadingView.setVisibility(View.GONE);
                    LoadMapDataUtil.InitInfos infos = (LoadMapDataUtil.InitInfos) msg.obj;
                    floorMapView.getLMap().setMapScale(infos.scale);
                    floorMapView.getLMap().setMapCenter(infos.centerWorld);
                    break;
                case 3:
                    // Sent whenever a location result or error arrives, so location stops after
                    // the first outcome of each button tap.
                    MixLocation.getInstance().stopMixLocation();
                    break;
            }
            return true;
        }
    });

    /**
     * Creates the map view in code, adds it to map_root filling the parent, configures its
     * built-in controls and starts loading the map through LoadMapDataUtil.
     */
    private void initMap() {

        isShowInfo = getIntent().getBooleanExtra("isShowInfo", false);
        mWaveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoading);
        mapRoot = (LinearLayout) findViewById(R.id.map_root);
        floorMapView = new FloorMapView2(getActivity());
        floorMapView.setLayoutParams(new LinearLayout.LayoutParams(
                //手机屏幕宽
                LinearLayout.LayoutParams.MATCH_PARENT,
                //手机屏幕高
                LinearLayout.LayoutParams.MATCH_PARENT));
        mapRoot.addView(floorMapView);

        Bitmap compassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zhinanzhen);
        floorMapView.getLMap().setOnMapClickListener(this);
        // The built-in floor view and zoom view are hidden because this activity supplies its own
        // floor list and zoom buttons.
        floorMapView.getFloorView().setVisibility(View.GONE);
        floorMapView.getLMap().showZoomView(false, null, null, null, null);
        floorMapView.getLMap().showCompass(true, compassBitmap, compassBitmap, 15, 65);
        floorMapView.getLMap().showProgressAsync(false);
        floorMapView.getLMap().showMeasure(true, 0, 0);

        // The listener fields passed here are field initialisers, so they are already set when
        // initMap runs.
        loadmaputil = new LoadMapDataUtil(loadMapDataListener, floorMapView, modelClickListener, carberthListener, true);
        loadmaputil.addScalaListener(this);
        CarParkDataList.SinglePark singlePark = new CarParkDataList.SinglePark();

        int carparkid = 1000;
        singlePark.carparkid = carparkid;

        // Static path assigned before showMap is called, so the load below sees it.
        LoadMapDataUtil.mapFilePath = "hhxy";

        // The keys are built by string concatenation: the second argument is "ALL,1000" and the
        // third is "ALL,1000,100010", since carparkid + "10" appends the text 10 to 1000.
        loadmaputil.showMap(singlePark, "ALL," + carparkid, "ALL," + carparkid + "," + carparkid + "10");
    }

    private void initToolBar() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Creates the presenter that later calls setMonitorPoints or replaceFloorMakers; the result of
     * ACache.get is not kept.
     */
    @Override
    public Presenter initData() {
        presenter = new MonitorPresenter(this);
        ACache.get(getApplicationContext());

        return presenter;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id of the clicked control.
        int viewId = v.getId();
        if (viewId == R.id.zoom_in) {
            floorMapView.getLMap().animateZoomIn();
        } else if (viewId == R.id.zoom_out) {
            floorMapView.getLMap().animateZoomOut();
        } else if (viewId == R.id.search) {
            // Search results come back in onActivityResult with request code 0 and result code
            // 100.
            startActivityForResult(new Intent(getApplicationContext(), MapSearchActivity.class)
                    .putExtra("zoneid", "1000").putExtra("isShowDepartment", false), 0);
        } else if (viewId == R.id.monitor_search_change) {
            getIntent().getStringExtra("ID");
            startActivity(new Intent(getApplicationContext(), MonitorMarkListActivity.class).putExtra("ZONEID", "1000").putExtra("MID", getIntent().getStringExtra("ID")));
        } else if (viewId == R.id.floor) {
            // The floor list only has an adapter after onLoadMapEnd, so until isLoadEnd is set a
            // tap only shows a toast.
            if (isLoadEnd)
                ListShow(floorList);
            else
                ToastUtil.showShort(getContext(), "地图未加载完毕，请稍等!");
        } else if (viewId == R.id.legend) {
            startActivity(new Intent(getContext(), MonitorLegendActivity.class).putExtra("ID", getIntent().getStringExtra("ID")));
        } else if (viewId == R.id.location) {

            // Location starts only after the first render; the result or error then arrives
            // through the EventBus subscribers below, which hide the progress again.
            if (isLoadMapFristFinish) {
                MixLocation.getInstance().startMixLocation();
                locationButton.showProgress();
            } else {
                ToastUtil.showShort(getContext(), "地图正在初始化");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocation(MixLocation.MixLocationResult mixLocationResult) {
        handler.sendEmptyMessage(3);
        if (mixLocationResult != null) {
            getLonLat(mixLocationResult);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorLocation(ArrayList<Integer> errorCodes) {
        handler.sendEmptyMessage(3);
        if (errorCodes != null) {
            locationButton.hideProgress();
            ToastUtil.showShort(getContext(), "定位失败");
        }
    }

    /**
     * Holds the last fix, longitude at index 0 and latitude at index 1; getLonLat fills it and
     * getGPS reads it.
     */
    private double[] locLanlat = new double[2];


    /**
     * Stores the fix and, only after the first render, checks it against the campus bounds;
     * inside, the fix is plotted, outside, a toast is shown. Progress is hidden in both of those
     * cases, but not when the map has not rendered yet.
     */
    public void getLonLat(MixLocation.MixLocationResult mixLocationResult) {

        if (mixLocationResult == null) {
            ToastUtil.showShort(getContext(), "定位失败");
        } else {
            locLanlat[0] = mixLocationResult.longitude;
            locLanlat[1] = mixLocationResult.latitude;

            if (isLoadMapFristFinish) {
                if (Utils.getInstance().isInSchool(locLanlat)) {
                    getGPS(mixLocationResult);
                } else {
                    ToastUtil.showShort(getContext(), "您不在校园范围内!");
                }
                locationButton.hideProgress();
            }
        }
    }

    /**
     * Centres the map on the fix, switches to the floor named by the result key once the full load
     * has finished, then converts the fix to world coordinates and replaces the location marker.
     * Any exception is printed and leaves the marker list as it was at that point.
     */
    private void getGPS(MixLocation.MixLocationResult mixLocationResult) {

        try {
            float[] world = new float[2];
            floorMapView.getLMap().animateToLonlat(locLanlat);
            if (isLoadEnd) {
                if (mixLocationResult.key != null) {
                    setChangeData(mixLocationResult.key);
                }
            }

            // The conversion writes into world, which then anchors the new marker.
            floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(locLanlat, world);

            // Removing the previous marker first keeps only one location marker in the list across
            // repeated fixes.
            if (loadmaputil.getMarkers().contains(locationMarker)) {
                loadmaputil.getMarkers().remove(locationMarker);
            }

            locationMarker = new MapMarker(world, Utils.getInstance().stringToBitMap("gps_location", "drawable", getContext()), ZMapUtil.getRectF2(getActivity()));
            loadmaputil.getMarkers().add(locationMarker);
            // Marker refresh and map redraw both run asynchronously on the map.
            floorMapView.getLMap().refreshMapMarkersAsync(loadmaputil.getMarkers());
            floorMapView.getLMap().refreshMapAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the loader to switch to key, whose end is reported in onDataKeysChangeEnd, and labels
     * the floor button with that key's floor name straight away.
     */
    private void setChangeData(String key) {

        loadmaputil.onChangeDataKeys(key);
        floor.setText(loadmaputil.getFloorInfo(key).name);

    }

    /**
     * Shrinks the list from its measured height to 0 over one second by rewriting its layout
     * height on each frame; the floor button reappears only when the animation ends.
     */
    private void ListHide(final ListView listView) {
        final int height = listView.getMeasuredHeight();
        final ValueAnimator animator = ValueAnimator.ofInt(height, 0);
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                floor.setVisibility(View.VISIBLE);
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
                int h = (int) animation.getAnimatedValue();
                listView.getLayoutParams().height = h;
                listView.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Hides the floor button and grows the list from 0 over one second to the gap between the
     * legend's bottom and the zoom-out button's top, less 20dp.
     */
    private void ListShow(final ListView listView) {
        floor.setVisibility(View.GONE);
        // For example, zoomOut top at 900px, legend bottom at 300px and 20dp = 60px at density 3
        // give a list height of 540px.
        int base = zoomOut.getTop() - legend.getBottom() - DensityUtils.dp2px(getApplicationContext(), 20);
        final ValueAnimator animator = ValueAnimator.ofInt(0, base);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (int) animation.getAnimatedValue();
                listView.getLayoutParams().height = h;
                listView.requestLayout();
            }
        });
        animator.start();
    }

    @Override
    public void onClick(MapController mapController, float[] world, float[] screen, double[] latLon) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes getDataInfoList directly because the adapter in onLoadMapEnd was
        // built from that list in the same order.
        if (parent.getId() == R.id.floor_listview) {
            setFloor(position);
            // New points for the chosen floor come through onDataKeysChangeEnd once the key change
            // finishes.
            loadmaputil.onChangeDataKeys(loadmaputil.getDataInfoList().get(position).dataKeys);
        }
    }

    /**
     * Closes the list and labels the button from the position, so position 0 shows "1F"; the label
     * is the position number, not the floor name that setChangeData uses.
     */
    public void setFloor(int i) {
        ListHide(floorList);
        nowFloor = i + 1;
        floor.setText(nowFloor + "F");
    }

    @Override
    public void setMonitorPoints(List<MonitorPointBean> objects) {
        for (final MonitorPointBean monitorPointBean : objects) {
            subBitmap(monitorPointBean);
        }
    }


    @Override
    public void replaceFloorMakers(final List<MonitorPointBean> monitorPointBeen) {
        loadmaputil.getMarkers().removeAll(mapMarkers);
        mapMarkers.clear();
        for (final MonitorPointBean monitorPointBean : monitorPointBeen) {
            // Icon URL is the root URL, then the zhuantitu folder, then the point's icon name.
            Glide.with(mContext)
                    .load(URLUtil.rootURL + "zhuantitu/" + monitorPointBean.getIcon())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            count--;
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Coordinate element 0 goes to latlon[0] and element 1 to latlon[1];
                            // map2World2f then places the marker in world coordinates.
                            double[] latlon = new double[2];
                            latlon[0] = monitorPointBean.getCoordinate().getDoubleValue(0);
                            latlon[1] = monitorPointBean.getCoordinate().getDoubleValue(1);
                            MapMarker mapMarker = new MapMarker(com.zalmevex.school.thematic.map.utils.ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), bitmap, com.zalmevex.school.thematic.map.utils.ZMapUtil.pointRectF(getActivity(), 0, 0, 20, 50));
                            mapMarker.setOnClickListener(new MapMarker.OnMarkerClickListener() {
                                @Override
                                public void onClick(MapMarker mapMarker) {
                                    // Both dialogs pass the point id as the ID string; the detail
                                    // screen also gets this activity's category ID as TYPE.
                                    if (isShowInfo) {
                                        android.support.v7.app.AlertDialog builder = new android.support.v7.app.AlertDialog.Builder(getActivity())
                                                .setTitle(monitorPointBean.getName())
                                                .setMessage("是否查看设备详情？")
                                                .setNegativeButton("取消", null)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        startActivity(new Intent(MonitorActivity.this.getContext(), MonitorInfoActivity.class).putExtra("ID", monitorPointBean.getPointid() + "").putExtra("TYPE", MonitorActivity.this.getIntent().getStringExtra("ID")));
                                                    }
                                                }).create();
                                        builder.show();
                                    } else {
                                        android.support.v7.app.AlertDialog builder = new android.support.v7.app.AlertDialog.Builder(getActivity())
                                                .setTitle(monitorPointBean.getName())
                                                .setMessage("是否查看监控画面？")
                                                .setNegativeButton("取消", null)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        Intent intent = new Intent(MonitorActivity.this.getContext(), MonitorVideoActivity.class);
                                                        intent.putExtra("ID", monitorPointBean.getPointid() + "");



                                                        startActivity(intent);

                                                    }
                                                }).create();


                                        builder.show();
                                    }
                                }
                            }, bitmap);

                            // Tracked in mapMarkers as well as the loadmaputil list so the next
                            // replacement, or leaving room scale, can remove it.
                            mapMarkers.add(mapMarker);
                            loadmaputil.getMarkers().add(mapMarker);
                            floorMapView.getLMap().refreshMapMarkersAsync(loadmaputil.getMarkers());
                            if (monitorPointBeen.indexOf(monitorPointBean) == count - 1) {
                            }

                        }
                    });
        }
        // Runs straight after the requests are issued. At this point mapMarkers holds only markers
        // whose callbacks have already completed; each later callback adds its own marker.
        loadmaputil.getMarkers().removeAll(mapMarkers);
        loadmaputil.getMarkers().addAll(mapMarkers);
        floorMapView.getLMap().refreshMapMarkersAsync(loadmaputil.getMarkers());
    }

    /**
     * Loads one point's icon and, when ready, adds a marker at the point's coordinate with the
     * same dialog choice as replaceFloorMakers; a failed load only calls the superclass handler
     * and adds nothing.
     */
    private void subBitmap(final MonitorPointBean monitorPointBean) {
        Glide.with(mContext)
                .load(URLUtil.rootURL + "zhuantitu/" + monitorPointBean.getIcon())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        double[] latlon = new double[2];
                        latlon[0] = monitorPointBean.getCoordinate().getDoubleValue(0);
                        latlon[1] = monitorPointBean.getCoordinate().getDoubleValue(1);

                        MapMarker mapMarker = new MapMarker(com.zalmevex.school.thematic.map.utils.ZMapUtil.map2World2f(floorMapView.getLMap(), latlon), resource, com.zalmevex.school.thematic.map.utils.ZMapUtil.pointRectF(getActivity(), 0, 0, 20, 50));
                        mapMarker.setOnClickListener(new MapMarker.OnMarkerClickListener() {
                            @Override
                            public void onClick(MapMarker mapMarker) {
                                getIntent();
                                if (isShowInfo) {
                                    android.support.v7.app.AlertDialog builder = new android.support.v7.app.AlertDialog.Builder(getActivity())
                                            .setTitle(monitorPointBean.getName())
                                            .setMessage("是否查看设备详情？")
                                            .setNegativeButton("取消", null)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startActivity(new Intent(MonitorActivity.this.getContext(), MonitorInfoActivity.class).putExtra("ID", monitorPointBean.getPointid() + "").putExtra("TYPE", MonitorActivity.this.getIntent().getStringExtra("ID")));
                                                }
                                            }).create();

                                    builder.show();
                                } else {
                                    android.support.v7.app.AlertDialog builder = new android.support.v7.app.AlertDialog.Builder(getActivity())
                                            .setTitle(monitorPointBean.getName())
                                            .setMessage("是否查看监控画面？")
                                            .setNegativeButton("取消", null)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    Intent intent = new Intent(MonitorActivity.this.getContext(), MonitorVideoActivity.class);
                                                    intent.putExtra("ID", monitorPointBean.getPointid() + "");


                                                    startActivity(intent);

                                                }
                                            }).create();

                                    builder.show();
                                }

                            }
                        }, resource);

                        // Added only to the loadmaputil list, not to mapMarkers.
                        loadmaputil.getMarkers().add(mapMarker);
                        floorMapView.getLMap().refreshMapMarkersAsync(loadmaputil.getMarkers());

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });

    }

    /**
     * Created in initMap; owns the marker list that every marker method here adds to and removes
     * from.
     */
    private LoadMapDataUtil loadmaputil;

    @Override
    public void onScale(MapController mapController, float scale, boolean inRoom) {

        isInRoom = inRoom;
        if (isLoadEnd) {
            if (inRoom) {
                Intent intent = getIntent();
                // With nowDataKey "ALL,1000,100010" this gives "100010".
                String floor = nowDataKey.substring(nowDataKey.length() - 6, nowDataKey.length());
                presenter.requestPointList(floor, intent.getStringExtra("ID"));
            } else {
                loadmaputil.getMarkers().removeAll(mapMarkers);
                floorMapView.getLMap().refreshMapMarkersAsync(loadmaputil.getMarkers());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            List<SearchBean> list = (List<SearchBean>) data.getSerializableExtra("SearchBeans");
            mapLabels.clear();
            for (SearchBean bean : list
                    ) {
                MapLabel label = new MapLabel(bean.getName(), com.zalmevex.school.thematic.map.utils.ZMapUtil.map2World2f(floorMapView.getLMap(), bean.getLocation()), 25, Color.BLACK, Color.WHITE);
                floorMapView.getLMap().animateToLonlat(bean.getLocation());
                mapLabels.add(label);
            }
            floorMapView.getLMap().refreshMapLabelsAsync(mapLabels);
        }
    }

    /**
     * Receives load events from LoadMapDataUtil and turns them into handler messages, flags and
     * point requests.
     */
    private LoadMapDataUtil.LoadMapDataListener loadMapDataListener = new LoadMapDataUtil.LoadMapDataListener() {
        @Override
        public void onLoadMapStart() {

        }

        @Override
        public void onLoadMapEnd() {
            // The first data info supplies the key for the initial point request.
            String floor = loadmaputil.getDataInfoList().get(0).dataKeys;

            Intent intent = getIntent();
            // Keeps the four characters before the last two of the key and appends "00"; a key
            // ending in "100010" yields "100000".
            String floor1 = floor.substring(floor.length() - 6, floor.length() - 2) + "00";
            presenter.requestPointList(floor1, intent.getStringExtra("ID"));

            List<String> floors = new ArrayList<>();
            for (int i = 0; i < loadmaputil.getDataInfoList().size(); i++) {
                floors.add(loadmaputil.getDataInfoList().get(i).name);
            }
            QuickAdapter<String> adapter = new QuickAdapter<String>(getApplicationContext(), R.layout.floor_list_item, floors) {
                @Override
                protected void convert(BaseAdapterHelper helper, String item) {
                    helper.setText(R.id.floor_name, item);
                }
            };
            floorList.setAdapter(adapter);
            // Set last, after the adapter is in place, so once the flag is true the floor button
            // opens a filled list.
            isLoadEnd = true;
        }

        @Override
        public void onLoadMapFristEnd(LoadMapDataUtil.InitInfos infos) {
            // The flag is set before posting message 2, so progress messages still queued are
            // ignored by the handler.
            isLoadMapFristFinish = true;
            handler.sendMessage(handler.obtainMessage(2, infos));
        }

        @Override
        public void onDataKeysChangeStart() {

        }

        @Override
        public void onDataKeysChangeEnd(String dataKeys) {
            nowDataKey = dataKeys;

            if (isLoadEnd) {
                if (isInRoom) {
                    Intent intent = getIntent();
                    String floor = dataKeys.substring(dataKeys.length() - 6, dataKeys.length());
                    presenter.requestPointList(floor, intent.getStringExtra("ID"));
                } else {
                    loadmaputil.getMarkers().removeAll(mapMarkers);
                    floorMapView.getLMap().refreshMapMarkersAsync(loadmaputil.getMarkers());
                }
            }
        }

        @Override
        public void onProgress(int progress) {
            // Progress is forwarded only until the first render; arg1 carries the value the
            // handler passes to the loading view.
            if (!isLoadMapFristFinish) {
                handler.sendMessage(handler.obtainMessage(1, progress, 0));
            }

        }
    };


    /**
     * Given to LoadMapDataUtil for model polygon taps; the body is empty, so such taps have no
     * effect here.
     */
    private MapPolygon.OnClickListener modelClickListener = new MapPolygon.OnClickListener() {
        @Override
        public void onClick(MapPolygon mapPolygon, float[] float2s, float[] float22, double[] doubles) {

        }
    };

    /**
     * Given to LoadMapDataUtil for berth polygon taps; like the model listener, it does nothing.
     */
    private MapPolygon.OnClickListener carberthListener = new MapPolygon.OnClickListener() {
        @Override
        public void onClick(MapPolygon mapPolygon, float[] float2s, float[] float22, double[] doubles) {

        }
    };
}
