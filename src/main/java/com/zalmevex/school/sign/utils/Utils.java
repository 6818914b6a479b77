package com.zalmevex.school.sign.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.github.lorsavan.cache.ACache;
import com.zalmevex.school.sign.bean.UserInfoBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static final Utils instance = new Utils();

    public interface CallBack {
        void onRequestComplete();
    }

    public static Utils getInstance() {
        return instance;
    }

    /**
     * The app's one store (the same as every ACache.get).
     */
    public ACache aCache(Context context) {
        return ACache.get(context);
    }

    /**
     * The signed-in user, as the login saves it under "userInfo".
     */
    public UserInfoBean getUserInfo(Context context) {
        return (UserInfoBean) aCache(context).getAsObject("userInfo");
    }

    /**
     * Asks to confirm; the call back runs on the OK button.
     */
    public void dialog(Context context, String message, String okText, final CallBack callBack) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onRequestComplete();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * A meeting's time as the sign service takes it: a weekly meeting "HH:mm", a single one
     * "yyyy-MM-dd HH:mm".
     */
    public String getTime(Date date, String meetType) {
        return new SimpleDateFormat("例会".equals(meetType) ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    public static int[] getWindowWH(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public void callPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
