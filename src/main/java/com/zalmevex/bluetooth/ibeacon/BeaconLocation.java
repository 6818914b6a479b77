package com.zalmevex.bluetooth.ibeacon;

import android.content.Context;

import com.zalmevex.bluetooth.cobject.BluetoothPointManagerGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Bluetooth positioning. Each batch of iBeacons from BeaconSearch is matched with the beacon data
 * files LocationFileManager keeps: the index names the group (floor) holding the strongest
 * beacon's major, and the position is the centroid of that group's beacons heard, each weighted by
 * the inverse of its distance estimated from the signal (txPower at 1 m, path loss exponent 2).
 * Callbacks run on the main thread. Search errors are passed on with BeaconSearch's codes.
 */
public class BeaconLocation {
    /** Beacons were heard, but none of them is in the local data files. */
    public static final int ERROR_NO_DATA = -6;

    public interface BeaconLocationCallback {
        void onGetBeaconLocationResult(BeaconLocationResult result, List<iBeaconClass.iBeacon> data);

        void onGetBeaconLocationMapKey(String key);

        void onGetBeaconLocationError(int errorCode);
    }

    public static class BeaconLocationResult {
        public double longitude;
        public double latitude;
        public float speed;
        public float angle;
        public long time;
        public String key = "";
    }

    private static class InstanceHolder {
        private static final BeaconLocation instance = new BeaconLocation();
    }

    private final Vector<BeaconLocationCallback> mListeners = new Vector<>();
    private BeaconSearch mSearch;
    private BluetoothPointManagerGroup mGroup;
    private volatile boolean isLocating;

    private final BeaconSearch.BeaconSearchCallback mSearchListener = new BeaconSearch.BeaconSearchCallback() {
        @Override
        public void onGetBeaconSeaarchResult(ArrayList<iBeaconClass.iBeacon> result) {
            locate(result);
        }

        @Override
        public void onGetBeaconSearchError(int error, String errString) {
            noticeError(error);
        }
    };

    public static BeaconLocation getInstance() {
        return InstanceHolder.instance;
    }

    public static void setContext(Context context) {
        BeaconSearch.setContext(context);
    }

    public boolean isLocating() {
        return isLocating;
    }

    /**
     * Starts scanning; must run on the main thread. The index is read again, so data files
     * downloaded since the last start are used.
     */
    public void startRealLocation() {
        try {
            LocationFileManager.getIntance().syncReadBeaconIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGroup = null;
        if (mSearch == null) {
            mSearch = new BeaconSearch();
            mSearch.addListener(mSearchListener);
        }
        isLocating = true;
        mSearch.startBeaconSearch();
    }

    public void stopLocation() {
        isLocating = false;
        if (mSearch != null) {
            mSearch.stopBeaconSearch();
        }
    }

    public void addListener(BeaconLocationCallback listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(BeaconLocationCallback listener) {
        mListeners.remove(listener);
    }

    public void unregisterBluetoothBroadcastReceiver() {
        if (mSearch != null) {
            mSearch.unregisterBluetoothBroadcastReceiver();
        }
    }

    public void killBeaconLocationThread() {
        isLocating = false;
        if (mSearch != null) {
            mSearch.killBeaconSearchThread();
            mSearch = null;
        }
    }

    private void locate(List<iBeaconClass.iBeacon> beacons) {
        iBeaconClass.iBeacon strongest = beacons.get(0);
        for (iBeaconClass.iBeacon b : beacons) {
            strongest = b.rssi > strongest.rssi ? b : strongest;
        }
        String key = groupOf(strongest.major);
        if (key != null && (mGroup == null || !key.equals(mGroup.getKey()))) {
            BluetoothPointManagerGroup group = new BluetoothPointManagerGroup(key);
            try {
                mGroup = LocationFileManager.getIntance().syncReadBeaconData(group) == 0 ? group : null;
            } catch (Exception e) {
                mGroup = null;
            }
            if (mGroup != null) {
                for (BeaconLocationCallback l : new ArrayList<>(mListeners)) {
                    l.onGetBeaconLocationMapKey(key);
                }
            }
        }
        double lon = 0, lat = 0, weights = 0;
        for (iBeaconClass.iBeacon b : beacons) {
            double[] point = mGroup == null || key == null ? null : mGroup.find(b.major, b.minor);
            if (point != null) {
                double weight = 1 / Math.pow(10, (b.txPower - b.rssi) / 20.0);
                lon += point[0] * weight;
                lat += point[1] * weight;
                weights += weight;
            }
        }
        if (weights == 0) {
            noticeError(ERROR_NO_DATA);
            return;
        }
        BeaconLocationResult result = new BeaconLocationResult();
        result.longitude = lon / weights;
        result.latitude = lat / weights;
        result.time = System.currentTimeMillis();
        result.key = key;
        for (BeaconLocationCallback l : new ArrayList<>(mListeners)) {
            l.onGetBeaconLocationResult(result, beacons);
        }
    }

    /** The group whose label holds the major, from the index. */
    private static String groupOf(int major) {
        for (Map.Entry<String, int[]> group : LocationFileManager.getIntance().mIndexInfo.entrySet()) {
            for (int m : group.getValue()) {
                if (m == major) {
                    return group.getKey();
                }
            }
        }
        return null;
    }

    private void noticeError(int error) {
        for (BeaconLocationCallback l : new ArrayList<>(mListeners)) {
            l.onGetBeaconLocationError(error);
        }
    }
}
