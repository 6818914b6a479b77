/*
 * Stores and reads the logged-in user's data in the ACache returned by
 * Utils.getInstance().aCache(context). The LoginBean is kept as an object and the code and
 * password as strings, each under a fixed key that the matching getter reads back.
 */
package com.zalmevex.school.thematic.map.utils;

import android.content.Context;

import com.github.lorsavan.cache.ACache;
import com.github.mvp.bean.LoginBean;

public class UserUtils {

    public static final String user_cache_name = "userBean";
    public static final String user_code = "userCode";
    public static final String user_password = "userPassword";

    public static void saveUserInfo(Context context, LoginBean loginBean) {
        Utils.getInstance().aCache(context).put(user_cache_name, loginBean);
    }

    public static LoginBean getUserInfo(Context context) {
        return (LoginBean) Utils.getInstance().aCache(context).getAsObject(user_cache_name);
    }

    public static String getUserCode(Context context) {
        return Utils.getInstance().aCache(context).getAsString(user_code);
    }

    public static String getUserPassword(Context context) {
        return Utils.getInstance().aCache(context).getAsString(user_password);
    }

    /**
     * Writes both strings one after the other, so a later getUserCode and getUserPassword return
     * the values from the same call.
     */
    public static void setUserCodePassWord(Context context, String code, String password) {
        ACache aCache = Utils.getInstance().aCache(context);
        aCache.put(user_code, code);
        aCache.put(user_password, password);
    }

}
