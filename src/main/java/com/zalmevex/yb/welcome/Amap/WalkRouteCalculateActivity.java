/*
 * Walks the user by AMap from a start point to either the dLonlat point, when supplied, or the end
 * point, then hands off to campus navigation. onCreate reads the coordinate extras,
 * onInitNaviSuccess converts them from WGS-84 to GCJ-02 and requests the walking route, and
 * onCalculateRouteSuccess starts navigation. When onEndEmulatorNavi fires, showPop runs a
 * five-second countdown on the shared handler; at zero it launches campus navigation and finishes,
 * while dismissing the popup or destroying the activity cancels the pending tick.
 */
package com.zalmevex.yb.welcome.Amap;

import android.os.Bundle;
import android.os.Handler;
import android.widget.PopupWindow;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.baidu.location.service.CoordinateTransformUtil;
import com.baidu.location.service.Gps;
import com.zalmevex.yb.welcome.R;
import com.zalmevex.yb.welcome.Utils;
import com.zalmevex.yb.welcome.view.ProPopWindow;

public class WalkRouteCalculateActivity extends BaseAmapActivity {

    private double[] sLonlat;
    private double[] eLonlat;
    private double[] dLonlat;
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Ticks down once per second from 5, so the fifth tick reaches 0 and triggers the handoff.
     */
    int secondsLeft = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);

        if (null != getIntent().getDoubleArrayExtra("dLonLat")) {
            dLonlat = getIntent().getDoubleArrayExtra("dLonLat");
        }
        eLonlat = getIntent().getDoubleArrayExtra("eLonLat");
        sLonlat = getIntent().getDoubleArrayExtra("sLonLat");//起始点

        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        mAMapNaviView.setNaviMode(1);

    }

    @Override
    public void onEndEmulatorNavi() {
        super.onEndEmulatorNavi();
        showPop();

    }

    // 倒计时结束后跳转到校内导航
    private void showPop() {
        final ProPopWindow pop = new ProPopWindow(this);
        pop.showPopupWindow(mAMapNaviView);
        pop.progressBar.setProgress(secondsLeft);
        // Dismissing the popup cancels the pending tick, so the handoff never happens.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                handler.removeCallbacks(runnable);
            }
        });

        runnable = new Runnable() {
            @Override
            public void run() {
                secondsLeft--;
                pop.progressBar.setProgress(secondsLeft);
                pop.textView.setText(secondsLeft + "s后将自动为你提供校内导航");
                // At zero, campus navigation continues from dLonlat to eLonlat; any other value
                // schedules the next tick one second later.
                if (secondsLeft == 0) {
                    Utils.startNaviga(WalkRouteCalculateActivity.this, dLonlat, eLonlat);
                    finish();
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        // 计算步行路线方案
        if (null != sLonlat) {
            // Nothing is calculated without sLonlat; with dLonlat present the walk ends there
            // instead of at eLonlat.
            if (null == dLonlat) {
                mAMapNavi.calculateWalkRoute(coorCoverter(sLonlat), coorCoverter(eLonlat));
            } else {
                mAMapNavi.calculateWalkRoute(coorCoverter(sLonlat), coorCoverter(dLonlat));
            }
        }
    }

    public NaviLatLng coorCoverter(double[] sLonlat) {
        // Arrays hold [longitude, latitude] while the converter takes latitude first, e.g. {114.0,
        // 33.0} is passed as 33.0, 114.0.
        Gps gps = CoordinateTransformUtil.gps84_To_Gcj02(sLonlat[1], sLonlat[0]);
        NaviLatLng startPoint = new NaviLatLng();
        startPoint.setLatitude(gps.getWgLat());
        startPoint.setLongitude(gps.getWgLon());
        return startPoint;
    }

    @Override
    public void onCalculateRouteSuccess(int[] ids) {
        super.onCalculateRouteSuccess(ids);
        mAMapNavi.startNavi(1);
    }
}
