// Stand-in for AMap's AMapNaviViewListener (com.amap.api.navi): the navigation view's callbacks;
// the stand-in view raises none.
package com.amap.api.navi;

public interface AMapNaviViewListener {
}
