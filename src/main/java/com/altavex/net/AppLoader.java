package com.altavex.net;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.db.ChatProvider;
import com.altavex.net.util.SPUtils;
import com.github.lorsavan.utils.MapUtils;
import com.zalmevex.bluetooth.ibeacon.LocationFileManager;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.wifilocation.WifiFileManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.heng.filedownloader.FileDownloader;

/**
 * The application: holds the signed-in staff or student user and the list filters that the
 * screens share.
 */
public class AppLoader extends Application {

    private static AppLoader instance;

    public static int approval1, approval2, approval3;
    public static String approval_showText1 = "按来源", approval_showText2 = "按类型", approval_showText3 = "按状态";
    public static int report1, report2;
    public static String report_showText1 = "按来源", report_showText2 = "按类型";
    public static int appointment1, appointment2, appointment3;
    public static String appointment_showText1 = "按来源", appointment_showText2 = "按类型", appointment_showText3 = "按状态";
    public static int item1, item2, item3, item4;
    public static String approve_sender_id;

    private UserInfo mUserInfo;
    private UserInfoStu mUserInfoStu;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileDownloader.init(this);
        LocationFileManager.setContext(this);
        WifiFileManager.setContext(this);
        MixLocation.setContext(this);
        MixLocation.getInstance().addListener(LOCATION);
    }

    /**
     * The one listener of the mixed positioning: keeps the last fix in MapUtils and posts results
     * and errors on the EventBus, where the screens wait for them.
     */
    private static final MixLocation.MixLocationCallback LOCATION = new MixLocation.MixLocationCallback() {
        @Override
        public void onGetMixLocationResult(MixLocation.MixLocationResult result, MixLocation.LocationWay resultFrom) {
            MapUtils.latlon = new double[]{result.longitude, result.latitude};
            MapUtils.key = result.key;
            MapUtils.locationWay = resultFrom.toString();
            EventBus.getDefault().post(result);
        }

        @Override
        public void onGetMixLocationMapKey(String key, MixLocation.LocationWay resultFrom) {
        }

        @Override
        public void onGetMixLocationError(ArrayList<Integer> errors) {
            EventBus.getDefault().post(errors);
        }
    };

    public static AppLoader getInstance() {
        return instance;
    }

    public UserInfo getmUserInfo() {
        return mUserInfo;
    }

    public void setmUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    public UserInfoStu getmUserInfoStu() {
        return mUserInfoStu;
    }

    public void setmUserInfoStu(UserInfoStu mUserInfoStu) {
        this.mUserInfoStu = mUserInfoStu;
    }

    /**
     * On a cold start into HomeActivity, rebuilds the signed-in user from the preferences the login
     * saved (a student's own fields under stu_*).
     */
    public void restoreUser() {
        if (mUserInfo != null || mUserInfoStu != null) {
            return;
        }
        Map<String, ?> saved = getSharedPreferences(SPUtils.FILE_NAME, MODE_PRIVATE).getAll();
        JSONObject user = new JSONObject(new HashMap<String, Object>(saved));
        if (user.getIntValue("user_type") != 3) {
            mUserInfo = user.toJavaObject(UserInfo.class);
            return;
        }
        for (String key : saved.keySet()) {
            if (key.startsWith("stu_")) {
                user.put(key.substring(4), saved.get(key));
            }
        }
        mUserInfoStu = user.toJavaObject(UserInfoStu.class);
    }

    /** Forgets the signed-in user at logout. */
    public void exitclear() {
        mUserInfo = null;
        mUserInfoStu = null;
    }

    /** Deletes the pushed messages kept on the device. */
    public void clearDataBase() {
        getContentResolver().delete(ChatProvider.CONTENT_URI, null, null);
    }
}
