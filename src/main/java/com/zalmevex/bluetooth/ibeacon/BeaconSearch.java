/*
 * Runs Bluetooth LE scans for iBeacon advertisements and delivers batches of decoded beacons, or
 * error codes, to registered listeners. Static setContext must run first: it records whether the
 * OS version, BLE hardware and adapter are usable, and startBeaconSearch checks those flags. Scan
 * callbacks decode packets and post them to a private HandlerThread, which deduplicates them by
 * address into mBeaconList. Every span period that thread snapshots and clears the list and hands
 * it to the main handler, which calls the listeners on the constructing thread's looper. Timeout,
 * periodic scan restart and restart after Bluetooth turns back on are all timed messages.
 */
package com.zalmevex.bluetooth.ibeacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BeaconSearch {
    public interface BeaconSearchCallback {
        public abstract void onGetBeaconSeaarchResult(ArrayList<iBeaconClass.iBeacon> result);
        public abstract void onGetBeaconSearchError(int error,String errString);
    }

    //error value
    private static final int MSG_ERROR_NOT_INITLIZE = 201;
    /**
     * Message codes 201 to 205 are mapped by the main handler to the error numbers -1 to -5 that
     * listeners receive.
     */
    private static final int MSG_ERROR_SYSTEM_LOW = 202;
    private static final int MSG_ERROR_NOT_SUPPORT = 203;
    private static final int MSG_ERROR_BLUETOOTH_CLOSED = 204;
    private static final int MSG_ERROR_OUT_TIME = 205;

    //error string use to 4.4
    private static final String error44_user_unsupport = "Device not support";
    private static final String error44_user_uninit = "Class not init or not call setContext";
    private static final String error44_user_systemlow = "System version too low";
    private static final String error44_user_closed = "Bluetooth is closed";
    private static final String error44_user_outtime = "Search out time";

    //error string use to 5.0
    private static final String error50_system_started = "BLE scan with the same settings is already started by the app";
    private static final String error50_system_unregister = "App cannot be registered";
    private static final String error50_system_internal = "Scan due an internal error";
    private static final String error50_system_power = "Power optimized scan as this feature is not supported";
    private static final String error50_system_hardware = "Hardware not support";

    private static final int MSG_ADD_DEVICE = 100;
    private static final int MSG_REFRESH_LIST = 101;
    private static final int MSG_RESTART_SEARCH_ON_MAIN = 102;
    private static final int MSG_RETURN_LIST_ON_MAIN = 103;
    private static final int MSG_RESTART_AFTER_BLETOOTH_OFF_TO_ON = 104;

    /**
     * Static state written by setContext and shared by every instance: the adapter, the three
     * capability flags and the context used for the state receiver.
     */
    private static BluetoothAdapter mBluetoothAdapter = null;
    private static boolean isSupportBle = false;
    private static boolean isInitBluetoothAdapter = false;
    private static boolean isSystemSupport = false;
    private static WeakReference<Context> mWeakContext = null;

    /**
     * Delay in ms between batch deliveries, kept at 1000 or more by setSearchSpanTime.
     */
    private volatile long mSpanTime;

    /**
     * Delay in ms before a timeout error is sent; only values above 1000 schedule one.
     */
    private volatile long mOutTime;

    /**
     * Period in ms of the scan restart used when mWorkMode is not 0.
     */
    private volatile long mRestartTime;

    private volatile int mWorkMode;

    private volatile boolean isScaning; //是否正在搜索

    /**
     * Set by any result or error delivery; the timeout message is only forwarded while it is
     * false.
     */
    private volatile boolean isHadReturned; //是否已经返回查找结果

    /**
     * Stays true from a start request past the Bluetooth-on check until stopBeaconSearch, so the
     * receiver can restart the scan when Bluetooth turns on.
     */
    private volatile boolean isOpenScaning; //是否已经开启搜索

    /**
     * Handler on the "BeaconSearchThread" looper; it owns writes to mBeaconList and the refresh
     * and timeout timers.
     */
    private Handler mThreadHandler;

    /**
     * Handler on the constructing thread's looper; all listener callbacks except scanner failures
     * run here.
     */
    private Handler mMainHandler;

    private ScanCallback mLeScanCallback50;
    private BluetoothAdapter.LeScanCallback mLeScanCallback44;

    private ArrayList<iBeaconClass.iBeacon> mBeaconList;

    private Vector<BeaconSearchCallback> mListeners;

    private BroadcastReceiver mReceiver;

    private volatile boolean isReceiverRegistered = false;

    public BeaconSearch() {
        HandlerThread handlerThread = new HandlerThread("BeaconSearchThread");
        if(handlerThread != null) {
            handlerThread.start();
        }
        // getLooper blocks until the new thread has created its looper, so the handler is normally
        // ready when the constructor returns.
        if(handlerThread.getLooper() != null) {
            mThreadHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_ADD_DEVICE:
                            addDevice((iBeaconClass.iBeacon) msg.obj);
                            break;
                        case MSG_REFRESH_LIST:
                            refreshDevice();
                            break;
                        case MSG_ERROR_OUT_TIME:
                            // The timeout reaches the main thread only if no result or error has
                            // been delivered since the scan started, so a search that has already
                            // returned something ends silently.
                            if(!isHadReturned && mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(MSG_ERROR_OUT_TIME);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        // Defaults: no periodic restart, a batch every 1 s, a timeout after 6 s and a 4 s restart
        // period.
        this.mWorkMode = 0;
        this.mSpanTime = 1000;
        this.mOutTime = 6000;
        this.mRestartTime = 4000;
        isScaning = false;
        isHadReturned = false;
        isOpenScaning = false;
        mBeaconList = new ArrayList<iBeaconClass.iBeacon>();
        mListeners = new Vector<BeaconSearchCallback>();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        int blueState = 0;
                        blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        switch (blueState) {
                            // Only the switch to STATE_ON matters; after a 1 s delay the main
                            // handler stops and restarts the scan if a start request is still
                            // open.
                            case BluetoothAdapter.STATE_ON:
                                if(isOpenScaning) {
                                    mMainHandler.sendEmptyMessageDelayed(MSG_RESTART_AFTER_BLETOOTH_OFF_TO_ON, 1000);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Looper.myLooper() is the looper of the thread running this constructor, so that thread
        // needs one and listeners are called on it.
        this.mMainHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_RESTART_SEARCH_ON_MAIN:
                        reStartSearchForSomeDevices();
                        break;
                    case MSG_RETURN_LIST_ON_MAIN:
                        noticeListenersResult((ArrayList<iBeaconClass.iBeacon>)msg.obj);
                        break;
                    case MSG_RESTART_AFTER_BLETOOTH_OFF_TO_ON:
                        // Clearing isScaning first stops startBeaconSearch from returning -6;
                        // stopBeaconSearch also drops pending timers and the half-filled list
                        // before the fresh start.
                        isScaning = false;
                        stopBeaconSearch();
                        startBeaconSearch();
                        break;
                    case MSG_ERROR_NOT_INITLIZE:
                        noticeListenersError(-1);
                        break;
                    case MSG_ERROR_SYSTEM_LOW:
                        noticeListenersError(-2);
                        break;
                    case MSG_ERROR_NOT_SUPPORT:
                        noticeListenersError(-3);
                        break;
                    case MSG_ERROR_BLUETOOTH_CLOSED:
                        noticeListenersError(-4);
                        break;
                    case MSG_ERROR_OUT_TIME:
                        noticeListenersError(-5);
                        break;
                    default:
                        break;
                }
            }
        };
        // Only one scan callback is built: the legacy LeScanCallback for API 18 to 20 or
        // ScanCallback from API 21. Below 18 neither exists, and startBeaconSearch returns -2
        // before it needs one.
        if(Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 18) {
            mLeScanCallback44 = new BluetoothAdapter.LeScanCallback() {
                @TargetApi(18)
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // fromScanData returns null for packets it does not accept as beacons, and
                    // those packets are dropped here.
                    iBeaconClass.iBeacon beacon = iBeaconClass.fromScanData(device, rssi, scanRecord);
                    if(beacon != null && mThreadHandler != null) {
                        mThreadHandler.sendMessage(mThreadHandler.obtainMessage(MSG_ADD_DEVICE, beacon));
                    }
                }
            };
        }else if(Build.VERSION.SDK_INT >= 21){
            mLeScanCallback50 = new ScanCallback(){
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    ScanRecord scanRecord = result.getScanRecord();
                    if(device != null && scanRecord != null) {
                        iBeaconClass.iBeacon beacon = iBeaconClass.fromScanData(device, result.getRssi(), scanRecord.getBytes());
                        if(beacon != null && mThreadHandler != null) {
                            mThreadHandler.sendMessage(mThreadHandler.obtainMessage(MSG_ADD_DEVICE, beacon));
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    noticeListenersError(errorCode);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }
            };
        }
        // The Bluetooth state receiver is registered only if setContext already stored a live
        // context; otherwise restart after Bluetooth turns on never happens for this instance.
        if(mWeakContext != null && mWeakContext.get() != null) {
            mWeakContext.get().registerReceiver(mReceiver, makeFilter());
            isReceiverRegistered = true;
        }
    }

    /**
     * 设置获取到设备列表信息的刷新时间
     * 默认为1秒，该时间不能小于1秒，若设置的值小于1秒将无效
     *
     * @param time 刷新数据的时间间隔
     */
    public long setSearchSpanTime(long time) {
        // A value under 1000 is ignored; the value in effect is returned either way, so
        // setSearchSpanTime(500) returns 1000 with the defaults.
        if (time >= 1000) {
            this.mSpanTime = time;
        }
        return this.mSpanTime;
    }

    /**
     * 获取设置的蓝牙搜索刷新时间
     *
     */
    public long getSearchSpanTime() {
        return this.mSpanTime;
    }

    /**
     * 设置获蓝牙扫描的超时时间
     * 默认为6秒
     * 若小于或等于1秒则不进行超时通知，会在开始搜索后一直不停搜索
     * 直到调用stopBeaconSearch()方法
     *
     * @param time 搜索的超时时间
     */
    public long setSearchOutTime(long time) {
        // Any value is stored; startBeaconSearch schedules a timeout only when it is above 1000,
        // so 1000 or less means no timeout.
        this.mOutTime = time;
        return this.mOutTime;
    }

    /**
     * 获取设置的超时时间
     *
     */
    public long getSearchOutTime() {
        return this.mOutTime;
    }

    /**
     * 设置蓝牙搜索模式
     * 默认为0,不进行搜索的定时重启操作
     * 当设置为非0时使用4秒周期进行重启操作
     *
     * @param type 搜索模式
     */
    public int setWorkMode(int type) {
        // Read only when a search starts, so a change applies to the next startBeaconSearch call.
        this.mWorkMode = type;
        return this.mWorkMode;
    }

    /**
     * 获取设置的蓝牙搜索模式
     *
     */
    public int getWorkMode() {
        return this.mWorkMode;
    }


    /**
     * 在 startBeaconSearch(); 方法之前调用 设置Context
     * @param context
     */
    public static void setContext(Context context) {
        // Once an adapter has been obtained further calls return at once, so the first context
        // that succeeds stays in use for all instances.
        if(context == null || mBluetoothAdapter != null) {
            return;
        }
        //判断系统版本是否符合使用标准
        if(Build.VERSION.SDK_INT < 18){
            isSystemSupport = false;
            return;
        }else{
            isSystemSupport = true;
        }
        //判断是否支持 蓝牙4.0
        ContextWrapper contextWrapper = new ContextWrapper(context);
        // Without the FEATURE_BLUETOOTH_LE system feature the method stops here and the adapter
        // stays null.
        if (!contextWrapper.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            isSupportBle = false;
            return;
        }else{
            isSupportBle = true;
        }
        //获取蓝牙适配器
        BluetoothManager mBluetoothManager = null;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager == null) {
            return;
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            isInitBluetoothAdapter = false;
            return;
        }else{
            isInitBluetoothAdapter = true;
        }
        // Only a weak reference is kept, so a destroyed Activity context can still be collected,
        // after which receiver registration and unregistration are skipped.
        mWeakContext = new WeakReference<Context>(context);
    }

    /**
     * 添加一个蓝牙搜索监听
     *
     * @param listener 搜索事件监听
     */
    public boolean addListener(BeaconSearchCallback listener){
        synchronized (mListeners) {
            // A listener that is already present is not added twice and false is returned.
            if(mListeners != null && !mListeners.contains(listener)){
                mListeners.add(listener);
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * 移除一个蓝牙搜索监听
     *
     * @param listener 搜索事件监听
     */
    public boolean removeListener(BeaconSearchCallback listener){
        synchronized (mListeners) {
            if(mListeners != null && mListeners.contains(listener)){
                mListeners.remove(listener);
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * 移除所有的蓝牙监听
     */
    public void clearListener(){
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    /**
     * 开始蓝牙低功耗扫描
     * 在调用本方法进行蓝牙搜索前需要调用setContext()方法
     *
     * @return 若返回值不为0，则搜索开启失败
     */
    public int startBeaconSearch() {
        // Returns -6 while a scan is running. The checks below return -2, -3, -1 and -4 and also
        // post the matching error to the listeners on the main thread.
        if(isScaning) {
            return -6;
        }
        isHadReturned = false;
        isScaning = false;
        if(!isSystemSupport) {
            mMainHandler.sendEmptyMessage(MSG_ERROR_SYSTEM_LOW);
            return -2;
        }
        if(!isSupportBle){
            mMainHandler.sendEmptyMessage(MSG_ERROR_NOT_SUPPORT);
            return -3;
        }
        if(!isInitBluetoothAdapter || mBluetoothAdapter == null) {
            mMainHandler.sendEmptyMessage(MSG_ERROR_NOT_INITLIZE);
            return -1;
        }
        // Set before the Bluetooth state check, so a start refused with -4 is still resumed by the
        // receiver when Bluetooth later reports STATE_ON.
        isOpenScaning = true;
        if(mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            mMainHandler.sendEmptyMessage(MSG_ERROR_BLUETOOTH_CLOSED);
            return -4;
        }
        int v = Build.VERSION.SDK_INT;
        waitThreadHandlerInit();
        // Mode 0 scans without interruption; any other mode posts a restart that stops and starts
        // the scan every mRestartTime ms.
        if(mWorkMode == 0) {
            if(v < 21 && v >= 18) {
                mBluetoothAdapter.startLeScan(mLeScanCallback44);
            }else if(v >= 21 && mBluetoothAdapter.getBluetoothLeScanner() != null){
                mBluetoothAdapter.getBluetoothLeScanner().startScan(mLeScanCallback50);
            }
        }else{
            if(v < 21 && v >= 18) {
                mBluetoothAdapter.startLeScan(mLeScanCallback44);
                if(mMainHandler != null) {
                    mMainHandler.sendEmptyMessageDelayed(MSG_RESTART_SEARCH_ON_MAIN, mRestartTime);
                }
            }else if(v >= 21 && mBluetoothAdapter.getBluetoothLeScanner() != null){
                mBluetoothAdapter.getBluetoothLeScanner().startScan(mLeScanCallback50);
                if(mMainHandler != null) {
                    mMainHandler.sendEmptyMessageDelayed(MSG_RESTART_SEARCH_ON_MAIN, mRestartTime);
                }
            }
        }
        // The first batch comes 100 ms after one span, for example 1100 ms with the 1000 ms
        // default; refreshDevice then repeats it every mSpanTime ms.
        if(this.mSpanTime >= 1000 && mThreadHandler != null) {
            mThreadHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, this.mSpanTime+100);
        }
        if(this.mOutTime > 1000 && mThreadHandler != null) {
            mThreadHandler.sendEmptyMessageDelayed(MSG_ERROR_OUT_TIME, this.mOutTime);
        }
        isScaning = true;
        return 0;
    }

    /**
     * 开始蓝牙低功耗扫描
     * 在调用本方法进行蓝牙搜索前需要调用setContext()方法
     * 该方法会自动调用addListener()方法
     *
     * @param listener  .
     */
    public void startBeaconSearch(BeaconSearchCallback listener) {
        // Registers the listener before starting, so errors that the start posts to the main
        // thread also reach it.
        addListener(listener);
        startBeaconSearch();
    }

    /**
     * 停止蓝牙低功耗扫描
     *
     */
    public void stopBeaconSearch() {
        // Scanning is stopped with the same callback object that started it, as the platform APIs
        // require.
        waitThreadHandlerInit();
        int v = Build.VERSION.SDK_INT;
        if(mBluetoothAdapter != null){
            if(v < 21 && v >= 18) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback44);
            }else if(v >= 21 && mBluetoothAdapter.getBluetoothLeScanner() != null){
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback50);
            }
        }
        if(mThreadHandler != null){
            // Removing every message cancels pending refresh, timeout, restart and add-device
            // work, so nothing is delivered after a stop.
            mThreadHandler.removeCallbacksAndMessages(null);
        }
        if(mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        isScaning = false;
        isOpenScaning = false;
        // Beacons collected but not yet delivered are discarded.
        synchronized (mBeaconList) {
            mBeaconList.clear();
        }
    }

    /**
     * 取消本实例注册的蓝牙状态接收器
     * 用户需要手动反注册，否则在Activity的进行销毁和重新初始化时会引起内存泄漏
     */
    public void unregisterBluetoothBroadcastReceiver() {
        if(isReceiverRegistered && mWeakContext != null && mWeakContext.get() != null) {
            mWeakContext.get().unregisterReceiver(mReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * 结束该蓝牙搜索实例的线程,该实例以后不再使用该方法后可用
     *
     */
    public void killBeaconSearchThread() {
        stopBeaconSearch();
        if(mThreadHandler != null) {
            // quitSafely ends the thread after messages that are already due; the handler is then
            // set to null.
            mThreadHandler.getLooper().quitSafely();
            mThreadHandler = null;
        }
    }

    /**
     * 获取蓝牙当前开启状态
     *
     */
    public boolean getBlutoothStatus() {
        if(mBluetoothAdapter != null) {
            // Reflects only the adapter state; it is false when setContext has not obtained an
            // adapter.
            return mBluetoothAdapter.isEnabled();
        }else{
            return false;
        }
    }

    /**
     * 获取当前是否正在搜索设备
     *
     *return 是否正在搜索设备
     */
    public boolean isScaning() {
        return isScaning;
    }

    /**
     * 获取当前设备是否支持蓝牙4.0
     *
     *return 是否支持蓝牙4.0
     */
    public boolean isSupportBLE() {
        return isSupportBle;
    }

    /**
     * 获取当前蓝牙适配器是否初始化完毕
     *
     *return 蓝牙适配器是否初始化完毕
     */
    public boolean isInitBluetoothAdapter() {
        return isInitBluetoothAdapter;
    }

    /**
     * 获取当前系统版本是否支持蓝牙4.0搜索
     *
     *return 当前系统版本是否支持蓝牙4.0搜索
     */
    public boolean isSystemSupport() {
        return isSystemSupport;
    }

    /**
     * 开启蓝牙
     *
     *return 是否成功开启蓝牙系统
     */
    public boolean openBluetooth() {
        if(mBluetoothAdapter != null) {
            mBluetoothAdapter.enable();
            // enable() only starts the switch-on, so the result is the state at the moment of the
            // call; the later change to STATE_ON reaches the receiver.
            return mBluetoothAdapter.isEnabled();
        }else{
            return false;
        }
    }

    /**
     * 关闭蓝牙
     *
     */
    public void closeBluetooth() {
        if(mBluetoothAdapter != null) {
            mBluetoothAdapter.disable();
        }
    }


    /************private******************/
    private void waitThreadHandlerInit(){
        // Polls every 10 ms until mThreadHandler is non-null; the constructor normally sets it
        // before any caller gets here.
        while (true){
            if(mThreadHandler != null){
                break;
            }else{
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs only on the handler thread. A beacon whose address is already listed replaces the old
     * entry and moves to the end, so a list [A, B] that receives A again becomes [B, A].
     */
    private void addDevice(iBeaconClass.iBeacon ibeacon)
    {
        synchronized (mBeaconList) {
            for(int i = 0; i < mBeaconList.size(); i++)
            {
                String btAddress = mBeaconList.get(i).bluetoothAddress;
                if (btAddress.equals(ibeacon.bluetoothAddress)) {
                    mBeaconList.remove(i);
                    mBeaconList.add(ibeacon);
                    return;
                }
            }
            mBeaconList.add(ibeacon);
        }
    }

    /**
     * Stops and restarts the scan with the same callback, then schedules itself again, so the
     * cycle runs until stopBeaconSearch removes the pending message.
     */
    private void reStartSearchForSomeDevices() {
        int v = Build.VERSION.SDK_INT;
        if(v < 21 && v >= 18) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback44);
            mBluetoothAdapter.startLeScan(mLeScanCallback44);
            if(mMainHandler != null) {
                mMainHandler.sendEmptyMessageDelayed(MSG_RESTART_SEARCH_ON_MAIN, mRestartTime);
            }
        }else if(v >= 21 && mBluetoothAdapter.getBluetoothLeScanner() != null){
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback50);
            mBluetoothAdapter.getBluetoothLeScanner().startScan(mLeScanCallback50);
            if(mMainHandler != null) {
                mMainHandler.sendEmptyMessageDelayed(MSG_RESTART_SEARCH_ON_MAIN, mRestartTime);
            }
        }
    }

    /**
     * Copies and clears the list under its lock, so each batch holds only the beacons heard since
     * the previous batch. An empty batch is not sent, which leaves the timeout able to fire.
     */
    private void refreshDevice() {
        ArrayList<iBeaconClass.iBeacon> temp;
        synchronized (mBeaconList) {
            temp = new ArrayList<iBeaconClass.iBeacon>(mBeaconList);
            mBeaconList.clear();
        }
        if(mMainHandler != null && temp.size() > 0) {
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_RETURN_LIST_ON_MAIN, temp));
        }
        // Reschedules itself at the plain span period and keeps running until stopBeaconSearch
        // removes the message.
        mThreadHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, this.mSpanTime);
    }

    //通知等监听器搜索结果，非主线程不能调用此方法
    private void noticeListenersResult(ArrayList<iBeaconClass.iBeacon> list) {
        // Marking the search as returned stops a later timeout from being reported.
        isHadReturned = true;
        if(this.mListeners != null && this.mListeners.size() > 0) {
            int size = this.mListeners.size();
            for(int i = 0; i < mListeners.size(); i++) {
                // Each listener gets its own copy, so changes one listener makes to its list do
                // not reach the others.
                ArrayList<iBeaconClass.iBeacon> temp = new ArrayList<iBeaconClass.iBeacon>(list);
                BeaconSearchCallback callback = this.mListeners.get(i);
                if(callback != null) {
                    callback.onGetBeaconSeaarchResult(temp);
                }
            }
        }
    }

    //通知等监听器搜索结果，主线程可以调用此方法
    private void noticeListenersError(int error) {
        isHadReturned = true;
        // Listeners are called while the listener lock is held.
        synchronized (mListeners) {
            if (this.mListeners != null && this.mListeners.size() > 0) {
                for (int i = 0; i < mListeners.size(); i++) {
                    BeaconSearchCallback callback = this.mListeners.get(i);
                    if (callback != null) {
                        callback.onGetBeaconSearchError(error, getErrorString(error));
                    }
                }
            }
        }
    }

    /**
     * Numbers -1 to -5 come from the main handler's error messages, and the ScanCallback constants
     * come from onScanFailed. Any other number, including -6, gives "unKnown error".
     */
    private String getErrorString(int error) {
        switch (error) {
            case -1 :
                return error44_user_uninit;
            case -2 :
                return error44_user_systemlow;
            case -3 :
                return error44_user_unsupport;
            case -4 :
                return error44_user_closed;
            case -5 :
                return error44_user_outtime;
            case ScanCallback.SCAN_FAILED_ALREADY_STARTED :
                return error50_system_started;
            case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED :
                return error50_system_unregister;
            case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED :
                return error50_system_power;
            case ScanCallback.SCAN_FAILED_INTERNAL_ERROR :
                return error50_system_internal;
            case ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES :
                return error50_system_hardware;
            default:
                return "unKnown error";
        }
    }

    private IntentFilter makeFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        return intentFilter;
    }
}
