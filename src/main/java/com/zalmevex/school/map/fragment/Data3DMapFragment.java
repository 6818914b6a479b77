/*
 * Shows an interactive campus map for one zone. The zone id and a storage folder name come from
 * the fragment arguments. They drive an HTTP fetch of the map configuration, which sets up a tiled
 * background map and then an asynchronous load of building polygons through MapDataUtil20. Tapping
 * a polygon shows a single label that links to a detail screen. A presenter supplies point
 * categories: each point's icon is downloaded and turned into a marker, markers are grouped by
 * category name, and the left menu list adds or removes whole groups from the visible marker list.
 * Search results come back through onActivityResult and are shown as labels.
 */
package com.zalmevex.school.map.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.lorsavan.http.HttpCacheFeature;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.DensityUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.lorsavan.utils.XutilsImageLoader;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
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
import com.zalmevex.school.map.activity.DetailActivity;
import com.zalmevex.school.map.activity.MapSearchActivity;
import com.zalmevex.school.map.bean.GeometryBean;
import com.zalmevex.school.map.bean.PointBean;
import com.zalmevex.school.map.bean.SearchBean;
import com.zalmevex.school.map.bean.ToConfigureBeen;
import com.zalmevex.school.map.presenter.Data3dPresenter;
import com.zalmevex.school.map.utils.Utils;
import com.zalmevex.school.map.utils.ZMapUtil;
import com.zalmevex.school.map.viewInterface.Data3dInterface;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class Data3DMapFragment extends BaseFragment implements AdapterView.OnItemClickListener, MapDataUtil20.OnRecvDataLitener, View.OnClickListener, Data3dInterface {

    private MapView mapView;
    private MapView.LMap lMap;
    private int mapId;
    private View btnZoomIn;
    private View btnZoomOut;
    private Toolbar toolbar;
    private IconView btnSearch;
    private View btnSchool;



    /**
     * Only pushed to the map by the REFLUSH_MAP handler case.
     */
    private ArrayList<MapMarker> showMarkers = new ArrayList<>();
    /**
     * Markers currently handed to the map; built up and shrunk by category toggles in onItemClick
     * and emptied by the clear actions.
     */
    private ArrayList<MapMarker> markers = new ArrayList<>();
    private ArrayList<MapPolygon> mapPolygons = new ArrayList<>();
    /**
     * Set from the map configuration in initMapViewWithImageBackground and read in onRecvEnd, so
     * it is null until the configuration request succeeds.
     */
    private double[] centerPoint;
    /**
     * Read only once, in initView, so hideSearch must be called before the view is built to hide
     * the search button.
     */
    private boolean isShowSearch = true;
    private String filePath;
    private LinearLayout clearAll;
    private LinearLayout leftMenu;
    private ListView leftListView;
    private View zoom_out;
    private View zoom_in;
    private Data3dPresenter presenter;
    private View tagging;
    /**
     * Category name to its markers, filled asynchronously as icon downloads finish; categories
     * with the same name share one list.
     */
    private Map<String, ArrayList<MapMarker>> TagMap = new HashMap<>();

    @Override
    public int getLayout() {
        return R.layout.fragment_3d_map;
    }

    @Override
    public void initView(final View mView) {
        // Must run first: mapId and filePath feed the config request, the tile callbacks and the
        // map data paths.
        setMapConfigure();

        mapView = (MapView) mView.findViewById(R.id.main_mmv_map3d);
        lMap = mapView.getLMap();
        ((TextView) mView.findViewById(R.id.toolbarTitle)).setText("示例大学");
        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        btnZoomIn = mView.findViewById(R.id.zoom_in);
        btnZoomOut = mView.findViewById(R.id.zoom_out);
        btnSearch = (IconView) mView.findViewById(R.id.search);
        btnSchool = mView.findViewById(R.id.school);
        clearAll = (LinearLayout) mView.findViewById(R.id.clear_all);
        leftMenu = (LinearLayout) mView.findViewById(R.id.left_menu);
        leftListView = (ListView) mView.findViewById(R.id.left_listview);
        zoom_out = mView.findViewById(R.id.zoom_out);
        zoom_in = mView.findViewById(R.id.zoom_in);
        tagging = mView.findViewById(R.id.tagging);
        setListener();
        // Used as both button images on every label's right button.
        bmLeft = Utils.getInstance().stringToBitMap("sanwei_map_left_xiangqing", "drawable", getContext());
        if (false == isShowSearch) {
            btnSearch.setVisibility(View.GONE);
        }

        getMapInit();


    }

    /**
     * Requests the map configuration for mapId and moves the status view through loading, reload
     * (network error), error (status false) or normal, building the map only on success.
     */
    private void getMapInit() {
        getStatusView().showLoadingView();
        String url = URLUtil.rootURL + "map_getMapConfig?zoneid=" + mapId;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                getStatusView().showReloadView();
            }

            @Override
            public void onSuccess(Call call, String body) {
                ToConfigureBeen been = JSON.parseObject(body, ToConfigureBeen.class);
                if (been.isStatus()) {
                    getStatusView().showNormalView();
                    initMapViewWithImageBackground(been);
                } else {
                    getStatusView().showErrorView();
                }
            }
        }, HttpCacheFeature.hasCache);
    }

    private void setListener() {
        btnZoomOut.setOnClickListener(this);
        btnZoomIn.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        tagging.setOnClickListener(this);
        leftListView.setOnItemClickListener(this);
        clearAll.setOnClickListener(this);
        zoom_out.setOnClickListener(this);
        zoom_in.setOnClickListener(this);
        btnSchool.setOnClickListener(this);
    }

    private void setMapConfigure() {
        // The "zoneid" argument must be a decimal integer string, otherwise Integer.parseInt
        // throws.
        mapId = Integer.parseInt(getArguments().getString("zoneid"));
        filePath = getArguments().getString("filePath");
    }

    /**
     * Builds the map from the configuration bounds, resolution, zoom range and center, then wires
     * the tile source and starts the polygon data download.
     */
    private void initMapViewWithImageBackground(ToConfigureBeen been) {
        //地图显示边界
        double[] mapRegion = new double[]{been.getLeftbottomlon(), been.getLeftbottomlat(), been.getRighttoplon(), been.getRighttoplat()};
        //地图移动边界
        double[] mapMoveBound = mapRegion;
        //地图最大分辨率
        double maxResolution = been.getMaxresolution();
        float ratio = 0.1F;
        //适应范围的最大、最小缩放等级
        int[] levelRegion = new int[]{been.getMinzoom(), been.getMaxzoom()};
        //中心点
        centerPoint = new double[]{been.getCenterlon(), been.getCenterlat()};
        //调用初始化
        MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
        mis.mapRegion = mapRegion;
        mis.mapMoveBound = mapMoveBound;
        mis.maxResolution = maxResolution;
        mis.levelRegion = levelRegion;
        mis.ratio = ratio;
        // All MapInitStruct fields must be set before this call; later changes to mis are not part
        // of the initialization.
        lMap.initMapView(mis);
        lMap.setSkewAble(false); //不允许倾斜
        lMap.setRotateAble(false); //不允许旋转

        lMap.setMapSurfaceHolderCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Each time the drawing surface is created, the map refreshes, rebuilds its
                // undermost texture and sets the placeholder bitmap for tiles whose image is not
                // yet known.
                lMap.refreshMapAsync();
                //创建底层纹理
                lMap.createUndermostTexture(512);
                //设置图片数据未知时的默认显示图
                Bitmap unimage = BitmapFactory.decodeResource(getResources(), R.drawable.loding);
                lMap.setMapBackgroundTextureUnknowImage(unimage);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
        lMap.setMapBackgroundTexture(new MapBackgroundTexture() {
            @Override
            public String getImageURL(int level, int x, int y) {
                // Tile URL from level and grid position, e.g. mapId 12, level 3, x 5, y 7 gives
                // rootURL + "data/12/mobile/3/5/7.jpg".
                return URLUtil.rootURL + "data/" + mapId + "/mobile/" + level + "/" + x + "/" + y + ".jpg";
            }

            @Override
            public String getImageFilePath(int level, int x, int y) {
                // Local cache path for the same tile, e.g. "<external files>/<filePath>/3-5-7",
                // kept without an extension.
                return getContext().getExternalFilesDir(filePath).toString() + "/" + level + "-" + x + "-" + y;
            }
        });
        lMap.setOnMapClickListener(new MapController.OnClickListener() {
            @Override
            public void onClick(MapController mc, float[] screen, float[] world, double[] map) {//删除地名标点
                // A tap on empty map removes any shown label by passing null.
                lMap.refreshMapLabelsAsync(null);
            }
        });
        // Polygon data is cached in its own folder, named filePath + "Map", apart from the tile
        // folder.
        String path = getContext().getExternalFilesDir(filePath + "Map").getAbsolutePath();
        String rootURL = URLUtil.rootURL + "appMap_getMapData?";

        ArrayList<String> group = new ArrayList<>();
        // One data group per zone, e.g. mapId 12 gives "ALL,12,3D".
        group.add("ALL," + mapId + ",3D");
        // Results come back through the MapDataUtil20.OnRecvDataLitener methods this fragment
        // implements.
        MapDataUtil20.asyncGetMapData(this, path, rootURL, "xiaoyuan", group);
    }

    /**
     * Shared list holding the single label on screen; polygon taps and search results both clear
     * it before adding, so a new label replaces the old one.
     */
    private ArrayList<MapLabel> mapLabels = new ArrayList<>();
    //初始化地名标点
    private void initMap(MapData md) {
        // Each polygon is handled in its own try block, so an exception in one is printed and the
        // loop goes on to the next.
        for (int i = 0; i < md.polygonDatas.size(); i++) {
            MapData.SingleData singleData = md.polygonDatas.get(i);
            try {
                //要对Buffer类型的渲染颜色数据进行字节序几的设定讲其设定为原生序几

                singleData.color.order(ByteOrder.nativeOrder());
                //创建多边形
                final MapPolygon polygon = new MapPolygon(singleData.pointData, lMap.getMapCalculator(), 0, 0);
                //设定点击事件
                polygon.setOnClickListener(new MapPolygon.OnClickListener() {
                    @Override
                    public void onClick(MapPolygon polygon, float[] screen, float[] world, double[] map) {
                        // The polygon's obj has the form "id/name"; index 1 of split("/", -1) is
                        // the name. The -1 keeps a trailing empty part, so "42/" gives title ""
                        // instead of an index error.
                        MapLabel label = new MapLabel(polygon.obj.toString().split("/", -1)[1], world, ZMapUtil.font_size(lMap), Color.rgb(51, 102, 153), Color.WHITE);
                        label.setOnRightButtonClickListener(new MapLabel.OnLabelButtonClickListener() {
                            @Override
                            public void onClick(MapLabel label) {
                                // Opens the detail screen with the polygon id (the part before the
                                // slash) and an empty "delite" extra.
                                startActivity(new Intent(getContext(), DetailActivity.class)
                                        .putExtra("title", polygon.obj.toString().split("/", -1)[1])
                                        .putExtra("id", polygon.obj.toString().split("/")[0])
                                        .putExtra("delite", ""));
                            }
                        }, bmLeft, bmLeft);
                        mapLabels.clear();
                        mapLabels.add(label);
                        lMap.refreshMapLabelsAsync(mapLabels);
                        lMap.refreshMapAsync();
                    }
                }, Color.argb(150, 0, 240, 20), 0);

                //添加进入刷新队列
                mapPolygons.add(polygon);
                // The polygon id is read as a little-endian long from the first 8 bytes of the
                // other buffer.
                singleData.other.order(ByteOrder.LITTLE_ENDIAN);
                long polygonId = singleData.other.getLong(0);
                polygon.obj = polygonId + "/";
                // Reads the whole name buffer, capacity bytes from the current position, then
                // rewinds to 0 so the buffer can be read again. If the position is not 0
                // beforehand, get throws and the catch skips the name.
                int len = singleData.name.capacity();
                byte[] name = new byte[len];
                singleData.name.get(name);
                singleData.name.position(0);
                String namt = new String(name, "utf-8");
                // A decoded name of the literal text "null" is left out, so obj stays "id/" and
                // the label title is empty.
                if (namt != null && !namt.equals("null")) {
                    polygon.obj +=namt;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Polygons are handed to the map in one batch, 3000 ms after parsing, through
        // getHandler().
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lMap.refreshMapPolygonsAsync(mapPolygons);
            }
        },3000);

    }

    /**
     * The category request uses mapId, so it needs setMapConfigure to have set it.
     */
    @Override
    public Presenter initData() {
        getActivity().getIntent();
        presenter = new Data3dPresenter(this);
        presenter.requestCategoryAndPoint(""+mapId);

        return presenter;
    }

    @Override
    public void onRecvEnd(ArrayList<String> dataKeyss, int info_error) {
        // Sends INI_IS_SUCCESS to the handler, then centers the map on the configured center
        // point.
        handler.sendEmptyMessage(INI_IS_SUCCESS);
        lMap.animateToLonlat(centerPoint);
    }

    @Override
    public void onRecvList(ArrayList<MapDataUtil20.DataInfo> rootInfo, ArrayList<ArrayList<MapDataUtil20.DataInfo>> infos) {

    }

    @Override
    public void onRecvData(ArrayList<MapDataUtil20.DataInfo> info, Object obj) {

    }

    @Override
    public void asyncStringMessage(String msg) {

    }

    @Override
    public void asyncProgress(float progress) {

    }

    /**
     * Only the first MapData in the batch is turned into polygons; an empty list adds nothing. The
     * return value is always null.
     */
    @Override
    public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> info, ArrayList<MapData> data) {

        if (data.size() >= 1) {
            initMap(data.get(0));
        }
        return null;
    }

    /**
     * One handler for the toolbar buttons; zoom_in and zoom_out are the same views as btnZoomIn
     * and btnZoomOut, so setting their listener twice changes nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Empties the visible markers but leaves the category rows highlighted, unlike the "清除"
        // row in onItemClick.
        if (id == R.id.clear_all) {
            markers.clear();
            lMap.refreshMapMarkersAsync(markers);
        } else if (id == R.id.search) {
            // The zone id goes as a string; results come back through onActivityResult with result
            // code 100.
            startActivityForResult(new Intent(getContext(), MapSearchActivity.class)
                    .putExtra("zoneid", ""+mapId), 0);
        } else if (id == R.id.tagging) {
            // A layout width of 0 means the menu is closed; any other width counts as open.
            if (leftMenu.getLayoutParams().width == 0) {
                showLeftMenu();
            } else {
                hideLeftMenu();
            }
        } else if (id == R.id.zoom_in) {
            lMap.animateZoomIn();
        } else if (id == R.id.zoom_out) {
            lMap.animateZoomOut();
        }
    }

    private void showLeftMenu() {
        // Grows the menu width from 0 to 150 dp over 200 ms, setting the width and requesting
        // layout on every frame.
        ValueAnimator animator = ValueAnimator.ofInt(0, DensityUtils.dp2px(getContext(), 150));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                leftMenu.getLayoutParams().width = (Integer) animation.getAnimatedValue();
                leftMenu.requestLayout();
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    private void hideLeftMenu() {
        // Mirror of showLeftMenu, always starting from the full 150 dp whatever the current width.
        ValueAnimator animator = ValueAnimator.ofInt(DensityUtils.dp2px(getContext(), 150), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                leftMenu.getLayoutParams().width = (Integer) animation.getAnimatedValue();
                leftMenu.requestLayout();
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode; only 100 with a "SearchBeans" list is handled.
        switch (resultCode) {
            case 100:
                List<SearchBean> list = data.getParcelableArrayListExtra("SearchBeans");
                setLabels(list);
                break;

        }
    }

    Bitmap bitmap;
    private Bitmap bmLeft;

    /**
     * Each result becomes a label at its lon/lat, and the map animates there. Because mapLabels is
     * cleared on each pass, three results end with the map moving toward the third and showing
     * only its label.
     */
    private void setLabels(final List<SearchBean> listBean) {
        for (int i = 0; i < listBean.size(); i++) {
            double[] lonlat = new double[]{listBean.get(i).getLocation()[0], listBean.get(i).getLocation()[1]};
            MapLabel mapLabel = new MapLabel(listBean.get(i).getName(), ZMapUtil.map2World2f(lMap, lonlat), ZMapUtil.font_size(lMap), Color.BLACK, Color.WHITE);
            final String Intro = listBean.get(i).getContent();
            final String title = listBean.get(i).getName();
            mapLabel.setOnRightButtonClickListener(new MapLabel.OnLabelButtonClickListener() {
                @Override
                public void onClick(MapLabel label) {
                    // A result with empty content only shows a toast; otherwise the detail screen
                    // gets id "0" and the content in "delite".
                    if (TextUtils.isEmpty(Intro)) {
                        ToastUtil.showShort(getContext(), "暂无详情");
                    }else {
                        startActivity(new Intent(getContext(), DetailActivity.class)
                                .putExtra("title", title)
                                .putExtra("id","0")
                                .putExtra("delite", Intro));
                    }
                }
            }, bmLeft, bmLeft);
            lMap.animateToLonlat(lonlat);
            mapLabels.clear();
            mapLabels.add(mapLabel);
            lMap.refreshMapLabelsAsync(mapLabels);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes effect only if called before initView reads the flag.
     */
    public void hideSearch() {
        isShowSearch = false;
    }

    /**
     * Starts one icon download per geometry of each point that has geometry, then fills the left
     * list. Markers reach TagMap only as downloads finish, so a category selected earlier shows
     * only the markers loaded so far.
     */
    @Override
    public void setCategory(List<PointBean> pointBeanList) {

        for (PointBean pointBean : pointBeanList) {
            if(pointBean.getGeometry()!=null){
                for (GeometryBean geometryBean : pointBean.getGeometry()) {
                    setBitmapForUrlToMarker(geometryBean, pointBean);
                }
            }
        }

        QuickAdapter<PointBean> adapter = new QuickAdapter<PointBean>(getContext(), R.layout.map3d_left_item, pointBeanList) {
            @Override
            protected void convert(BaseAdapterHelper helper, PointBean item) {
                   helper.setText(R.id.type_name, item.getName());
                   // Background and text colors are stored in the bean as color resource ids, so
                   // onItemClick can change them and notifyDataSetChanged redraws the row.
                   helper.getView().setBackgroundColor(getResources().getColor(item.getBackgroudColor()));
                   helper.setTextColor(R.id.type_name,getResources().getColor(item.getTextColor()));
                   // The "清除" row shows a built-in clear icon; every other row loads its icon from
                   // rootURL plus the icon path.
                   if (item.getName().equals("清除")) {
                       helper.setImageResource(R.id.image, R.drawable.hhxy_clear);
                   } else {
                       XutilsImageLoader.getInstance().setIamageLoader(getActivity(),
                               (ImageView) helper.getView(R.id.image), URLUtil.rootURL + item.getIcon());
                   }
            }
        };

        leftListView.setAdapter(adapter);
    }


    /**
     * Downloads the point's icon as a bitmap and, on success, creates a marker at the geometry's
     * coordinate and files it under the point's name in TagMap. On failure, no marker is made.
     */
    private void setBitmapForUrlToMarker(final GeometryBean geometryBean, final PointBean pointBean) {
        Glide.with(getActivity()).load(URLUtil.rootURL + pointBean.getIcon()).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Coordinate text such as "[116.3,39.9]" loses its brackets and splits
                        // into "116.3" and "39.9", giving lon 116.3 and lat 39.9, which are then
                        // turned into world coordinates.
                        String[] strings = geometryBean.getCoordinate().replace("[", "").replace("]", "").split(",");
                        double[] dos = new double[]{Double.parseDouble(strings[0]), Double.parseDouble(strings[1])};
                        float[] fls = ZMapUtil.map2World2f(lMap, dos);
                        final MapMarker mapMarker = new MapMarker(fls, bitmap, ZMapUtil.getRectF(getActivity(), 20));
                        mapMarker.setOnClickListener(new MapMarker.OnMarkerClickListener() {
                            @Override
                            public void onClick(MapMarker marker) {
                                // Marker taps act only for the category named "全景点", opening that
                                // geometry's swfpath.
                                if(pointBean.getName().equals("全景点")){
                                    openUrl(geometryBean.getSwfpath());
                                }
                            }
                        }, bitmap);
                        // Creates the list for the first marker of a name and appends to it after
                        // that.
                        if (TagMap.get(pointBean.getName()) == null) {
                            ArrayList<MapMarker> tagMapMarkers = new ArrayList<>();
                            tagMapMarkers.add(mapMarker);
                            TagMap.put(pointBean.getName(), tagMapMarkers);
                        } else {
                            ArrayList<MapMarker> tagMapMarkers = TagMap.get(pointBean.getName());
                            tagMapMarkers.add(mapMarker);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);

                    }
                });
    }

    /**
     * Opens the URL in whatever activity handles ACTION_VIEW. Any exception, such as no matching
     * activity, is printed and ignored. NEW_TASK is set because the fragment's context is used to
     * start it.
     */
    private void openUrl(String url) {
        try{
            Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(it);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A row counts as selected unless its background is R.color.touming. Selecting adds the
     * category's markers to the visible list and deselecting removes them, so each category's
     * markers are added at most once.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QuickAdapter adapter = (QuickAdapter) parent.getAdapter();
        PointBean pointBean = (PointBean) adapter.getItem(position);

        // Clears all markers and resets every row, itself included, to the unselected colors.
        if (pointBean.getName().equals("清除")) {
            markers.clear();
            lMap.refreshMapMarkersAsync(markers);
            for (int i = 0; i < adapter.getCount(); i++) {
                PointBean setpointBean = (PointBean) adapter.getItem(i);
                setpointBean.setTextColor(R.color.grey7);
                setpointBean.setBackgroudColor(R.color.touming);
            }
            adapter.notifyDataSetChanged();
        } else {
            if(pointBean.getBackgroudColor()==R.color.touming){
                pointBean.setTextColor(R.color.white);
                pointBean.setBackgroudColor(R.color.colorPrimaryPress);
                // Categories with no markers downloaded yet change color only, with no map
                // refresh.
                if(TagMap.get(pointBean.getName())!=null&&TagMap.get(pointBean.getName()).size()!=0){
                    markers.addAll(TagMap.get(pointBean.getName()));
                    lMap.refreshMapMarkersAsync(markers);
                }
            }else{
                pointBean.setTextColor(R.color.grey7);
                pointBean.setBackgroudColor(R.color.touming);
                if(TagMap.get(pointBean.getName())!=null&&TagMap.get(pointBean.getName()).size()!=0){
                    markers.removeAll(TagMap.get(pointBean.getName()));
                    lMap.refreshMapMarkersAsync(markers);
                }
            }
            adapter.notifyDataSetChanged();
        }


   }

    /**
     * What codes for the handler below; only REFLUSH_MAP triggers any map work.
     */
    static final int INI_IS_SUCCESS = 1;
    static final int REFLUSH_MAP = 2;
    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INI_IS_SUCCESS:

                    break;
                case REFLUSH_MAP:
                    // Pushes showMarkers to the map, then redraws.
                    lMap.refreshMapMarkersAsync(showMarkers);
                    lMap.refreshMapAsync();
                    break;
            }
        }
    };

}
