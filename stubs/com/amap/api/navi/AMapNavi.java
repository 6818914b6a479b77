// Stand-in for AMap's navigation engine (com.amap.api.navi.AMapNavi): it is ready at once, a walk
// route is the straight line between its two points, and emulated navigation (type 2) ends at once.
// GPS navigation (type 1) follows the user and ends on arrival, which the stand-in never detects.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    private static AMapNavi instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();
    private NaviLatLng[] walkRoute;
    private int naviType;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitNaviSuccess();
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        walkRoute = new NaviLatLng[]{from, to};
        naviType = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners) {
                    listener.onCalculateRouteSuccess(new int[]{walkRoute.hashCode()});
                }
            }
        });
        return true;
    }

    public boolean startNavi(int type) {
        if (walkRoute == null) {
            return false;
        }
        naviType = type;
        if (type == 2) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener listener : listeners) {
                        listener.onEndEmulatorNavi();
                    }
                }
            });
        }
        return true;
    }

    /** The last walk route asked for: start and end. */
    public NaviLatLng[] getWalkRoute() {
        return walkRoute;
    }

    /** The type of the navigation under way (1 GPS, 2 emulated), 0 when none. */
    public int getNaviType() {
        return naviType;
    }
}
