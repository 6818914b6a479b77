/*
 * Shows one named location on the indoor floor map. initView builds a FloorMapView2 with a floor
 * overlay, sets up the compass, measure and zoom buttons, and starts loading fixed map data
 * through LoadMapDataUtil, with this activity as the load listener. When the first load finishes,
 * the handler closes the progress dialog opened in initData, places a label at the intent's "map"
 * coordinate and animates the map there. When loading ends, the activity switches after one second
 * to the data keys of the floor given by the intent's "floor" extra.
 */
package com.zalmevex.school.map.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.library.touchslide.DensityUtil;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.data.CarParkDataList;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.utils.LoadMapDataUtil;
import com.zalmevex.school.map.utils.ZMapUtil;

import java.util.ArrayList;

public class seeLocationActivity extends BaseActivity implements LoadMapDataUtil.LoadMapDataListener, View.OnClickListener, MapPolygon.OnClickListener{


    private LoadMapDataUtil loadmaputil;
    private RelativeLayout floor;
    private FloorMapView2 floorMapView; // 地图控件
    private View ViewZoomOut, ViewZoomIn; // 放大、缩小
    /**
     * This Handler is created without a Looper argument while the activity is constructed, so it
     * is bound to the main thread's looper. Messages sent from load callbacks therefore run the
     * label and camera work on the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1://第一次加载成功

                    CustomProgressDialog.disMissDialog();

                    Intent intent=getIntent();
                    // This coordinate array is used twice: it is converted to world coordinates
                    // for the label, and passed unchanged to animateToLonlat.
                    double[] map = intent.getDoubleArrayExtra("map");
                    String name = intent.getStringExtra("name");
                    // The label text size is 15dp converted to pixels, and the two colours are
                    // opaque black and opaque white.
                    MapLabel mapLabel = new MapLabel(name, ZMapUtil.map2World2f(floorMapView.getLMap(),map), DensityUtil.dip2px(getApplicationContext(),15), 0xff000000, 0xffffffff);
                    ArrayList<MapLabel> mapLabels = new ArrayList<>();
                    mapLabels.add(mapLabel);
                    // The list holds only this label, so the async refresh leaves just the
                    // requested location labelled.
                    floorMapView.getLMap().refreshMapLabelsAsync(mapLabels);

                    floorMapView.getLMap().animateToLonlat(map);
                    break;
            }

            // Returning false means the message is not marked as handled.
            return false;
        }
    });

    @Override
    public int getLayout() {
        return R.layout.activity_login_map;
    }

    @Override
    public void initView(View mView) {
        setTitle("位置查看");

        floorMapView = new FloorMapView2(this);
        // Both layout parameters are -1, which is MATCH_PARENT, so the map fills the frame. The
        // floor overlay is added after it and so sits on top.
        floorMapView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        FrameLayout fl = (FrameLayout) findViewById(R.id.framelayout);
        fl.addView(floorMapView);

        floor = (RelativeLayout) View.inflate(getContext(), R.layout.floor_listview_layout, null);
        floor.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        fl.addView(floor);

        ViewZoomOut = findViewById(R.id.zoom_out);
        ViewZoomIn = findViewById(R.id.zoom_in);


        ViewZoomOut.setOnClickListener(this);
        ViewZoomIn.setOnClickListener(this);

        Bitmap compassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zhinanzhen);

        floorMapView.getFloorView().setVisibility(View.GONE);
        // The library zoom view is turned off because the layout's own zoom_in and zoom_out
        // buttons drive zooming in onClick.
        floorMapView.getLMap().showZoomView(false, null, null, null, null);
        floorMapView.getLMap().showCompass(true, compassBitmap, compassBitmap, 15, 15);
        floorMapView.getLMap().showProgressAsync(false);
        floorMapView.getLMap().showMeasure(true, 0, 0);
        // The polygon click listener passed here does nothing, so taps on map polygons cause no
        // action on this screen.
        loadmaputil = new LoadMapDataUtil(this, floorMapView, this, new MapPolygon.OnClickListener() {
            @Override
            public void onClick(MapPolygon mapPolygon, float[] floats, float[] floats1, double[] doubles) {

            }
        }, true);
        CarParkDataList.SinglePark singlePark = new CarParkDataList.SinglePark();
        singlePark.carparkid = 1000;
        // This field is static, so it applies to every LoadMapDataUtil. It is set before showMap
        // so that this load reads the "hhxy" data.
        LoadMapDataUtil.mapFilePath = "hhxy";
        loadmaputil.showMap(singlePark, "ALL,1000", "ALL,1000,100010");


    }

    @Override
    public Presenter initData() {
        // This dialog is closed only in the handler's first-load branch.
        CustomProgressDialog.createDialog(this, "加载中");

        return null;
    }

    @Override
    public void onLoadMapStart() {

    }

    @Override
    public void onLoadMapEnd() {
        // The floor extra is 1-based. Floor 2 selects the entry at index 1, so the extra must be
        // at least 1 to match an entry.
        final int floor = getIntent().getIntExtra("floor", 0);

        // The one-second delay runs the floor switch after the load has finished, on the handler's
        // thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadmaputil.onChangeDataKeys(loadmaputil.getDataInfoList().get(floor - 1).dataKeys);
            }
        }, 1000);
    }

    @Override
    public void onLoadMapFirstEnd(LoadMapDataUtil.InitInfo initInfo) {
        // The label and camera work is handed to the handler, not done here, so it runs on the
        // handler's thread.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onDataKeysChangeStart() {

    }

    @Override
    public void onDataKeysChangeEnd(String newDataKeys) {

    }

    @Override
    public void onProgress(int i) {

    }

    @Override
    public void onClick(MapPolygon mapPolygon, float[] floats, float[] floats1, double[] doubles) {

    }

    @Override
    public void onClick(View v) {
        // Only the two zoom buttons are registered with this listener. Each click animates a
        // single zoom step.
        int i = v.getId();
        if (i == R.id.zoom_in) {
            floorMapView.getLMap().animateZoomIn();
        } else if (i == R.id.zoom_out) {
            floorMapView.getLMap().animateZoomOut();
        }
    }
}
