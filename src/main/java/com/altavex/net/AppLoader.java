package com.altavex.net;

import android.app.Application;

import com.altavex.net.bean.UserInfo;
import com.altavex.net.bean.UserInfoStu;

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
    }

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

    /** Forgets the signed-in user at logout. */
    public void exitclear() {
        mUserInfo = null;
        mUserInfoStu = null;
    }
}
