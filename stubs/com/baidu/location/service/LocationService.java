// Stand-in for the Baidu location demo's LocationService (com.baidu.location.service), which wraps
// the SDK's LocationClient. This one reports the platform LocationManager's fix (GPS, network)
// every scan span, in GCJ-02 when the option asks for "gcj02", or TypeCriteriaException while there
// is no fix, as the SDK does.
package com.baidu.location.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationService {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private Location fix;

    private final LocationListener platform = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            fix = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = toBaidu(fix != null ? fix : lastKnown());
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationService(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean setLocationOption(LocationClientOption option) {
        this.option = option;
        return true;
    }

    public boolean registerListener(BDLocationListener listener) {
        return listeners.add(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        // Restarts when already running and drops the held fix, unlike the demo's start, which
        // does nothing while its client is started.
        stop();
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, platform, Looper.getMainLooper());
            } catch (RuntimeException e) { // no permission, or no such provider
                e.printStackTrace();
            }
        }
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
        manager.removeUpdates(platform);
        fix = null;
    }

    private String[] providers() {
        return option.openGps ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
    }

    private Location lastKnown() {
        for (String provider : providers()) {
            try {
                if (manager.isProviderEnabled(provider) && manager.getLastKnownLocation(provider) != null) {
                    return manager.getLastKnownLocation(provider);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private BDLocation toBaidu(Location fix) {
        BDLocation location = new BDLocation();
        if (fix == null) {
            location.setLocType(BDLocation.TypeCriteriaException);
            return location;
        }
        location.setLocType(LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        Gps point = "gcj02".equals(option.coorType) ? CoordinateTransformUtil.gps84_To_Gcj02(fix.getLatitude(), fix.getLongitude())
                : new Gps(fix.getLatitude(), fix.getLongitude());
        location.setLatitude(point.getWgLat());
        location.setLongitude(point.getWgLon());
        location.setSpeed(fix.getSpeed() * 3.6f);
        location.setRadius(fix.getAccuracy());
        return location;
    }
}
