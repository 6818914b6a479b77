/*
 * Drives a 2D campus floor-map screen: it loads the map through LoadMapDataUtil behind a wave
 * progress view, lets the user switch floors from an animated list, and draws room bubbles fetched
 * from the server for the current floor. initView reads the fragment arguments, then runs initMap,
 * loadMap and getSchoolRange in that order, because loading needs the map view and the ids. Load
 * callbacks reach the views through a Handler, and location fixes arrive as EventBus events
 * between onResume and onPause. Bubble markers and search-result markers share the marker list
 * held by loadMapUtils. Tapping a polygon, a bubble or a search result fills the sliding bottom
 * panel with a detail fragment, and a plain map tap closes it.
 */
package com.zalmevex.school.map.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.enclose.entity.CarBerthData;
import com.zalmevex.library.touchslide.DensityUtil;
import com.zalmevex.library.touchslide.OnSlideListener;
import com.zalmevex.library.touchslide.TouchSlideView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.data.CarParkDataList;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.activity.Data3DActivity;
import com.zalmevex.school.map.activity.MapSearchActivity;
import com.zalmevex.school.map.activity.NavigationOptionsActivity;
import com.zalmevex.school.map.bean.BaseStateBean;
import com.zalmevex.school.map.bean.RoomBubbleBean;
import com.zalmevex.school.map.bean.SearchBean;
import com.zalmevex.school.map.bean.ToConfigureBeen;
import com.zalmevex.school.map.utils.LoadMapDataUtil;
import com.zalmevex.school.map.utils.Utils;
import com.zalmevex.school.map.utils.ZMapUtil;
import com.zalmevex.school.map.view.LocationButton;
import com.zalmevex.school.map.view.WaveLoadingView;
import com.zalmevex.school.map.viewInterface.Data2DInterface;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own listener for view clicks, floor-list item clicks, touches on the search field,
 * slide events from the bottom panel and taps on empty map area, so each callback branches on the
 * view id or direction it receives.
 */
public class Data2DMapFragment extends BaseFragment implements View.OnClickListener, Data2DInterface, AdapterView.OnItemClickListener, View.OnTouchListener, OnSlideListener, MapController.OnClickListener {

    /**
     * Argument keys. Both id values are read as strings and parsed with Integer.parseInt in
     * initView, so they must hold decimal integers or the view setup throws.
     */
    public static final String MAP_2D_ID = "MAP_2D_ID";
    public static final String MAP_3D_ID = "MAP_3D_ID";
    /**
     * The path stored under this key is copied into the static LoadMapDataUtil.mapFilePath before
     * the map loads and again before navigation starts.
     */
    public static final String MAP_PATH = "MAP_PATH";
    /**
     * The value under this key becomes the static URLUtil.rootURL, which getSchoolRange uses to
     * build its request.
     */
    public static final String MAP_URL = "MAP_URL";
    private FloorMapView2 floorMapView;

    /**
     * One-based floor number, set by setFloor to list position + 1 and sent to the room detail
     * panel as text such as "2F".
     */
    private int nowFloor = 1;

    private View viewZoomOut;
    private View viewZoomIn;
    private IconView btnSearchBack;
    private IconView searchEditDel;

    private TextView viewFloor;
    private ListView floorListView;

    /**
     * Set by onLoadMapEnd. While it is false, the floor button only shows a toast and location
     * fixes are stored but not applied to the map.
     */
    private boolean isLoadMapFinish = false;//是否加载完成
    /**
     * Set when the first load completes. It stops progress updates from reaching the wave view and
     * lets the search field open the search screen.
     */
    private boolean isLoadMapFristFinish = false;
    private LoadMapDataUtil loadMapUtils;
    /**
     * Comma-separated data keys of the floor shown last, saved in onDataKeysChangeEnd. getMakers
     * uses its third field as the polygon id.
     */
    private String newDataKeys;
    /**
     * Labels currently drawn on the map. Each clear action, closeMenu and the parking-berth click
     * empty this list and redraw from it.
     */
    private ArrayList<MapLabel> labels = new ArrayList<>();

    private TextView titleText;
    private EditText editSearch;
    private TouchSlideView touchSlideView;

    private View clearView;
    private Toolbar toolbar;
    private MapMarker locationMarker;

    /**
     * Bubble images. The first is the marker icon, and the second is passed to the marker together
     * with its click listener.
     */
    private Bitmap bubBitMap, bubBitMaps;

    /**
     * Name of the last polygon tapped, stored by modelClickListener and passed to the room detail
     * panel by carberthListener.
     */
    private String roomName;

    private WaveLoadingView mWaveLoadingView;

    private TextView cler, change;
    private Bitmap compassBitmap;

    private int map3dId;
    private int map2dId;
    private String filePath;
    private LocationButton btnLocation;
    private View btnNavigation;
    private View btnChangeSchool;

    @Override
    public int getLayout() {
        return R.layout.fragment_2d_map;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Subscribes this fragment to location and error events and starts positioning. Any exception,
     * such as one from registering twice, is printed so resume still completes.
     */
    @Override
    public void onResume() {
        try {
            EventBus.getDefault().register(this);
            MixLocation.getInstance().startMixLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Undoes onResume so no location events reach a paused fragment. Exceptions are printed in the
     * same way.
     */
    @Override
    public void onPause() {
        try {
            EventBus.getDefault().unregister(this);
            MixLocation.getInstance().stopMixLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void initView(View mView) {
        cler = (TextView) mView.findViewById(R.id.cler);
        change = (TextView) mView.findViewById(R.id.change);
        cler.setOnClickListener(this);
        change.setOnClickListener(this);
        String baseUrl = getArguments().getString(MAP_URL);
        // rootURL is static, so it is set here before getSchoolRange reads it at the end of this
        // method.
        URLUtil.rootURL = baseUrl;
        map3dId = Integer.parseInt(getArguments().getString(MAP_3D_ID));
        map2dId = Integer.parseInt(getArguments().getString(MAP_2D_ID));
        filePath = getArguments().getString(MAP_PATH);
        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        TextView btnLeft = (TextView) mView.findViewById(R.id.btn_left);
        titleText = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        touchSlideView = (TouchSlideView) mView.findViewById(R.id.touchSlideView);
        btnSearchBack = (IconView) mView.findViewById(R.id.map_search_back);
        viewZoomOut = mView.findViewById(R.id.zoom_out);
        viewZoomIn = mView.findViewById(R.id.zoom_in);
        btnLocation = (LocationButton) mView.findViewById(R.id.location);
        btnNavigation = mView.findViewById(R.id.navigation);
        btnChangeSchool = mView.findViewById(R.id.map3d);
        clearView = mView.findViewById(R.id.clear);
        mWaveLoadingView = (WaveLoadingView) mView.findViewById(R.id.waveLoading);
        viewFloor = (TextView) mView.findViewById(R.id.floor);

        touchSlideView.setOnSlideListener(this);
        btnLocation.hideProgress();

        btnLocation.setOnClickListener(this);
        btnNavigation.setOnClickListener(this);
        btnSearchBack.setOnClickListener(this);
        viewZoomIn.setOnClickListener(this);
        viewZoomOut.setOnClickListener(this);
        clearView.setOnClickListener(this);
        btnChangeSchool.setOnClickListener(this);
        viewFloor.setOnClickListener(this);
        // Collapses the toolbar to zero height, the state that onSlideEnd checks through
        // getMeasuredHeight, and then closes the panel.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.getLayoutParams().height = 0;
                closeMenu();
            }
        });
        titleText.setText("详情");

        floorListView = (ListView) mView.findViewById(R.id.floor_listview);
        floorListView.setOnItemClickListener(this);
        editSearch = (EditText) mView.findViewById(R.id.edit_search);
        editSearch.setOnTouchListener(this);

        // This looks up the same view id as btnSearchBack, so both fields point at one view, and
        // its clicks go to the map_search_back branch of onClick.
        searchEditDel = (IconView) mView.findViewById(R.id.map_search_back);
        searchEditDel.setOnClickListener(this);

        // initMap has to run first because loadMap hands floorMapView to LoadMapDataUtil.
        initMap(mView);
        loadMap();
        getSchoolRange();
    }


    /**
     * Registers the fragment for taps on empty map area, decodes the compass and bubble bitmaps
     * once, and hides the map's own floor selector and zoom view because the layout supplies its
     * own controls. The compass is drawn at offset 15, 65.
     */
    private void initMap(View mView) {
        floorMapView = (FloorMapView2) mView.findViewById(R.id.floorMapView);
        floorMapView.getLMap().setOnMapClickListener(this);
        compassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zhinanzhen);
        bubBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.bubble);

        bubBitMaps = BitmapFactory.decodeResource(getResources(), R.drawable.bubbles);
        floorMapView.getFloorView().setVisibility(View.GONE);
        floorMapView.getLMap().showZoomView(false, null, null,
                null, null);

        floorMapView.getLMap().showCompass(true, compassBitmap,
                compassBitmap, 15, 65);
        floorMapView.getLMap().showProgressAsync(false);


        floorMapView.getLMap().showMeasure(true, 0, 0);

    }


    private void loadMap() {
        // Wires the load listener and the two polygon listeners into the loader.
        // modelClickListener handles zoomed-out taps and carberthListener handles zoomed-in taps.
        loadMapUtils = new LoadMapDataUtil(loadMapDataListener, floorMapView, modelClickListener, carberthListener, true);
        CarParkDataList.SinglePark singlePark = new CarParkDataList.SinglePark();
        singlePark.carparkid = map2dId;
        // Static path shared with LoadMapDataUtil. It has to be set before showMap reads the map
        // files.
        LoadMapDataUtil.mapFilePath = filePath;
        // The keys are built by string concatenation, so "10" is appended as digits. For map2dId 5
        // the arguments are "ALL,5" and "ALL,5,510".
        loadMapUtils.showMap(singlePark, "ALL," + map2dId, "ALL," + map2dId + "," + map2dId + "10");
    }

    /**
     * Progress and first-load results go through handler as messages, so the wave view and map
     * updates run on the handler's looper rather than on the calling thread.
     */
    private LoadMapDataUtil.LoadMapDataListener loadMapDataListener = new LoadMapDataUtil.LoadMapDataListener() {
        @Override
        public void onLoadMapStart() {

        }

        @Override
        public void onLoadMapEnd() {
            isLoadMapFinish = true;
        }

        @Override
        public void onProgress(int position) {
            // Progress reported after the first load has finished is dropped, so later floor loads
            // do not show the wave view again.
            if (!isLoadMapFristFinish) {
                handler.sendMessage(handler.obtainMessage(1, position, 0));
            }
        }

        @Override
        public void onDataKeysChangeStart() {

        }

        // Updates the floor label and saves the keys before getMakers runs, because getMakers
        // builds its URL from newDataKeys.
        @Override
        public void onDataKeysChangeEnd(String dataKeys) {
            viewFloor.setText(loadMapUtils.getFloorInfo(dataKeys).name);
            newDataKeys = dataKeys;
            getMakers();
        }

        @Override
        public void onLoadMapFirstEnd(LoadMapDataUtil.InitInfo initInfo) {//地图加载完成取消加载动画
            // The flag is set before the message is posted, so a progress message still queued is
            // ignored by the handler's recheck.
            isLoadMapFristFinish = true;
            handler.sendMessage(handler.obtainMessage(2, initInfo));
        }
    };

    /**
     * Message 1 carries a progress percent in arg1. Message 2 carries the InitInfo and hides the
     * loader, then applies the initial scale and center.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Checked again here because a progress message sent just before the first
                    // load finished can be handled after the flag changes.
                    if (!isLoadMapFristFinish) {
                        mWaveLoadingView.setPercent(msg.arg1);
                    }
                    break;
                case 2:
                    mWaveLoadingView.setVisibility(View.GONE);
                    LoadMapDataUtil.InitInfo initInfo = (LoadMapDataUtil.InitInfo) msg.obj;
                    floorMapView.getLMap().setMapScale(initInfo.scale);
                    floorMapView.getLMap().setMapCenter(initInfo.centerWorld);

                    break;
            }
            return true;
        }
    });

    @Override
    public Presenter initData() {
        return null;
    }

    /**
     * Fetches the room bubbles for the current floor. newDataKeys must have at least three
     * comma-separated fields, and its third field becomes the polygonid parameter. The request is
     * skipped when the fragment is not attached, and network errors are ignored.
     */
    public void getMakers() {
        String url = HttpUtils.getBaseUrl() + "service/localBook!getPopup?polygonid=" + (newDataKeys.split(",")[2]);
        if (getActivity() != null)
            HttpUtils.getInstance().get(url, new HttpCallBack() {

                @Override
                public void onError(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Call call, String body) {
                    BaseStateBean<RoomBubbleBean> dataBean = JSON.parseObject(body,
                            new TypeReference<BaseStateBean<RoomBubbleBean>>() {
                            });
                    // Status is compared as the string "true", so any other status leaves the
                    // current markers as they are.
                    if (dataBean.getStatus().equals("true")) {
                        // Removes last floor's bubbles from the shared marker list only when all
                        // of them are still there. The cler button may already have emptied the
                        // list. An empty bubble list passes this check and removes nothing.
                        if (loadMapUtils.getMarkers().containsAll(loadMapUtils.getbubbleMakers())) {
                            loadMapUtils.getMarkers().removeAll(loadMapUtils.getbubbleMakers());
                        }
                        loadMapUtils.getbubbleMakers().clear();
                        for (final RoomBubbleBean roomBubbleBean : dataBean.getData()) {

                            // The bubble's longitude and latitude strings are converted to map
                            // world coordinates, and the marker's touch area comes from
                            // ZMapUtil.getRectF.
                            MapMarker bubMarker = new MapMarker(ZMapUtil.mapStringtoWord(floorMapView.getLMap(), roomBubbleBean.getLon(), roomBubbleBean.getLat()), bubBitMap, ZMapUtil.getRectF(getActivity()));

                            bubMarker.setOnClickListener(new MapMarker.OnMarkerClickListener() {
                                // Tapping a bubble sets the toolbar title and opens the room
                                // interaction fragment. Its polygonid must parse as a long, and
                                // the coordinates are passed as latitude then longitude.
                                @Override
                                public void onClick(MapMarker mapMarker) {
                                    titleText.setText(roomBubbleBean.getName());
                                    MapRoomInteractionFragment mapRoomInteractionFragment = new MapRoomInteractionFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("polygonid", Long.parseLong(roomBubbleBean.getPolygonid()));
                                    bundle.putDoubleArray("map", new double[]{Double.parseDouble(roomBubbleBean.getLat()), Double.parseDouble(roomBubbleBean.getLon())});
                                    bundle.putString("name", roomBubbleBean.getName());
                                    mapRoomInteractionFragment.setArguments(bundle);
                                    touchSlideView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    touchSlideView.setContentView(getActivity(), mapRoomInteractionFragment);
                                    // The panel can grow to the map height minus 80dp and opens at
                                    // 190dp.
                                    touchSlideView.setMaxHeight(floorMapView.getMeasuredHeight() - DensityUtil.dip2px(getContext(), 80));
                                    touchSlideView.setContentViewHeight(DensityUtil.dip2px(getContext(), 190));

                                }
                            }, bubBitMaps);
                            loadMapUtils.getbubbleMakers().add(bubMarker);
                        }
                        // Puts the new bubbles back next to the other markers, such as search
                        // results, and redraws them all together.
                        loadMapUtils.getMarkers().addAll(loadMapUtils.getbubbleMakers());
                        loadMapUtils.refreshMarkers();
                    }
                }
            });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.map3d) {

            startActivity(new Intent(getContext(), Data3DActivity.class).putExtra("mapId", map3dId + ""));
        } else if (id == R.id.clear) {

            labels.clear();
            loadMapUtils.clearMakers();
            editSearch.setText("");
            // Passing null to each refresh call removes the current labels, lines and markers from
            // the map.
            floorMapView.getLMap().refreshMapLabelsAsync(null);
            floorMapView.getLMap().refreshMapLinesAsync(null);
            floorMapView.getLMap().refreshMapMarkersAsync(null);
            touchSlideView.removeContentView(getActivity());
            // The panel is collapsed to 1 pixel, the same height that closeMenu uses.
            touchSlideView.getLayoutParams().height = 1;
            touchSlideView.requestLayout();
            btnSearchBack.setVisibility(View.GONE);
            clearView.setVisibility(View.GONE);
        } else if (id == R.id.zoom_in) {
            floorMapView.getLMap().animateZoomIn();
        } else if (id == R.id.zoom_out) {
            floorMapView.getLMap().animateZoomOut();
        } else if (id == R.id.floor) {
            // The floor list is built from the loaded data list, so it is only offered after the
            // load has ended.
            if (isLoadMapFinish) {
                showAllFloor();
            } else {
                ToastUtil.showShort(getContext(), "地图未初始化完成,请稍后...");
            }
        } else if (id == R.id.map_search_back) {

            editSearch.setText("");
            btnSearchBack.setVisibility(View.GONE);
            labels.clear();
            loadMapUtils.clearMakers();
            editSearch.setText("");
            floorMapView.getLMap().refreshMapLabelsAsync(null);
            floorMapView.getLMap().refreshMapLinesAsync(null);
            floorMapView.getLMap().refreshMapMarkersAsync(null);
            clearView.setVisibility(View.GONE);
            touchSlideView.removeContentView(getActivity());
            touchSlideView.getLayoutParams().height = 1;
            touchSlideView.requestLayout();
            // Request code 0. Results come back through onActivityResult with result code 100.
            startActivityForResult(new Intent(getContext(), MapSearchActivity.class).putExtra("zoneid", map2dId + ""), 0);
        } else if (id == R.id.navigation) {
            // Sets the shared path again so the navigation screen reads the same map files.
            LoadMapDataUtil.mapFilePath = filePath;
            startActivityForResult(new Intent(getContext(), NavigationOptionsActivity.class).putExtra("zoneid", map2dId + ""), 1);
        } else if (id == R.id.location) {
            // Marks a pending request so that the next in-campus fix moves the map and stops the
            // button's progress, or the next fix outside campus shows a toast.
            isLocation = true;
            btnLocation.showProgress();
            MixLocation.getInstance().startMixLocation();
        } else if (id == R.id.cler) {
            // Empties the whole shared marker list, bubbles and search markers alike, and redraws
            // the now empty list.
            loadMapUtils.getMarkers().clear();
            floorMapView.getLMap().refreshMapMarkersAsync(loadMapUtils.getMarkers());
        } else if (id == R.id.change) {
            ActionSheetDialog();
        }
    }


    /**
     * The dialog position indexes stringItems, and choseLocation matches these exact strings.
     */
    private void ActionSheetDialog() {
        final String[] stringItems = {"AP", "bluetooth", "wifi", "baidu", "mixLocation"};

        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), stringItems, null);
        dialog.title("请选择定位方式)").titleTextSize_SP(14.5f).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                choseLocation(stringItems[position]);
                dialog.dismiss();
            }
        });

    }


    /**
     * Each single choice turns on one MixLocation source and turns the other three off.
     * "mixLocation" turns all four on, and an unknown string changes nothing.
     */
    private void choseLocation(String chooseWay) {
        switch (chooseWay) {
            case "AP":
                ToastUtil.showShort(getContext(), "开启AP定位");
                MixLocation.getInstance().setIsUseApLocation(true);
                MixLocation.getInstance().setIsUseWifiLocation(false);
                MixLocation.getInstance().setIsUseBluetoothLocation(false);
                MixLocation.getInstance().setIsUseBaiduLocation(false);

                break;
            case "wifi":
                ToastUtil.showShort(getContext(), "开启wifi定位");
                MixLocation.getInstance().setIsUseApLocation(false);
                MixLocation.getInstance().setIsUseWifiLocation(true);
                MixLocation.getInstance().setIsUseBluetoothLocation(false);
                MixLocation.getInstance().setIsUseBaiduLocation(false);

                break;
            case "bluetooth":
                ToastUtil.showShort(getContext(), "开启bluetooth定位");
                MixLocation.getInstance().setIsUseApLocation(false);
                MixLocation.getInstance().setIsUseWifiLocation(false);
                MixLocation.getInstance().setIsUseBluetoothLocation(true);
                MixLocation.getInstance().setIsUseBaiduLocation(false);

                break;
            case "baidu":
                ToastUtil.showShort(getContext(), "开启baidu定位");
                MixLocation.getInstance().setIsUseApLocation(false);
                MixLocation.getInstance().setIsUseWifiLocation(false);
                MixLocation.getInstance().setIsUseBluetoothLocation(false);
                MixLocation.getInstance().setIsUseBaiduLocation(true);
                break;
            case "mixLocation":
                ToastUtil.showShort(getContext(), "开启混合定位");
                MixLocation.getInstance().setIsUseApLocation(true);
                MixLocation.getInstance().setIsUseWifiLocation(true);
                MixLocation.getInstance().setIsUseBluetoothLocation(true);
                MixLocation.getInstance().setIsUseBaiduLocation(true);
                break;
        }
    }

    /**
     * True from a press on the location button until the next result or error event clears it.
     */
    private boolean isLocation = false;
    /**
     * Markers added for the last search, kept so setMapMaker can remove exactly these from the
     * shared list.
     */
    private ArrayList<MapMarker> serchMakerList = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocation(MixLocation.MixLocationResult mixLocationResult) {
        if (mixLocationResult != null) {
            locLanlat[0] = mixLocationResult.longitude;
            locLanlat[1] = mixLocationResult.latitude;

            if (isLoadMapFinish) {

                if (Utils.getInstance().isInSchool(locLanlat)) {
                    if (isLocation) {
                        btnLocation.hideProgress();
                        isLocation = false;
                        floorMapView.getLMap().animateToLonlat(locLanlat);
                    }
                    // Each in-campus fix is passed to the loader, whether or not the button
                    // requested it.
                    loadMapUtils.getGPS(mixLocationResult);

                } else {
                    if (isLocation ) {
                        btnLocation.hideProgress();
                        isLocation = false;
                        ToastUtil.showShort(getContext(), "您当前不在学校范围内");
                    }
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorLocation(ArrayList<Integer> codes) {
        if (codes != null) {
            btnLocation.hideProgress();
            if (isLocation) {
                isLocation = false;
            }
        }
    }

    /**
     * Latest position as {longitude, latitude}, handed to the search result panel under
     * "bdLocation".
     */
    public double[] locLanlat = new double[2];

    @Override
    public void showAllFloor() {
        viewFloor.setVisibility(View.GONE);
        floorListView.setVisibility(View.VISIBLE);
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < loadMapUtils.getDataInfoList().size(); i++) {
            stringList.add(loadMapUtils.getDataInfoList().get(i).name);
        }
        QuickAdapter<String> quickAdapter = new QuickAdapter<String>(getContext(), R.layout.floor_list_item, stringList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.floor_name, item);
            }
        };
        floorListView.setAdapter(quickAdapter);
        ListShow(floorListView);
    }

    /**
     * Shrinks the list over one second from its open height down to 40dp and then shows the floor
     * label again. Example: zoom-out top 900px, navigation bottom 300px and 20dp = 60px at density
     * 3 give a start of 540px and an end of 120px.
     */
    private void listHide(final ListView listView) {
        ValueAnimator va = ValueAnimator.ofInt(viewZoomOut.getTop() - btnNavigation.getBottom() - DensityUtil.dip2px(getContext(), 20), DensityUtil.dip2px(getContext(), 40));
        va.setDuration(1000);

        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewFloor.setVisibility(View.VISIBLE);
                floorListView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //在ValueAnimator的AnimatorUpdateListener回调中，通过get获取当前执行位置的动画属性值
                int currentValue = (Integer) animation.getAnimatedValue();
                listView.getLayoutParams().height = currentValue;//修改属性值
                listView.requestLayout();//刷新视图
            }
        });
        va.start();//启动动画
    }

    private void ListShow(final ListView listView) {
        // Grows the list from 0 to the gap between the navigation button and the zoom-out button,
        // less 20dp. No end listener is set, so the list stays open until a floor is picked.
        ValueAnimator va = ValueAnimator.ofInt(0, viewZoomOut.getTop() - btnNavigation.getBottom() - DensityUtil.dip2px(getContext(), 20));
        va.setDuration(1000);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //在ValueAnimator的AnimatorUpdateListener回调中，通过get获取当前执行位置的动画属性值
                int currentValue = (Integer) animation.getAnimatedValue();
                listView.getLayoutParams().height = currentValue;//修改属性值
                listView.requestLayout();//刷新视图
            }
        });
        va.start();//启动动画
    }

    @Override
    public void setFloor(int floor) {
        listHide(floorListView);
        nowFloor = floor + 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.floor_listview) {
            setFloor(position);
            loadMapUtils.onChangeDataKeys(loadMapUtils.getDataInfoList().get(position).dataKeys);
        }
    }


    /**
     * Runs only when the map scale is above 50, while modelClickListener runs only below 50, so at
     * exactly 50 a tap does neither. The tapped polygon's obj must be a CarBerthData.
     */
    private MapPolygon.OnClickListener carberthListener = new MapPolygon.OnClickListener() {
        @Override
        public void onClick(MapPolygon polygon, float[] screen, float[] world, double[] map) {
            if (floorMapView.getLMap().getMapScale() > 50.0f) {
                CarBerthData carBerthData = (CarBerthData) (polygon.obj);
                MapRoomDetailFragment mapRoomDetailFragment = new MapRoomDetailFragment();

                // The id is the zone prefix resource followed by the berth id's text without its
                // first character, so id 1234 adds "234". The result must parse as a long.
                String polyid = getString(R.string.hhxy_zoneid_2d) + (carBerthData.id + "").substring(1, (carBerthData.id + "").length());


                Bundle bundle = new Bundle();
                bundle.putLong("polygonid", Long.parseLong(polyid));
                bundle.putDoubleArray("map", map);
                bundle.putString("roomName", roomName);
                bundle.putString("lou", nowFloor + "F");
                mapRoomDetailFragment.setArguments(bundle);
                touchSlideView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The detail panel has a fixed height of 150dp with its drag handle hidden.
                // closeMenu shows the handle again.
                touchSlideView.hideTouchView();
                touchSlideView.setMaxHeight(DensityUtil.dip2px(getContext(), 150));
                touchSlideView.setContentViewHeight(DensityUtil.dip2px(getContext(), 150));
                touchSlideView.setContentView(getActivity(), mapRoomDetailFragment);
                // The berth name is shown as the only label, at the world point that was tapped.
                roomLabel = new MapLabel(carBerthData.name, world, DensityUtil.dip2px(getContext(), 15), Color.BLACK, Color.WHITE);
                labels.clear();
                labels.add(roomLabel);
                floorMapView.getLMap().refreshMapLabelsAsync(labels);
                floorMapView.getLMap().animateToLonlat(map);
            }
        }
    };

    private MapLabel roomLabel;
    private MapPolygon.OnClickListener modelClickListener = new MapPolygon.OnClickListener() {
        @Override
        public void onClick(MapPolygon polygon, float[] screen, float[] world, double[] map) {
            // roomName is stored at every scale, so the detail panel opened later by
            // carberthListener shows the name of the last polygon tapped.
            CarBerthData carBerthData = (CarBerthData) (polygon.obj);
            roomName = carBerthData.name;

            if (floorMapView.getLMap().getMapScale() < 50.0f)
            {
                if (!TextUtils.isEmpty(carBerthData.name)) {
                    titleText.setText(carBerthData.name);
                } else {
                    titleText.setText("微校园");
                }

                // Builds the polygon id the same way as carberthListener: the prefix resource plus
                // the berth id's text without its first character.
                String polyid = getString(R.string.hhxy_zoneid_2d) + (carBerthData.id + "").substring(1, (carBerthData.id + "").length());

                Bundle bundle = new Bundle();
                bundle.putLong("polygonid", Long.parseLong(polyid));
                bundle.putDoubleArray("map", map);
                MessageInteractionFragment mapRoomInteractionFragment = new MessageInteractionFragment();
                mapRoomInteractionFragment.setArguments(bundle);
                touchSlideView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                touchSlideView.setContentView(getActivity(), mapRoomInteractionFragment);
                touchSlideView.setMaxHeight(floorMapView.getMeasuredHeight() - DensityUtil.dip2px(getContext(), 80));
                touchSlideView.setContentViewHeight(DensityUtil.dip2px(getContext(), 190));

            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 100:
                List<SearchBean> serchBeen = (List<SearchBean>) data.getSerializableExtra("SearchBeans");
                touchSlideView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                touchSlideView.setMaxHeight(floorMapView.getMeasuredHeight() - DensityUtil.dip2px(getContext(), 80));
                SearchResultFragment searchResultFragment = new SearchResultFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("SearchBeans", (Serializable) serchBeen);
                bundle.putDoubleArray("bdLocation", locLanlat);
                searchResultFragment.setArguments(bundle);
                touchSlideView.setContentView(getActivity(), searchResultFragment);
                // The result panel opens at 80dp and can grow to the map height minus 80dp.
                touchSlideView.setContentViewHeight(DensityUtil.dip2px(getContext(), 80));
                setMapMaker(serchBeen);

                // With an empty result list the panel still opens, but no marker is placed and the
                // search text stays empty.
                if (serchBeen.size() != 0) {
                    editSearch.setText(serchBeen.get(0).getName());
                    btnSearchBack.setVisibility(View.VISIBLE);
                }

                break;


            default:
                break;
        }

    }

    /**
     * Shows the clear button and swaps the previous search markers in the shared list for one
     * marker per result. The first result also moves the map and switches to that result's floor,
     * found from its id through stringToFloorInfo.
     */
    private void setMapMaker(List<SearchBean> serchBeen) {
        clearView.setVisibility(View.VISIBLE);
        if (loadMapUtils.getMarkers().containsAll(serchMakerList)) {
            loadMapUtils.getMarkers().removeAll(serchMakerList);
        }
        serchMakerList.clear();


        for (int i = 0; i < serchBeen.size(); i++) {

            float[] world = new float[2];
            if (i == 0) {
                floorMapView.getLMap().animateToLonlat(serchBeen.get(i).getLocation());
                loadMapUtils.onChangeDataKeys(loadMapUtils.stringToFloorInfo(serchBeen.get(i).getId()).dataKeys);
                viewFloor.setText(loadMapUtils.stringToFloorInfo(serchBeen.get(i).getId()).name);
            }
            // Converts each result's map coordinates into a new world array, so every marker keeps
            // its own point.
            floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(serchBeen.get(i).getLocation(), world);


            // The marker icon is the drawable named "bz1", looked up by name, and its touch area
            // comes from ZMapUtil.pointRectF.
            MapMarker searchMapker = new MapMarker(world, Utils.getInstance().stringToBitMap("bz1", "drawable", getContext()), ZMapUtil.pointRectF(getActivity(), 15, 35, 15, 0));

            serchMakerList.add(searchMapker);
        }
        loadMapUtils.getMarkers().addAll(serchMakerList);
        // Redraws every marker, including the bubbles, then refreshes the map.
        floorMapView.getLMap().refreshMapMarkersAsync(loadMapUtils.getMarkers());
        floorMapView.getLMap().refreshMapAsync();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.edit_search) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isLoadMapFristFinish) {
                    startActivityForResult(new Intent(getContext(), MapSearchActivity.class).putExtra("zoneid", map2dId + ""), 0);
                } else {
                    ToastUtil.showShort(getContext(), "地图未初始化完成,请稍后...");
                }
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onSlide(Fragment contentView, int topMargin) {

    }

    @Override
    public void onSlideEnd(Fragment contentView, int direction) {
        if (direction == 1) {
            // Uses the measured height from the last layout pass. btnLeft and closeMenu only
            // change layout params, so the check follows what was last laid out.
            if (toolbar.getMeasuredHeight() != 0) {
                return;
            }
            ValueAnimator va = ValueAnimator.ofInt(0, DensityUtil.dip2px(getContext(), 55));

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    //在ValueAnimator的AnimatorUpdateListener回调中，通过get获取当前执行位置的动画属性值
                    int currentValue = (Integer) animation.getAnimatedValue();
                    toolbar.getLayoutParams().height = currentValue;//修改属性值
                    toolbar.requestLayout();//刷新视图
                }
            });
            va.setDuration(500);
            va.start();//启动动画
            btnLocation.setVisibility(View.GONE);
            viewZoomIn.setVisibility(View.GONE);
            viewZoomOut.setVisibility(View.GONE);
            viewFloor.setVisibility(View.GONE);
            editSearch.setVisibility(View.GONE);
            floorListView.setVisibility(View.GONE);

        } else if (direction == 2 || direction == 3) {

            if (toolbar.getMeasuredHeight() == 0) {
                return;
            }

            ValueAnimator va = ValueAnimator.ofInt(DensityUtil.dip2px(getContext(), 55), 0);

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();
                    toolbar.getLayoutParams().height = currentValue;//修改属性值
                    toolbar.requestLayout();//刷新视图
                }
            });
            va.setDuration(500);
            va.start();//启动动画
            btnLocation.setVisibility(View.VISIBLE);
            viewZoomIn.setVisibility(View.VISIBLE);
            viewZoomOut.setVisibility(View.VISIBLE);
            viewFloor.setVisibility(View.VISIBLE);
            editSearch.setVisibility(View.VISIBLE);


        }
        // Posts the direction as message.what with a "menuStatus" tag, so other subscribers can
        // follow the panel state.
        Message message = Message.obtain();
        message.getData().putString("message", "menuStatus");
        message.what = direction;
        EventBus.getDefault().post(message);
    }

    @Override
    public void onClick(MapController mapController, float[] screen, float[] world, double[] map) {
        closeMenu();
    }

    /**
     * Collapses the panel to 1 pixel, shows the drag handle that the berth detail hid, brings the
     * map controls back and removes the berth label. The toolbar height is left unchanged.
     */
    private void closeMenu() {

        touchSlideView.showTouchView();
        touchSlideView.setContentViewHeight(1);
        touchSlideView.getLayoutParams().height = 1;
        touchSlideView.requestLayout();
        btnLocation.setVisibility(View.VISIBLE);
        viewZoomIn.setVisibility(View.VISIBLE);
        viewZoomOut.setVisibility(View.VISIBLE);
        viewFloor.setVisibility(View.VISIBLE);
        editSearch.setVisibility(View.VISIBLE);
        labels.clear();
        floorMapView.getLMap().refreshMapLabelsAsync(labels);
    }

    /**
     * Skipped when no root URL was passed or the 2D id is 0. On success it stores the campus
     * bounding box, from the left-bottom and right-top longitude and latitude, in Utils, which
     * getLocation then uses for its range check. Errors are ignored.
     */
    private void getSchoolRange() {
        if (TextUtils.isEmpty(URLUtil.rootURL)||map2dId==0) {
            return;
        }
        String url = URLUtil.rootURL + "map_getMapConfig?zoneid=" + map2dId;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Call call, String body) {
                ToConfigureBeen toConfigureBeen = JSON.parseObject(body, ToConfigureBeen.class);
                Utils.getInstance().setSchoolRange(toConfigureBeen.getLeftbottomlon(), toConfigureBeen.getLeftbottomlat(), toConfigureBeen.getRighttoplon(), toConfigureBeen.getRighttoplat());
            }
        });
    }

}
