/*
 * Polls an HTTP location service on a background HandlerThread, using the device's Wi-Fi MAC to
 * identify it, and passes each parsed position or error code to registered listeners on the main
 * thread. The constructor builds the background handler, a main-looper handler and a Runnable that
 * reschedules itself. startRJLocation resolves the MAC and posts that Runnable after 500 ms; the
 * Runnable calls requestApLocation and posts itself again every mSpanTime while isLocating stays
 * true. Each reply is read as an 8-byte little-endian length followed by that many bytes of UTF-8
 * JSON. Outcomes reach the main thread only as messages, and these are dropped once stopRJLocation
 * clears isLocating.
 */
package com.zalmevex.rjlocation;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.zalmevex.bluetooth.ibeacon.LocationFileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class RJLocation {
    private WeakReference<RjLocationListener> delegate;//监听器
    private volatile boolean isOpenLocation;
    /**
     * Controls both rescheduling in mRun and delivery in mMainHandler; startRJLocation sets it and
     * stopRJLocation clears it.
     */
    private volatile boolean isLocating;
    private volatile boolean isTurnToOff;
    /**
     * Delay in milliseconds between the end of one request and the start of the next; it is 8000
     * unless setSpanTime changes it.
     */
    private long mSpanTime;

    /**
     * Static, so getDeviceMac reads the context of the most recently constructed instance.
     */
    private static Context context = null;
    private static WeakReference<Context> weakcontext = null;

    private Handler mThreadHandler;
    private Handler mMainHandler;
    private Runnable mRun;

    private static final int MSG_LOCATION = 0x00;

    private static final int MSG_MAC_ERROR = -0x01;
    private static final int MSG_FIND_LOCATION_ERROR = -0x02;
    private static final int MSG_TRANS_MAP_ERROR = -0x03;
    private static final int MSG_HTTP_ERROR = -0x05;
    private static final int MSG_DATA_ERROR = -0x06;
    /**
     * Static cache of the MAC without colons, shared by all instances and reused until it is null
     * or not 12 characters long.
     */
    private static volatile String mac = null;

    /**
     * Every add, remove, clear and notify synchronizes on the vector itself.
     */
    private Vector<RjLocationListener> mListeners;//监听器集合

    private String userCode;

    /**
     * Both callbacks run on the main thread, called from mMainHandler.
     */
    public interface RjLocationListener {
        void onGetApLocationResult(RjLocationResult result);

        void onGetApLocationError(int error, String description);
    }

    /**
     * Filled only from a reply whose status is sucessful; key, longitude, latitude and time come
     * from the JSON fields of the same names.
     */
    public static class RjLocationResult {
        public String key;
        public double longitude;
        public double latitude;
        public long time;//时间戳
    }

    /**
     * 读取 wlan0 的MAC地址（去掉冒号）
     */
    private static String readMacFromSysfs() {
        // Returns the last non-null line the cat process prints, lowercased, trimmed and with
        // colons removed, so "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff"; returns null if nothing
        // was read or the process failed with an IOException.
        String macSerial = null;
        String str = "";
        try {
            //以cat命令的方式打开了一个新的进程
            //用 cat /sys/class/net/wlan0/address 获得mac地址
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Reads until readLine returns null so the whole output is consumed; each new line
            // replaces macSerial.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.toLowerCase().trim();// 去空格
                }
            }
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (macSerial != null) {
            String[] arrays = macSerial.split(":");
            StringBuilder sb = new StringBuilder();
            for (String key : arrays) {
                sb.append(key);
            }
            macSerial = sb.toString();
            return macSerial;
        } else {
            return null;
        }
    }

    /**
     * Asks WifiManager first and strips the colons; unlike the sysfs path, this result keeps
     * whatever letter case the API returns.
     */
    private static String getDeviceMac() {
        String macSerial = null;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macSerial = info.getMacAddress();
            if (macSerial != null) {
                macSerial = macSerial.replace(":", "");
            }
            // Falls back to reading the interface file when the API gives no address or gives
            // exactly this value.
            if (macSerial == null || macSerial.equals("020000000000")) {
                macSerial = readMacFromSysfs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }

    /**
     * Creates the worker thread and both handlers; no request is made until startRJLocation is
     * called.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public RJLocation(Context mycontext) {
        context = mycontext;
        isOpenLocation = false;
        isLocating = false;
        isTurnToOff = false;
        mSpanTime = 8000;
        HandlerThread ht = new HandlerThread("RuijieLocationThread");
        if (ht != null)
            ht.start();
        if (ht.getLooper() != null) {
            // Its handleMessage adds nothing; work reaches this thread only as posted Runnables.
            mThreadHandler = new Handler(ht.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
        }
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages from a request that was still running when stopRJLocation ran are
                // discarded here.
                if (!isLocating) {
                    return;
                }
                switch (msg.what) {
                    case MSG_LOCATION:
                        noticeListnerResult((RjLocationResult) msg.obj);
                        break;
                    default:
                        // Any non-zero what is treated as an error code, including codes taken
                        // from the server's error field.
                        noticeListnerError(msg.what);
                        break;
                }
            }
        };
        mRun = new Runnable() {
            @Override
            public void run() {
                requestApLocation();
                // removeCallbacks before postDelayed ensures the worker queue holds at most one
                // pending copy of mRun.
                if (isLocating) {
                    mThreadHandler.removeCallbacks(mRun);
                    mThreadHandler.postDelayed(mRun, mSpanTime);
                } else {
                    mThreadHandler.removeCallbacks(this);
                }
            }
        };
        mListeners = new Vector<RjLocationListener>();
    }

    private void initMacAddress() {
        // Re-resolves only when the cached value is missing or not 12 characters, so a valid
        // address is looked up once and then shared.
        if (mac == null || mac.length() != 12) {
            mac = getDeviceMac();
        }
    }

    public void startRJLocation() {
        // Restarting first clears all pending work, so the new run begins with an empty queue.
        if (isLocating) {
            stopRJLocation();
        }
        isLocating = true;
        initMacAddress();
        // Without a MAC no polling is scheduled, but the error is still delivered because
        // isLocating is already true.
        if (mac == null) {
            mMainHandler.sendEmptyMessage(MSG_MAC_ERROR);
        } else {
            if (mThreadHandler != null) {
                // The first request runs 500 ms after start; later ones follow at mSpanTime
                // intervals.
                mThreadHandler.postDelayed(mRun, 500);
            }
        }
    }

    public void stopRJLocation() {
        isLocating = false;
        // Removes queued results and the pending mRun; a request that is already executing still
        // finishes, but its result is dropped because isLocating is now false.
        mMainHandler.removeCallbacksAndMessages(null);
        mThreadHandler.removeCallbacksAndMessages(null);
        if (mRun != null) {
            mThreadHandler.removeCallbacks(mRun);
        }
    }

    /**
     * 设置定位间隔（毫秒）
     *
     * @param time
     */
    public void setSpanTime(long time) {
        // Values of 1 or less are ignored; a new value takes effect at the next reschedule.
        if (time > 1) {
            mSpanTime = time;
        }
    }


    public void unregisterBroadcastReceiver() {

    }

    /**
     * 监听器接口相关的函数
     */

    public void addListener(RjLocationListener listener) {
        if (listener == null || mListeners == null) {
            return;
        }
        synchronized (mListeners) {
            // The contains check keeps each listener in the vector at most once, so it is notified
            // once per event.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void clearListener() {
        if (mListeners == null || mListeners.size() == 0) return;
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    public void removeListener(RjLocationListener listener) {
        if (listener == null || mListeners == null) {
            return;
        }
        synchronized (mListeners) {
            if (mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }

    private void noticeListnerResult(RjLocationResult result) {
        if (mListeners == null && mListeners.size() <= 0) {
            return;
        }
        synchronized (mListeners) {
            // Iterates while holding the vector's lock, so add, remove and clear calls from other
            // threads wait until notification ends.
            for (RjLocationListener lis : mListeners) {
                if (lis == null) {
                    continue;
                }
                lis.onGetApLocationResult(result);
            }
        }
    }

    private void noticeListnerError(int error) {
        if (mListeners == null && mListeners.size() <= 0) {
            return;
        }
        synchronized (mListeners) {
            for (RjLocationListener lis : mListeners) {
                if (lis == null) {
                    continue;
                }
                // Each listener receives the numeric code together with the text from
                // getErrorDescription.
                lis.onGetApLocationError(error, getErrorDescription(error));
            }
        }
    }

    /**
     * Each request sets these and getApURL reads them; before the first request both are null, so
     * getApURL returns the text "nullnull".
     */
    String urls;
    String parms;

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * Runs on the worker thread and builds the query from LocationFileHelper, using the cached MAC
     * in preference to userCode; a missing URL part or any IOException becomes MSG_HTTP_ERROR.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void requestApLocation() {
        urls = LocationFileHelper.getDefaultUrl();
        if (mac == null) {
            parms = LocationFileHelper.getRjApLocationParmsByUserMac(userCode, 8000);
        } else {
            parms = LocationFileHelper.getRjApLocationParmsByUserMac(mac, 8000);
        }
        if (urls == null || parms == null) {
            mMainHandler.sendEmptyMessage(MSG_HTTP_ERROR);
            return;
        }
        try {
            syncRequestLocation(urls, parms);
        } catch (IOException e) {
            e.printStackTrace();
            mMainHandler.sendEmptyMessage(MSG_HTTP_ERROR);
        }
        return;
    }

    private HttpURLConnection conn;

    private void syncRequestLocation(String urls, String parms) throws IOException {
        // The URL is the base string and the parameter string joined as they are.
        URL url = new URL(urls + parms);
        conn = (HttpURLConnection) url.openConnection();
        // Only the connect timeout is set; reads use the connection's default timeout.
        conn.setConnectTimeout(10000);//10s超时
        conn.connect();
        InputStream ins = conn.getInputStream();
        int state = conn.getResponseCode();
        if (state >= 200 && state < 300) {
            // A chunk is stored only if the running total stays under 1024 bytes, so a reply of
            // 1024 bytes or more is cut short and then fails the length check below.
            int total = 0;
            byte[] buff = new byte[1024];
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            try {
                while (true) {
                    int len = ins.read(buff, 0, 1024);
                    if (len == -1) {
                        break;
                    }
                    total += len;
                    if (total < buffer.limit()) {
                        buffer.put(buff, 0, len);
                    }
                }
            } finally {
                ins.close();
                conn.disconnect();
            }
            // flip sets the limit to the number of bytes stored, so from here the limit is the
            // stored reply size.
            buffer.flip();
            byte[] dataLengthBytes;
            if (buffer.limit() < 8) {
                mMainHandler.sendEmptyMessage(MSG_DATA_ERROR);
            } else {
                // 前8字节为小端序的数据长度
                dataLengthBytes = new byte[8];
                buffer.get(dataLengthBytes, 0, 8);
                long dataLength = byteArrayToLong(dataLengthBytes);
                // For example, a stored reply of 208 bytes passes only if its first 8 bytes decode
                // to 200.
                if (dataLength != buffer.limit() - 8) {
                    mMainHandler.sendEmptyMessage(MSG_DATA_ERROR);
                } else {
                    byte[] dataBytes = new byte[(int) dataLength];
                    buffer.get(dataBytes, 0, (int) dataLength);
                    String data = new String(dataBytes, "UTF-8");

                    JSONObject jsData;
                    String status;
                    try {
                        jsData = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mMainHandler.sendEmptyMessage(MSG_DATA_ERROR);
                        return;
                    }
                    try {
                        // A missing status field is reported as MSG_DATA_ERROR.
                        status = jsData.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mMainHandler.sendEmptyMessage(MSG_DATA_ERROR);
                        return;
                    }
                    // The status is compared case-insensitively with the literal "sucessful"; any
                    // status other than this and "failed" sends no message at all.
                    if (status.equalsIgnoreCase("sucessful")) {
                        try {
                            RjLocationResult ret = new RjLocationResult();
                            ret.key = jsData.getString("key");
                            // Values are read with getString and then parsed, so they may arrive
                            // as JSON strings or numbers; text that cannot be parsed becomes
                            // MSG_DATA_ERROR.
                            ret.longitude = Double.valueOf(jsData.getString("longitude"));
                            ret.latitude = Double.valueOf(jsData.getString("latitude"));
                            ret.time = Long.valueOf(jsData.getString("time"));
                            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_LOCATION, ret));
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            mMainHandler.sendEmptyMessage(MSG_DATA_ERROR);
                        }
                    } else if (status.equalsIgnoreCase("failed")) {
                        int errorCode;
                        try {
                            // The server's error number is forwarded unchanged as the message
                            // code; getErrorDescription names it only if it matches one of the
                            // local constants.
                            errorCode = Integer.valueOf(jsData.getString("error"));
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            mMainHandler.sendEmptyMessage(MSG_DATA_ERROR);
                            return;
                        }
                        mMainHandler.sendEmptyMessage(errorCode);
                    }
                }
            }

        } else {
            ins.close();
            if (conn != null) {
                conn.disconnect();
            }
            mMainHandler.sendEmptyMessage(MSG_HTTP_ERROR);
        }
    }

    public String getApURL() {
        return urls + parms;
    }

    /**
     * Decodes eight bytes as little-endian, so {0xC8,0,0,0,0,0,0,0} gives 200; returns 0 for null
     * or for any other length.
     */
    private static long byteArrayToLong(byte[] bytes) {
        long l = 0L;
        if (bytes == null || bytes.length != 8) {
            return l;
        }
        ByteBuffer buff = ByteBuffer.allocate(8);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.put(bytes);
        buff.flip();
        l = buff.getLong();
        buff.clear();
        return l;
    }

    /**
     * Returns a fixed text for each of the five negative error constants and "unknown" for every
     * other code.
     */
    private String getErrorDescription(int error) {
        String s = null;
        switch (error) {
            case MSG_DATA_ERROR:
                s = "服务器数据传输出现错误";
                break;
            case MSG_FIND_LOCATION_ERROR:
                s = "服务器没有查找到用户位置";
                break;
            case MSG_HTTP_ERROR:
                s = "无法连接服务器";
                break;
            case MSG_MAC_ERROR:
                s = "MAC地址不可用";
                break;
            case MSG_TRANS_MAP_ERROR:
                s = "服务器无法完成坐标转换";
                break;
            default:
                s = "unknown";
                break;
        }
        return s;
    }
}
