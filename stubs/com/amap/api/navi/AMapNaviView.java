// Stand-in for AMap's AMapNaviView (com.amap.api.navi): the navigation map view. It draws nothing
// and raises no view events, so its setters have nothing to keep.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
    }

    public void setNaviMode(int naviMode) {
    }
}
