/*
 * Loads the map configuration for a zone and then shows a 3D energy map fragment built from it.
 * initData reads the mapId extra and starts an HTTP GET, which drives the status view from loading
 * to reload, error or normal. On a successful reply with a true status, addMapView packs the
 * parsed bounds, resolution and zoom range, together with the intent's path, URL and id extras,
 * into a Bundle. It then adds a Data3DMapFragmentEnergy with that Bundle into frameLayout.
 */
package com.zalmevex.school.map.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.http.HttpCacheFeature;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpFeature;
import com.github.lorsavan.http.HttpUtils;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.ToConfigureBeen;
import com.zalmevex.school.map.fragment.Data3DMapFragmentEnergy;
import com.zalmevex.school.map.utils.Utils;

import java.io.IOException;

import okhttp3.Call;

public class SanWeiEnergyActivity extends BaseActivity {

    /**
     * These keys name both the intent extras this activity reads and the Bundle arguments it
     * forwards to the fragment.
     */
    public static final String MAP_2D_ID = "MAP_2D_ID";
    public static final String MAP_3D_ID = "MAP_3D_ID";
    public static final String MAP_MID = "MAP_MID";
    public static final String MAP_PATH = "MAP_PATH";
    public static final String MAP_URL = "MAP_URL";

    private void getMapConfigure(final String mapId){
        getStatusView().showLoadingView();
        String url ;
        // The URL is the MAP_URL extra joined to the config endpoint and a zoneid query, so the
        // extra must end with whatever separator the endpoint path needs.
        url=getIntent().getStringExtra(MAP_URL)+"map_getMapConfig?zoneid="+mapId;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A network failure shows the reload view, and no fragment is added.
                getStatusView().showReloadView();
            }

            @Override
            public void onSuccess(Call call, String body) {
                ToConfigureBeen been = JSON.parseObject(body,ToConfigureBeen.class);
                // A reply that parses but has a false status shows the error view instead of the
                // map.
                if(been.isStatus()){
                    getStatusView().showNormalView();
                    addMapView(been,mapId);
                }else{
                    getStatusView().showErrorView();
                }
            }
        }, new HttpFeature[]{HttpCacheFeature.hasCache});
    }

    @Override
    public int getLayout() {
        return R.layout.activity_3d_map;
    }

    @Override
    public void initView(View mView) {
        hideToolBar();
    }

    private void addMapView(ToConfigureBeen been,String mapId){
        // The order is left-bottom longitude, left-bottom latitude, right-top longitude, right-top
        // latitude.
        double[] mapRegion = new double[]{
                been.getLeftbottomlon(),
                been.getLeftbottomlat(),
                been.getRighttoplon(),
                been.getRighttoplat()
        }; // 地图范围
        // This is the same array object as mapRegion, so the move bound always matches the full
        // map region.
        double[] mapMoveBound = mapRegion; // 地图显示范围
        double maxResolution = been.getMaxresolution(); // 最大分辨率
        float ratio = 0.1f;
        // Holds two entries, the minimum zoom then the maximum zoom, from the configuration.
        int[] levelRegion = { been.getMinzoom(), been.getMaxzoom()}; // 地图层级
        // The centre comes from the shared Utils singleton, not from the downloaded configuration.
        double[] centerPoint = Utils.getInstance().getSwCeter();
        String mapPath =  getIntent().getStringExtra(MAP_PATH);
        String mapUrl = getIntent().getStringExtra(MAP_URL);
        String data2d = getIntent().getStringExtra(MAP_2D_ID);
        String data3d = getIntent().getStringExtra(MAP_3D_ID);
        String mid =  getIntent().getStringExtra(MAP_MID);
        Bundle bundle = new Bundle();
        bundle.putDoubleArray("mapRegion", mapRegion);
        bundle.putDoubleArray("mapMoveBound", mapMoveBound);
        bundle.putDouble("maxResolution", maxResolution);
        bundle.putFloat("ratio", ratio);
        bundle.putIntArray("levelRegion", levelRegion);
        bundle.putDoubleArray("centerPoint", centerPoint);
        bundle.putString("zoneid",mapId);
        // The 3D file path is the map path with "3D" added, for example "campus" becomes
        // "campus3D".
        bundle.putString("filePath",mapPath+"3D");
        bundle.putString("MAP_2D_ID",data2d);
        bundle.putString("MAP_3D_ID",data3d);
        bundle.putString("MAP_PATH",mapPath);
        bundle.putString("MAP_URL",mapUrl);
        bundle.putString("MAP_MID",mid);
        Data3DMapFragmentEnergy fragment3d = new Data3DMapFragmentEnergy();
        fragment3d.setArguments(bundle);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameLayout, fragment3d);
        // The fragment is added rather than replacing one. Each successful call would stack
        // another fragment into frameLayout.
        transaction.commit();
    }

    @Override
    public Presenter initData() {
        String mapId=getIntent().getStringExtra("mapId");
        getMapConfigure(mapId);
        // Returns no presenter, because the map configuration is fetched directly in this
        // activity.
        return null;
    }
}
