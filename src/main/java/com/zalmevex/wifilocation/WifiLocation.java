package com.zalmevex.wifilocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.Vector;

/**
 * Wi-Fi fingerprint positioning. A platform Wi-Fi scan runs every two seconds; its results are
 * matched with the fingerprints of the data files WifiFileManager keeps. The index file
 * (wifigroupInfo) is a JSON array of the data file names; a data file is
 * {"key":"1000,1009,2","points":[{"lon","lat","ap":{"bssid":level}}]}, its key the floor's map key.
 * The position is the nearest fingerprint that shares an access point with the scan, by the mean
 * squared difference of the levels over the access points of both (-100 dBm where one is
 * missing). Everything runs on the main thread.
 */
public class WifiLocation {
    public static final int ERROR_WIFI_OFF = -1;
    /** No data files. */
    public static final int ERROR_NO_DATA = -2;
    /** No fingerprint shares an access point with the scan. */
    public static final int ERROR_NO_MATCH = -3;
    private static final long SCAN_SPAN = 2000;

    public interface WifiLocationCallback {
        void onGetWifiLocationResult(WifiLocationResult result);

        void onGetWifiLocationMapKey(String key);

        void onGetWifiLocationError(int errorCode);
    }

    public static class WifiLocationResult {
        public double longitude;
        public double latitude;
        public float speed;
        public float angle;
        public long time;
        public String key = "";
    }

    private static class InstanceHolder {
        private static final WifiLocation instance = new WifiLocation();
    }

    private static Context context;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Vector<WifiLocationCallback> mListeners = new Vector<>();
    private Context mReceiverContext;
    private List<JSONObject> mGroups;
    private String mKey;
    private volatile boolean isLocating;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (isLocating) {
                locate(wifi().getScanResults());
            }
        }
    };

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            if (!wifi().isWifiEnabled()) {
                noticeError(ERROR_WIFI_OFF);
            } else if (mGroups.isEmpty()) {
                noticeError(ERROR_NO_DATA);
            } else {
                wifi().startScan();
            }
            mHandler.postDelayed(this, SCAN_SPAN);
        }
    };

    public static WifiLocation getInstance() {
        return InstanceHolder.instance;
    }

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public boolean isLocating() {
        return isLocating;
    }

    /** Starts scanning; the data files are read again. */
    public void startLocation() {
        mHandler.removeCallbacks(mScan);
        mGroups = readGroups();
        mKey = null;
        isLocating = true;
        if (mReceiverContext != context) {
            context.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            mReceiverContext = context;
        }
        mHandler.post(mScan);
    }

    public void stopLocation() {
        isLocating = false;
        mHandler.removeCallbacks(mScan);
    }

    public void addListener(WifiLocationCallback listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(WifiLocationCallback listener) {
        mListeners.remove(listener);
    }

    public void unregisterWifiBroadcastReceiver() {
        if (mReceiverContext != null) {
            mReceiverContext.unregisterReceiver(mReceiver);
            mReceiverContext = null;
        }
    }

    /** The scans run on the main thread, so this stops them and drops the receiver. */
    public void killWifiLocationThread() {
        stopLocation();
        unregisterWifiBroadcastReceiver();
    }

    private WifiManager wifi() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private void locate(List<ScanResult> scan) {
        Map<String, Integer> levels = new HashMap<>();
        for (ScanResult r : scan) {
            levels.put(r.BSSID, r.level);
        }
        JSONObject best = null;
        String bestKey = null;
        double bestDistance = Double.MAX_VALUE;
        for (JSONObject group : mGroups) {
            JSONArray points = group.optJSONArray("points");
            for (int i = 0; points != null && i < points.length(); i++) {
                double d = distance(points.optJSONObject(i).optJSONObject("ap"), levels);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = points.optJSONObject(i);
                    bestKey = group.optString("key");
                }
            }
        }
        if (best == null) {
            noticeError(ERROR_NO_MATCH);
            return;
        }
        if (!bestKey.equals(mKey)) {
            mKey = bestKey;
            for (WifiLocationCallback l : new ArrayList<>(mListeners)) {
                l.onGetWifiLocationMapKey(bestKey);
            }
        }
        WifiLocationResult result = new WifiLocationResult();
        result.longitude = best.optDouble("lon");
        result.latitude = best.optDouble("lat");
        result.time = System.currentTimeMillis();
        result.key = bestKey;
        for (WifiLocationCallback l : new ArrayList<>(mListeners)) {
            l.onGetWifiLocationResult(result);
        }
    }

    /** Mean squared level difference, or MAX_VALUE when no access point is shared. */
    private static double distance(JSONObject fingerprint, Map<String, Integer> scan) {
        Set<String> aps = new HashSet<>(scan.keySet());
        boolean shared = false;
        JSONArray names = fingerprint == null ? null : fingerprint.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            shared |= !aps.add(names.optString(i));
        }
        if (!shared) {
            return Double.MAX_VALUE;
        }
        double sum = 0;
        for (String ap : aps) {
            double d = fingerprint.optDouble(ap, -100) - (scan.containsKey(ap) ? scan.get(ap) : -100);
            sum += d * d;
        }
        return sum / aps.size();
    }

    private void noticeError(int error) {
        for (WifiLocationCallback l : new ArrayList<>(mListeners)) {
            l.onGetWifiLocationError(error);
        }
    }

    private static List<JSONObject> readGroups() {
        List<JSONObject> groups = new ArrayList<>();
        try {
            JSONArray names = new JSONArray(read(WifiFileManager.getWifiIndexInfoPath()));
            for (int i = 0; i < names.length(); i++) {
                groups.add(new JSONObject(read(WifiFileManager.getWifiDataFilePath(names.getString(i)))));
            }
        } catch (Exception e) { // no index yet, or a file missing: the files read so far are used
        }
        return groups;
    }

    private static String read(String path) throws Exception {
        try (Scanner text = new Scanner(new FileInputStream(path), "UTF-8").useDelimiter("\\A")) {
            return text.hasNext() ? text.next() : "";
        }
    }
}
