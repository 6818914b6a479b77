// Stand-in for AMap's AMapNaviListener (com.amap.api.navi): the engine's callbacks the app uses.
package com.amap.api.navi;

public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onCalculateRouteSuccess(int[] routeIds);

    void onEndEmulatorNavi();
}
