/*
 * Combines Bluetooth beacon, Wi-Fi, Baidu and AP positioning behind one singleton and decides
 * which source's fix to publish. Each source callback wraps its result, place key or error code,
 * together with its LocationWay, in a two-element ArrayList and posts it to mMainHandler. Every
 * state change in chooseResultNotice, chooseKeyNotice and chooseErrorNotice therefore runs on the
 * main looper. Results pass through refreshAllState and a fixed priority (Bluetooth, Wi-Fi, AP,
 * Baidu) before cacheLatestResult stores one. Every mSpanTime milliseconds, mCoutRunable reports
 * the cached result, or the error list once all four states are Unable. Call setContext before the
 * first getInstance, then startMixLocation; stopMixLocation removes the registrations again.
 */
package com.zalmevex.mixlocation;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.location.service.CoordinateTransformUtil;
import com.baidu.location.service.Gps;
import com.baidu.location.service.LocationService;
import com.zalmevex.bluetooth.ibeacon.BeaconLocation;
import com.zalmevex.bluetooth.ibeacon.LocationFileHelper;
import com.zalmevex.bluetooth.ibeacon.iBeaconClass;
import com.zalmevex.rjlocation.RJLocation;
import com.zalmevex.wifilocation.WifiLocation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 混合定位类，负责蓝牙/wifi/百度等混合定位，并且能够自动切换
 * 使用时需要先配置context，然后开启定位服务
 */
public class MixLocation
{
    /**
     * 定位方式，枚举类型
     */
    public enum LocationWay
    {
        /**
         * Each way holds a distinct bit (1, 16, 256 and 4096), so several ways can be or-ed into
         * one int such as mLocationWay.
         */
        Bluetooth(1<<0),
        Wifi(1<<4),
        Baidu(1<<8),
        Ap(1<<12),;

        private final int value;
        LocationWay(int val)
        {
            this.value = val;
        }

        @Override
        public String toString() {
            // Maps the bit value back to the constant's name; each of the four declared constants
            // hits a case, so none of them returns null.
            switch (value)
            {
                case 1<<0:return "Bluetooth";
                case 1<<4:return "Wifi";
                case 1<<8:return "Baidu";
                case 1<<12:return "Ap";
                default:break;
            }
            return null;
        }
    }
    /**
     * 定位方式的状态，枚举类型
     */
    public enum LocationState
    {
        Normal,
        Unable,
        Waiting,;

        @Override
        public String toString()
        {
            // Returns a Chinese description rather than the constant name, so logging a state
            // prints that text.
            switch (this)
            {
                case Normal:return "正常输出状态";
                case Unable:return "错误，不可用";
                case Waiting:return "等待结果";
                default:break;

            }
            return null;
        }
    }


    /**
     * 定位静态内部引用持有
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static class InstanceHolder
    {
        /**
         * Built on the first getInstance() call. The field initializers run then, and the AP
         * service receives whatever context mWeakContext holds, so call setContext first. A
         * context set later does not rebuild the Baidu service or the AP service.
         */
        private final static MixLocation instance = new MixLocation();
    }

    /**
     * 混合定位结果，封装各种定位结果的共有几项
     */
    public static class MixLocationResult
    {
        /**
         * 经度
         */
        public double longitude;
        /**
         * 纬度
         */
        public double latitude;
        /**
         * 速度
         */
        public float speed;
        /**
         * 范围，单位这里用的是米
         */
        public int range;
        /**
         * 角度，用于导航用手机面角度
         */
        public float angle;
        /**
         * 时间，单位毫秒，计算从1970年1月1日
         */
        public long time;
        /**
         * 定位结果位置编号
         */
        public String key;
        /**
         * 定位结果位置详细描述，参数等值待进一步处理
         */
        public String description;
        /**
         * 定位结果方式，参数等值待进一步处理
         */
        public String locway;


        /**
         * 从蓝牙定位类型结果复制
         *
         * @param other 其他定位结果类型，蓝牙
         *
         * @return  是否成功
         */
        public boolean copyValueOf(BeaconLocation.BeaconLocationResult other)
        {
            // Copies position, speed, angle and time; range, description and locway keep their
            // defaults. The key is copied into a new String, so other.key has to be non-null here.
            if (this != null && other != null)
            {
                this.longitude = other.longitude;
                this.latitude = other.latitude;
                this.speed = other.speed;
                this.angle = other.angle;
                this.time = other.time;
                this.key = String.copyValueOf(other.key.toCharArray());
                return true;
            }
            else
                return false;
        }

        /**
         * 从wifi定位类型结果复制
         *
         * @param other 其他定位结果类型，wifi
         *
         * @return  是否成功
         */
        public boolean copyValueOf(WifiLocation.WifiLocationResult other)
        {
            // Copies the same fields as the Bluetooth overload; range, description and locway are
            // left untouched.
            if (this != null && other != null)
            {
                this.longitude = other.longitude;
                this.latitude = other.latitude;
                this.speed = other.speed;
                this.angle = other.angle;
                this.time = other.time;
                this.key = String.copyValueOf(other.key.toCharArray());
                return true;
            }
            else
                return false;
        }

        /**
         * 从百度定位类型结果复制
         *
         * @param other 其他定位结果类型，百度
         *
         * @return  是否成功
         */
        public boolean copyValueOf(BDLocation other)
        {
            // Converts before storing because the constructor asks the Baidu service for gcj02
            // coordinates; an option with a different coordinate type would still be treated as
            // gcj02 here. Time and key are not set, so they stay 0 and null.
            if (this != null && other != null)
            {
                // gcj02坐标转换为wgs84坐标
                Gps convert = CoordinateTransformUtil.gcj_To_Gps84(other.getLatitude(),other.getLongitude());
                this.longitude = convert.getWgLon();
                this.latitude = convert.getWgLat();
                this.speed = other.getSpeed();
                this.angle = other.getRadius();
                return true;
            }
            else
                return false;
        }

        /**
         * 从荣杰AP定位类型结果复制
         *
         * @param other 其他定位结果类型，荣杰AP
         *
         * @return  是否成功
         */
        public boolean copyValueOf(RJLocation.RjLocationResult other)
        {
            // Only position, time and key are copied; on a fresh instance, speed and angle remain
            // 0.
            if (this != null && other != null)
            {
                this.longitude = other.longitude;
                this.latitude = other.latitude;
                this.time = other.time;
                this.key = String.copyValueOf(other.key.toCharArray());
                return true;
            }
            else
                return false;
        }

        @Override
        public String toString()
        {
            // The floor prefix is added only when key is set, so Baidu-derived results, whose key
            // stays null, print coordinates alone.
            StringBuilder stringBuilder = new StringBuilder(50);
            if (key != null)
                stringBuilder.append("所在楼层：").append(key);
            stringBuilder.append("经度:").append(longitude).append("纬度:").append(latitude);
            return stringBuilder.toString();
        }
    }

    /**
     * 混合定位回调接口
     */
    public interface MixLocationCallback
    {
        /**
         * 获取成功
         * @param result 混合定位结果
         * @param resultFrom 结果来源
         */
        void onGetMixLocationResult(MixLocationResult result, LocationWay resultFrom);

        /**
         * 地点名称
         * @param key 地点名称
         * @param resultFrom 地点来源 有可能来自wifi，有可能来自蓝牙
         */
        void onGetMixLocationMapKey(String key, LocationWay resultFrom);

        /**
         * 遇到定位错误，判定为四个模块的所有错误
         * @param errors 返回错误，下标0为蓝牙，1为wifi,2为百度，3为荣杰AP
         */
        void onGetMixLocationError(ArrayList<Integer> errors);
    }
    /**
     * 打印消息
     */
    private static final int msg_cout = 15;

    /**
     * 错误消息
     */
    private static final int msg_notice_error = 14;
    /**
     * notice key msg
     */
    private static final int msg_notice_key = 13;
    /**
     * notice result msg
     */
    private static final int msg_notice_result = 12;
    /**
     * change state msg
     */
    private static final int msg_change_state = 11;

    /**
     * Holds the application context stored by setContext. It is read only when the singleton is
     * built, by the mApLocation field initializer and by the constructor.
     */
    private static WeakReference<Context> mWeakContext = null;
    /**
     * 当前定位方式
     */
    private volatile int mLocationWay = 0;
    /**
     * 最近一次的位置结果
     */
    private volatile MixLocationResult mLatestLocationResult = new MixLocationResult();
    /**
     * 最近一次的位置结果来源
     */
    private volatile LocationWay mLatestLocationWay = LocationWay.Bluetooth;
    /**
     * 最近一次的位置错误，下标0为蓝牙，1为wifi,2为百度,3为荣杰AP
     */
    private volatile ArrayList<Integer> mLatestLocationErrors = new ArrayList<>();
    /**
     * 当前蓝牙状态，开始定位时初始化为不可用
     */
    private volatile LocationState mBleState;
    /**
     * 当前wifi状态，开始定位时初始化为不可用
     */
    private volatile LocationState mWifiState;
    /**
     * 当前百度定位状态，开始定位时初始化为不可用
     */
    private volatile LocationState mBaiduState;
    /**
     * 当前荣杰AP定位状态，开始定位时初始化为不可用
     */
    private volatile LocationState mApState;
    /**
     * 最近一次蓝牙定位时间，单位毫秒，计算从1970年1月1日
     */
    private long mBleLatestTime;
    /**
     * 最近一次wifi定位时间，单位毫秒，计算从1970年1月1日
     */
    private long mWifiLatestTime;
    /**
     * 最近一次百度定位时间，单位毫秒，计算从1970年1月1日
     */
    private long mBaiduLatestTime;
    /**
     * 最近一次荣杰AP定位时间，单位毫秒，计算从1970年1月1日
     */
    private long mApLatestTime;
    /**
     * 现在可供输出结果，有定位结果时开启该值，在开始定位时和所有错误时关闭
     */
    private volatile boolean isCanCountResult = false;
    /**
     * 当前是否正在工作
     */
    private volatile boolean isMixLocating = false;
    /**
     * 混合定位服务自身回调监听器列表
     */
    private Vector<MixLocationCallback> mListeners = new Vector<>();
    /**
     * 蓝牙定位错误编号
     */
    private Integer mBleError;
    /**
     * wifi定位错误编号
     */
    private Integer mWifiError;
    /**
     * 百度定位上报异常编号
     */
    private Integer mBaiduError;
    /**
     * 荣杰AP定位上报异常编号
     */
    private Integer mApError;
    /**
     * 荣杰AP定位服务类
     */
    private RJLocation mApLocation = new RJLocation(mWeakContext != null ? mWeakContext.get() : null);
    /**
     * 主线程Handler，分发各定位方式的结果、地点和错误消息
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper())
    {
        // Runs on the main looper. Each message built by the source listeners carries a list with
        // the payload at index 0 and the LocationWay at index 1.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<Object> ret;
            switch (msg.what)
            {
                // A result goes through the priority choice before anything is cached or reported.
                case msg_notice_result:
                    ret = (ArrayList<Object>)msg.obj;
                    chooseResultNotice((LocationWay) ret.get(1),(MixLocationResult) ret.get(0));
                    break;
                case msg_notice_key:
                    ret = (ArrayList<Object>)msg.obj;
                    chooseKeyNotice((LocationWay) ret.get(1),(String) ret.get(0));
                    break;
                // The payload is an Integer boxed from the int code the source reported, which
                // matches the cast below.
                case msg_notice_error:
                    ret = (ArrayList<Object>)msg.obj;
                    chooseErrorNotice((LocationWay) ret.get(1),(Integer) ret.get(0));
                    break;
                default:break;
            }
        }
    };
    /**
     * 定时运行函数，每隔一定间隔向监听器回调最近结果或错误
     */
    private Runnable mCoutRunable = new Runnable()
    {
        // Reports on every tick even when no new fix arrived, so listeners receive the same cached
        // result repeatedly until it is replaced.
        @Override
        public void run()
        {
            noticeListenerResult();
            // Reposts only while isMixLocating is true; a new mSpanTime applies from the next
            // posting, for example a 1000 ms interval means about one report per second.
            if ( isMixLocating )
                mMainHandler.postDelayed(mCoutRunable,mSpanTime);
            else
                mMainHandler.removeCallbacks(this);
        }
    };

    /**
     * 监听蓝牙定位服务回调监听器
     */
    private BeaconLocation.BeaconLocationCallback mBeaconLocationListener = new BeaconLocation.BeaconLocationCallback()
    {
        @Override
        public void onGetBeaconLocationResult(BeaconLocation.BeaconLocationResult result,List<iBeaconClass.iBeacon> data)
        {
            // A fresh MixLocationResult per callback means later callbacks never alter the object
            // already held in mLatestLocationResult.
            MixLocationResult res = new MixLocationResult();
            res.copyValueOf(result);
            ArrayList<Object> ret = new ArrayList<>();
            ret.add(res);
            ret.add(LocationWay.Bluetooth);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_result,ret));
        }

        @Override
        public void onGetBeaconLocationMapKey(String key)
        {
            // Keys are forwarded unchanged; whether they reach listeners is decided in
            // chooseKeyNotice.
            ArrayList<Object> ret = new ArrayList<>();
            ret.add(key);
            ret.add(LocationWay.Bluetooth);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_key,ret));
        }

        @Override
        public void onGetBeaconLocationError(int errorCode)
        {
            // errorCode is autoboxed to Integer when added, which is what handleMessage casts
            // index 0 to.
            ArrayList<Object> ret = new ArrayList<>();
            ret.add(errorCode);
            ret.add(LocationWay.Bluetooth);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error,ret));
        }
    };
    /**
     * 监听wifi定位服务回调监听器
     */
    private WifiLocation.WifiLocationCallback mWifiLocationListener = new WifiLocation.WifiLocationCallback()
    {
        @Override
        public void onGetWifiLocationResult(WifiLocation.WifiLocationResult result)
        {
            // Same wrapping as the Bluetooth listener, tagged with LocationWay.Wifi so the
            // priority check can tell the sources apart.
            MixLocationResult res = new MixLocationResult();
            res.copyValueOf(result);
            ArrayList<Object> ret = new ArrayList<>();
            ret.add(res);
            ret.add(LocationWay.Wifi);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_result,ret));
        }

        @Override
        public void onGetWifiLocationMapKey(String key)
        {
            ArrayList<Object> ret = new ArrayList<>();
            ret.add(key);
            ret.add(LocationWay.Wifi);
            // Wi-Fi keys still pass when Bluetooth is Unable, unlike Bluetooth keys.
            mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_key,ret));
        }

        @Override
        public void onGetWifiLocationError(int errorCode)
        {
            ArrayList<Object> ret = new ArrayList<>();
            ret.add(errorCode);
            ret.add(LocationWay.Wifi);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error,ret));
        }
    };
    /**
     * 荣杰AP定位服务回调监听器
     */
    private RJLocation.RjLocationListener mApLocationListener = new RJLocation.RjLocationListener()
    {
        @Override
        public void onGetApLocationResult(RJLocation.RjLocationResult result)
        {
            // AP results carry no speed or angle, so those fields stay 0 in the posted copy.
            MixLocationResult res = new MixLocationResult();
            res.copyValueOf(result);
            ArrayList<Object> ret = new ArrayList<>();
            ret.add(res);
            ret.add(LocationWay.Ap);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_result,ret));
        }

        @Override
        public void onGetApLocationError(int error_code, String error_description)
        {
            // Only the code is forwarded; error_description is dropped here.
            ArrayList<Object> ret = new ArrayList<>();
            ret.add(error_code);
            ret.add(LocationWay.Ap);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error,ret));
        }
    };

    /**
     * 监听百度定位服务回调监听器，监听提供者不定
     */
    private BDLocationListener mBaiduListener = new BDLocationListener()
    {
        @Override
        public void onReceiveLocation(BDLocation result)
        {
            // getLocType doubles as the error code. Each of the four fix types becomes an error
            // carrying its type code when its isUseBaidu flag is false, and any other type is
            // always an error. Only an enabled fix type reaches the final else. For example, a
            // network fix while isUseBaiduNetworkResult is false marks Baidu Unable until the next
            // accepted Baidu fix makes it Normal again.
            int err = result.getLocType();
                if (err == BDLocation.TypeGpsLocation && !isUseBaiduGpsResult){
                    ArrayList<Object> ret = new ArrayList<>();
                    ret.add(err);
                    ret.add(LocationWay.Baidu);
                    mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error,ret));
                }else if ( err == BDLocation.TypeOffLineLocation && !isUseBaiduOffResult){
                    ArrayList<Object> ret = new ArrayList<>();
                    ret.add(err);
                    ret.add(LocationWay.Baidu);
                    mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error,ret));
                }else if ( err == BDLocation.TypeNetWorkLocation && !isUseBaiduNetworkResult){
                    ArrayList<Object> ret = new ArrayList<>();
                    ret.add(err);
                    ret.add(LocationWay.Baidu);
                    mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error,ret));
                }else if ( err == BDLocation.TypeCacheLocation && !isUseBaiduCacheResult){
                    ArrayList<Object> ret = new ArrayList<>();
                    ret.add(err);
                    ret.add(LocationWay.Baidu);
                    mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error,ret));
                }else if ( err != BDLocation.TypeGpsLocation &&err != BDLocation.TypeCacheLocation
                        && err != BDLocation.TypeOffLineLocation && err != BDLocation.TypeNetWorkLocation ){
                    ArrayList<Object> ret = new ArrayList<>();
                    ret.add(err);
                    ret.add(LocationWay.Baidu);
                    mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error,ret));
                }else {
                    // The gcj02-to-WGS84 conversion happens inside copyValueOf, before the result
                    // is posted.
                    MixLocationResult res = new MixLocationResult();
                    res.copyValueOf(result);
                    ArrayList<Object> ret = new ArrayList<>();
                    ret.add(res);
                    ret.add(LocationWay.Baidu);
                    mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_result, ret));

                }
        }
    };
    /**
     * 是否接收百度GPS定位结果
     */
    private volatile boolean isUseBaiduGpsResult = true;
    /**
     * 是否接收百度网络定位结果
     */
    private volatile boolean isUseBaiduNetworkResult = true;
    /**
     * 是否接收百度离线定位结果
     */
    private volatile boolean isUseBaiduOffResult = true;
    /**
     * 是否接收百度缓存定位结果
     */
    private volatile boolean isUseBaiduCacheResult = true;
    /**
     * 是否使用蓝牙定位方式
     */
    private volatile boolean isUseBluetoothLocation = true;
    /**
     * 是否使用wifi定位方式
     */
    private volatile boolean isUseWifiLocation = true;
    /**
     * 是否使用百度定位方式
     */
    private volatile boolean isUseBaiduLocation = true;
    /**
     * 是否使用AP定位方式
     */
    private volatile boolean isUseApLocation = true;
    /**
     * 定位方式切换间隔，距离上一次该方式定位结果超过此间隔时置为等待状态
     * 切换优先级为蓝牙、wifi、AP、百度
     * 默认为3秒，单位为毫秒
     */
    private long mSwitchLocatinWayTime = 3000;
    /**
     * 结果回调间隔，默认为1秒，单位为毫秒
     */
    private long mSpanTime = 1000;
    /**
     * 百度定位服务类
     */
    private LocationService mBaiduLocation = null;
    /**
     * 百度定位参数
     */
    private LocationClientOption option;

    /**
     * 混合定位构造类，该类不可在外部调用，需要使用getInstance来获取实例
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private MixLocation()
    {
        // Without a live context, mBaiduLocation and option stay null, and startMixLocation then
        // skips Baidu unless setBaiduLocation supplies a service.
        if (MixLocation.mWeakContext != null && MixLocation.mWeakContext.get() != null)
        {
            mBaiduLocation = new LocationService(MixLocation.mWeakContext.get());
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //可选，设置定位模式，默认高精度
            //LocationMode.Hight_Accuracy：高精度；
            //LocationMode. Battery_Saving：低功耗；
            //LocationMode. Device_Sensors：仅使用设备；
            option.setCoorType("gcj02");
            //可选，设置返回经纬度坐标类型，默认gcj02
            //gcj02：国测局坐标；
            //bd09ll：百度经纬度坐标；
            //bd09：百度墨卡托坐标；
            //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
            option.setScanSpan(2000);
            //可选，设置发起定位请求的间隔，int类型，单位ms
            //如果设置为0，则代表单次定位，即仅定位一次，默认为0
            //如果设置非0，需设置1000ms以上才有效
            option.setIsNeedAddress(true);
            //可选，设置是否需要地址信息
            //可选，设置是否使用gps，默认false
            //使用高精度和仅用设备两种定位模式的，参数必须设置为true
            option.setOpenGps(true);
            //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
            option.setLocationNotify(false);
            // Applies the option built above; a later setBaiduLocationOption only replaces the
            // stored field and does not call this again.
            mBaiduLocation.setLocationOption(option);
        }
    }

    /**
     * 设置Context
     * 必须先设置Context再建立序列
     * @param context activity上下文
     */
    public static void setContext(Context context)
    {
        // Keeps only the application context, so the static weak reference does not point at an
        // Activity. The same context is passed to the Bluetooth and Wi-Fi singletons. A null
        // context, or one whose application context is null, leaves all three unchanged.
        if ( context != null && context.getApplicationContext() != null)
        {
            context = context.getApplicationContext();
            MixLocation.mWeakContext = new WeakReference<Context>(context);
            BeaconLocation.setContext(context);
            WifiLocation.setContext(context);
        }
    }

    /**
     * 设置请求蓝牙定位的url地址，若不设置则走默认地址
     * @param url  地址
     */
    public static void setBeaconLocationUrl(String url){
        // Delegates to LocationFileHelper; the URL used by beacon positioning comes from there.
        LocationFileHelper.setDefaultUrl(url);
    }

    /**
     * 获取默认的蓝牙定位地址
     * @return String
     */
    public static final String getBeaconLocationUrl(){
        return LocationFileHelper.getDefaultUrl();
    }

    /**
     * 获取蓝牙定位单例
     * @return BeaconLocation
     */
    public BeaconLocation getBeaconLocation()
    {
        // Returns the same singleton that startMixLocation and stopMixLocation drive, so calls
        // made on it interact with the mixed service.
        return BeaconLocation.getInstance();
    }

    /**
     * 获取wifi定位单例
     * @return WifiLocation
     */
    public WifiLocation getWifiLocation()
    {
        return WifiLocation.getInstance();
    }

    /**
     * 获取百度定位参数
     * @return LocationClientOption
     */
    public LocationClientOption getBaiduLocationOption()
    {
        // Null when the singleton was built without a context.
        return option;
    }

    /**
     * 获取荣杰AP定位服务
     * @return RJLocation
     */
    public RJLocation getRjApLocation()
    {
        return mApLocation;
    }

    /**
     * 设置百度参数
     * @param _option  参数
     */
    public void setBaiduLocationOption(LocationClientOption _option)
    {
        // Replaces only this field; mBaiduLocation keeps the option it was last given.
        this.option = _option;
    }

    /**
     * 设置百度定位服务
     * @param baidu  百度定位
     */
    public void setBaiduLocation(LocationService baidu)
    {
        // Has to be called before startMixLocation to matter, because start checks mBaiduLocation
        // for null; stopMixLocation stops whichever service is held at that moment.
        this.mBaiduLocation = baidu;
    }

    /**
     * 获取百度定位服务
     */
    public LocationService getBaiduLocation(){
        return mBaiduLocation;
    }

    /**
     * 取获取单列实例
     * @return MixLocation
     */
    public static MixLocation getInstance()
    {
        // The holder class loads on the first call, so the constructor and the context-dependent
        // field initializers run at that moment and never again.
        return InstanceHolder.instance;
    }

    /**
     * 添加混合定位监听器，已存在则不重复添加
     * @param listener 监听器
     * @return 是否添加成功
     */
    public boolean addListener(MixLocationCallback listener)
    {
        boolean result = false;
        if (mListeners != null && listener != null)
        {
            synchronized (mListeners)
            {
                // The contains check keeps one registration per listener, so each listener is
                // called once per tick.
                if (!mListeners.contains(listener))
                    result = mListeners.add(listener);
            }
        }
        return result;
    }

    /**
     * 移除混合定位监听器
     * @param listener 监听器
     * @return 是否移除成功
     */
    public boolean removeListener(MixLocationCallback listener)
    {
        boolean result = false;
        if (mListeners != null && listener != null)
        {
            synchronized (mListeners)
            {
                // Removing an unregistered listener returns false without touching the list.
                if (mListeners.contains(listener))
                    result = mListeners.remove(listener);
            }
        }
        return result;
    }

    /**
     * 移除所有混合定位监听器
     */
    public void removeAllListener()
    {
        // Clears under the same lock the notice loops use, so a clear cannot interleave with an
        // iteration.
        synchronized (mListeners)
        {
            mListeners.clear();
        }
    }

    /**
     * 请求开始服务
     * 请注意，该方法是非阻塞方法
     * 若该混合定位已在进行，会先停止再重新开始
     */
    public void startMixLocation()
    {
        Log.i("info", "开始定位");
        // A restart stops every source and removes the callbacks first, so the listeners below are
        // registered only once.
        if (isMixLocating) stopMixLocation();
        isMixLocating = true;
        // Every state starts Unable and each enabled source then moves to Waiting. A disabled
        // source stays Unable, counts toward the all-Unable error case, and keeps the 0 from
        // initError in its error slot.
        initState();
        initError();
        // Cleared so the ticker reports nothing until a new result passes refreshAllState, which
        // keeps a fix from the previous run from being reissued.
        isCanCountResult = false;
        // 三种定位方式都默认使用，所有位或加和
        mLocationWay = LocationWay.Bluetooth.value | LocationWay.Wifi.value | LocationWay.Baidu.value;
        if (isUseBluetoothLocation)
        {
            // The callback is registered before the source is started, so the first callback finds
            // it in place.
            BeaconLocation.getInstance().addListener(mBeaconLocationListener);
            mBleState = LocationState.Waiting;
            BeaconLocation.getInstance().startRealLocation();
        }
        if (isUseWifiLocation)
        {
            WifiLocation.getInstance().addListener(mWifiLocationListener);
            mWifiState = LocationState.Waiting;
            WifiLocation.getInstance().startLocation();
        }
        if (isUseBaiduLocation && mBaiduLocation != null)
        {
            mBaiduLocation.registerListener(mBaiduListener);
            // Baidu's start is deferred by 2000 ms on the main looper, while its state is set to
            // Waiting immediately.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBaiduLocation.start();
                }
            },2000);
            mBaiduState = LocationState.Waiting;
        }
        if (isUseApLocation)
        {
            // AP starts synchronously right after registration, unlike Baidu.
            mApLocation.addListener(mApLocationListener);
            mApLocation.startRJLocation();
            mApState = LocationState.Waiting;
        }
        // The first report comes one mSpanTime after start, 1000 ms by default.
        mMainHandler.postDelayed(mCoutRunable, mSpanTime);
    }

    /**
     * 停止混合的长服务
     * 注意，该方法也会停止其他使用了这些定位服务的对象
     */
    public void stopMixLocation()
    {
        Log.i("info", "停止定位");
        // All four sources are stopped and unregistered even if some were disabled for this run.
        BeaconLocation.getInstance().stopLocation();
        WifiLocation.getInstance().stopLocation();
        mApLocation.stopRJLocation();
        if (mBaiduLocation != null)
            mBaiduLocation.stop();
        BeaconLocation.getInstance().removeListener(mBeaconLocationListener);
        WifiLocation.getInstance().removeListener(mWifiLocationListener);
        if (mBaiduLocation != null)
            mBaiduLocation.unregisterListener(mBaiduListener);
        mApLocation.removeListener(mApLocationListener);
        // Removing the pending tick, together with isMixLocating becoming false, ends the report
        // loop.
        mMainHandler.removeCallbacks(mCoutRunable);
        isMixLocating = false;
        mLocationWay = 0;
    }

    /**
     * 注销蓝牙和wifi定位的广播接收器
     */
    public void unregisterBroadcastReceivers()
    {
        // Separate from stopMixLocation, which leaves these receivers registered.
        BeaconLocation.getInstance().unregisterBluetoothBroadcastReceiver();
        WifiLocation.getInstance().unregisterWifiBroadcastReceiver();
    }

    /**
     * 停止混合定位，并终结蓝牙和wifi定位服务的线程
     */
    public void killMixLocationThread()
    {
        // Stops first so no callback arrives from threads that are being ended.
        stopMixLocation();
        BeaconLocation.getInstance().killBeaconLocationThread();
        WifiLocation.getInstance().killWifiLocationThread();
    }

    /**
     * 设置响应间隔，注意，单位为秒，最小1秒
     * 注意更改只是回调时间被修改，实际计算还是一直持续
     */
    public void setResponseSpanTime(int time)
    {
        // time is in seconds: 3 gives 3000 ms, while 0 or a negative value is ignored and the
        // previous interval is kept.
        if ( time >= 1 )
            mSpanTime = time*1000;
    }

    /**
     * 设置定位方式切换间隔，单位为秒，默认是3秒，最小2秒
     */
    public void setLocationSwithTime(int time)
    {
        // time 5 gives 5000 ms; 1 is ignored, which keeps the 3000 ms default. The value controls
        // how long refreshAllState waits before marking a silent source Waiting.
        if (time >= 2)
            mSwitchLocatinWayTime = time*1000;
    }

    /**
     * 设置是否接收百度GPS定位结果
     * @param is 是否接收百度GPS定位结果
     */
    public void setIsUseBaiduGPSLocationResult(boolean is)
    {
        // Read on each Baidu callback, so a change affects the next fix without a restart.
        isUseBaiduGpsResult = is;
    }

    /**
     * 设置是否接收百度网络定位结果
     * @param is 是否接收百度网络定位结果
     */
    public void setIsUseBaiduNetworkLocationResult(boolean is)
    {
        // Applies from the next Baidu callback, like the GPS flag.
        isUseBaiduNetworkResult = is;
    }

    /**
     * 设置是否接收百度离线定位结果
     * @param is 是否接收百度离线定位结果
     */
    public void setIsUseBaiduOffLocationResult(boolean is)
    {
        // Applies from the next Baidu callback.
        isUseBaiduOffResult = is;
    }

    /**
     * 定位模式是否接收百度缓存定位结果
     * @param is 定位模式是否接收百度缓存定位结果
     */
    public void setIsUseBaiduCacheLocationResult(boolean is)
    {
        // Applies from the next Baidu callback.
        isUseBaiduCacheResult = is;
    }

    /**
     * 是否使用蓝牙定位方式
     * @param is 是否使用蓝牙定位方式
     */
    public void setIsUseBluetoothLocation(boolean is)
    {
        // Read only in startMixLocation, so the change takes effect at the next start.
        isUseBluetoothLocation = is;
    }

    /**
     * 是否使用wifi定位方式
     * @param is 是否使用wifi定位方式
     */
    public void setIsUseWifiLocation(boolean is)
    {
        // Read only in startMixLocation; a running Wi-Fi source is not stopped by this.
        isUseWifiLocation = is;
    }

    /**
     * 是否使用百度定位方式
     * @param is 是否使用百度定位方式
     */
    public void setIsUseBaiduLocation(boolean is)
    {
        // Read only in startMixLocation, where it also needs a non-null mBaiduLocation.
        isUseBaiduLocation = is;
    }

    /**
     * 是否使用Ap定位方式
     * @param is 是否使用Ap定位方式
     */
    public void setIsUseApLocation(boolean is)
    {
        // Read only in startMixLocation, so it takes effect at the next start.
        isUseApLocation = is;
    }
    // 各种状态获取方法

    /**
     * 获取蓝牙定位状态
     * @return Bluetooth
     */
    public final LocationState getBeaconLocationState()
    {
        // Null until the first startMixLocation, because the state fields have no initializer.
        return mBleState;
    }

    /**
     * 获取wifi定位状态
     * @return Wifi
     */
    public final LocationState getWifiLocationState()
    {
        return mWifiState;
    }

    /**
     * 获取百度定位状态
     * @return Baidu
     */
    public final LocationState getBaiduLocationState()
    {
        return mBaiduState;
    }

    /**
     * 获取荣杰AP定位状态
     * @return Ap
     */
    public final LocationState getApLocationState()
    {
        return mApState;
    }

    /**
     * 取得最近定位结果
     * @return MixLocationResult 最近定位结果
     */
    public final MixLocationResult getLatestLocaitonResult()
    {
        // Returns the cached object itself, which cacheLatestResult replaces rather than updates.
        return mLatestLocationResult;
    }

    /**
     * 通知最近定位结果，每隔一定间隔回调一次
     */
    private void noticeListenerResult()
    {
        // Reads the same fields the choose methods write, and both run on the main looper.
        if (mBleState == LocationState.Unable && mWifiState == LocationState.Unable
                && mBaiduState == LocationState.Unable && mApState == LocationState.Unable)
        {   // 只有四种定位都为不可用时才回调异常
            // While all four stay Unable, the stored error list is sent again on every tick, not
            // only once.
            synchronized (mListeners)
            {
                if (mListeners != null && mListeners.size() > 0)
                {
                    for (int i = 0; i < mListeners.size(); ++i)
                    {
                        MixLocationCallback lis = mListeners.get(i);
                        if (lis != null)
                            lis.onGetMixLocationError(mLatestLocationErrors);
                    }
                }
            }
        }
        else if (isCanCountResult)
        {
            // isCanCountResult为true且四种定位不全为不可用时，回调结果
            synchronized (mListeners)
            {
                if (mListeners != null && mListeners.size() > 0)
                {
                    for (int i = 0; i < mListeners.size(); ++i)
                    {
                        MixLocationCallback lis = mListeners.get(i);
                        if (lis != null)
                            lis.onGetMixLocationResult(mLatestLocationResult,mLatestLocationWay);
                    }
                }
            }
        }
    }

    /**
     * 最新定位结果缓存为混合定位结果
     * @param result 定位结果
     * @param resultFrom 定位结果来源
     */
    private void cacheLatestResult(MixLocationResult result,LocationWay resultFrom)
    {
        // Keeps the new object by reference and allows output again; the previous object is no
        // longer returned by getLatestLocaitonResult.
        if (result != null && mLatestLocationResult != null && resultFrom != null)
        {
            synchronized (mLatestLocationResult)
            {
                mLatestLocationResult = result;
            }
            synchronized (mLatestLocationWay)
            {
                mLatestLocationWay = resultFrom;
            }
            isCanCountResult = true;
        }
    }

    /**
     * 地点名称,每次获取到地点时回调一次
     * @param key 地点名称
     * @param resultFrom 地点来源 有可能来自wifi，有可能来自蓝牙
     */
    private void noticeListenerKey(String key,LocationWay resultFrom)
    {
        // Key notices go out at once when a key arrives, not on the periodic tick.
        synchronized (mListeners)
        {
            if (mListeners != null && mListeners.size() > 0)
            {
                for (int i = 0; i < mListeners.size(); ++i)
                {
                    MixLocationCallback lis = mListeners.get(i);
                    if (lis != null)
                        lis.onGetMixLocationMapKey(key,resultFrom);
                }
            }
        }
    }

    /**
     * 错误上报
     * @param errors 错误编号，下标0为蓝牙，1为wifi,2为百度,3为荣杰AP
     */
    private void noticeListenerError(ArrayList<Integer> errors)
    {
        // Sends the given list to every registered listener in registration order.
        synchronized (mListeners)
        {
            if (mListeners != null && mListeners.size() > 0)
            {
                for (int i = 0; i < mListeners.size(); ++i)
                {
                    MixLocationCallback lis = mListeners.get(i);
                    if (lis != null)
                        lis.onGetMixLocationError(errors);
                }
            }
        }
    }

    /**
     * 刷新最新定位结果状态，包括其余未获取结果定位的状态
     * 若时间超过切换间隔，置为等待状态
     * @param way 定位来源
     */
    private void refreshAllState(LocationWay way)
    {
        // Any result allows output again, even one that chooseResultNotice does not cache, so a
        // previously cached fix is reported again.
        isCanCountResult = true;
        long now = System.currentTimeMillis();
        switch (way)
        {
            case Bluetooth:
                mBleLatestTime = now;
                mBleState = LocationState.Normal;
                break;
            case Wifi:
                mWifiLatestTime = now;
                mWifiState = LocationState.Normal;
                break;
            case Baidu:
                mBaiduLatestTime = now;
                mBaiduState = LocationState.Normal;
                break;
            case Ap:
                mApLatestTime = now;
                mApState = LocationState.Normal;
                break;
                default:break;
        }
        // 当前来源置为正常输出，其余未出错的定位方式若超过切换间隔仍无结果，置为等待状态
        if (way != LocationWay.Bluetooth && mBleState != LocationState.Unable
                && now - mBleLatestTime > mSwitchLocatinWayTime)
            mBleState = LocationState.Waiting;
        // The latest times start at 0, so a source that never reported is stale at once. With the
        // 3000 ms default, a Bluetooth fix at now = 10000 while Wi-Fi last reported at 6000 gives
        // 4000 > 3000, so Wi-Fi becomes Waiting.
        if (way != LocationWay.Wifi && mWifiState != LocationState.Unable
                && now - mWifiLatestTime > mSwitchLocatinWayTime)
            mWifiState = LocationState.Waiting;
        if (way != LocationWay.Baidu && mBaiduState != LocationState.Unable
                && now - mBaiduLatestTime > mSwitchLocatinWayTime)
            mBaiduState = LocationState.Waiting;
        // Unable sources are never moved to Waiting here; only their own next result can make them
        // Normal.
        if (way != LocationWay.Ap && mApState != LocationState.Unable
                && now - mApLatestTime > mSwitchLocatinWayTime)
            mApState = LocationState.Waiting;
    }

    /**
     * 初始化异常变量
     */
    private void initError()
    {
        // Integer 0 fills the slot of any source that reported no error in this run, for example a
        // disabled one.
        mBleError = 0;
        mWifiError = 0;
        mBaiduError = 0;
        mApError = 0;
    }

    /**
     * 初始化定位状态
     */
    private void initState()
    {
        // Starting from Unable means a source counts as failed until it is started or reports a
        // result.
        mBleState = LocationState.Unable;
        mWifiState = LocationState.Unable;
        mBaiduState = LocationState.Unable;
        mApState = LocationState.Unable;
    }

    /**
     * 定位方式选择主函数
     * @param result 获得定位结果
     * @param way    定位结果来源
     * 切换核心函数，选择可用定位方式并刷新最新结果和状态
     */
    private void chooseResultNotice(LocationWay way,MixLocationResult result)
    {
        // refreshAllState runs first, so the checks below see this source as Normal and stale
        // sources as Waiting. For example, while Bluetooth is Normal a Wi-Fi fix only refreshes
        // Wi-Fi's state and is dropped.
        refreshAllState(way);
        // 优先输出蓝牙结果
        // 若蓝牙可用无需其他位置的判断
        if (mBleState == LocationState.Normal)
        {
            // A lower-priority fix arriving while Bluetooth is Normal is not cached, even though
            // it refreshed its own state.
            if (way == LocationWay.Bluetooth)
                cacheLatestResult(result,way);
        }
        // 若蓝牙不可用，接下来输出的就是wifi结果
        else if (mWifiState == LocationState.Normal)
        {
            if (way == LocationWay.Wifi)
                cacheLatestResult(result,way);
        }
        // 若wifi不可用输出AP结果
        else if (mApState == LocationState.Normal)
        {
            // AP outranks Baidu, but only once Bluetooth and Wi-Fi are both not Normal.
            if (way == LocationWay.Ap)
                cacheLatestResult(result,way);
        }
        // 若AP不可用输出百度结果
        else if (mBaiduState == LocationState.Normal)
        {
            // A Baidu fix is cached only when Bluetooth, Wi-Fi and AP are all not Normal.
            if (way == LocationWay.Baidu)
                cacheLatestResult(result,way);
        }
    }

    /**
     * 位置地点选择主函数
     * @param way   位置来源
     * @param key   位置
     * 蓝牙不可用时只通知wifi的地点，否则全部通知
     */
    private void chooseKeyNotice(LocationWay way,String key)
    {
        // When Bluetooth is Unable, Bluetooth keys are dropped and Wi-Fi keys pass; otherwise keys
        // from either source pass. The AP and Baidu listeners never post keys.
        if (mBleState == LocationState.Unable)
        {
            if (way == LocationWay.Wifi)
                noticeListenerKey(key,way);
        }
        else
            noticeListenerKey(key,way);
    }

    /**
     * 错误编号选择主函数，合并四类定位，保证只有四类定位都出错时才回调
     * @param way   位置来源
     * @param error 错误出错编号
     */
    private void chooseErrorNotice(LocationWay way,Integer error)
    {
        // Each error marks its source Unable until that source's next result makes it Normal again
        // in refreshAllState.
        switch (way)
        {
            case Bluetooth:
                mBleState = LocationState.Unable;
                mBleError = error;
                break;
            case Wifi:
                mWifiState = LocationState.Unable;
                mWifiError = error;
                break;
            case Baidu:
                mBaiduState = LocationState.Unable;
                mBaiduError = error;
                break;
            case Ap:
                mApState = LocationState.Unable;
                mApError = error;
                break;
            default:break;
        }
        // A new list is built only when all four are Unable, ordered Bluetooth, Wi-Fi, Baidu, AP;
        // noticeListenerResult delivers it on the next tick, not here.
        if (mBleState == LocationState.Unable && mWifiState == LocationState.Unable
                && mBaiduState == LocationState.Unable && mApState == LocationState.Unable)
        {
            ArrayList<Integer> ret = new ArrayList<>();
            ret.add(mBleError);
            ret.add(mWifiError);
            ret.add(mBaiduError);
            ret.add(mApError);
            if (mLatestLocationErrors != null)
            {
                synchronized (mLatestLocationErrors)
                {
                    // Replacing the list object instead of editing it leaves any list a listener
                    // already received unchanged.
                    mLatestLocationErrors = ret;
                    // 四个均为错误时禁止输出旧结果
                    isCanCountResult = false;
                }
            }
        }
    }
}
