// Part of the map engine stand-in (see MapView): how FloorMapView2 asks the code to fetch map data.
package com.zalmevex.mapview.views;

import com.zalmevex.mapview.util.datautil.MapDataUtil20;

import java.util.ArrayList;

public interface FloorMapViewCallGetData2 {
    void callGetData(MapDataUtil20.OnRecvDataLitener onRecvDataLitener, ArrayList<String> dataKeys);
}
