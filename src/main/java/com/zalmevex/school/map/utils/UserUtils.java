/*
 * Saves and reads the logged-in user's LoginBean in the cache returned by Utils.CachePath, and
 * reads a separately stored user code string.
 */
package com.zalmevex.school.map.utils;

import android.content.Context;

import com.github.mvp.bean.LoginBean;

public class UserUtils {

    public static final String user_cache_name = "userBean";
    public static final String user_code = "userCode";
    public static final String user_password = "userPassword";

    public static void saveUserInfo(Context context, LoginBean loginBean){
        Utils.getInstance().CachePath(context).put(user_cache_name,loginBean);
    }

    public static LoginBean getUserInfo(Context context){

        return (LoginBean) Utils.getInstance().CachePath(context).getAsObject(user_cache_name);
    }

    public static String getUserCode(Context context){
        // Reads the "userCode" key, which saveUserInfo does not write, so some other code must
        // store it first.
        return Utils.getInstance().CachePath(context).getAsString(UserUtils.user_code);
    }
}
