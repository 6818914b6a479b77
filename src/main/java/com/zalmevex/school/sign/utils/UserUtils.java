/*
 * Stores and reads the logged-in user's bean and the saved account code and password. It uses the
 * ACache returned by Utils.getInstance().aCache(context), with each value under a fixed key
 * constant. The bean is written as an object and read back with a cast to LoginBean, while the
 * code and password are kept as plain strings.
 */
package com.zalmevex.school.sign.utils;

import android.content.Context;

import com.github.lorsavan.cache.ACache;
import com.github.mvp.bean.LoginBean;

public class UserUtils {
    /**
     * These three constants are the cache keys. Changing one makes values saved under the old key
     * unreachable.
     */
    public static final String user_cache_name = "userBean";
    public static final String user_code = "userCode";
    public static final String user_password = "userPassword";

    /**
     * 保存用户信息
     *
     * @param context
     * @param loginBean
     */
    public static void saveUserInfo(Context context, LoginBean loginBean) {
        Utils.getInstance().aCache(context).put(user_cache_name, loginBean);
    }

    /**
     * 获取保存的用户信息
     *
     * @param context
     */
    public static LoginBean getUserInfo(Context context) {
        // The cast assumes the object stored under user_cache_name is a LoginBean, which is what
        // saveUserInfo writes.
        return (LoginBean) Utils.getInstance().aCache(context).getAsObject(user_cache_name);
    }

    /**
     * 获取保存的用户账号
     *
     * @param context
     */
    public static String getUserCode(Context context) {
        return Utils.getInstance().aCache(context).getAsString(user_code);
    }
    /**
     * 获取保存的用户密码
     *
     * @param context
     */
    public static String getUserPassword(Context context) {
        return Utils.getInstance().aCache(context).getAsString(user_password);
    }

    /**
     * 保存用户账号密码
     *
     * @param context
     * @param userCode
     * @param userPassword
     */
    public static void setUserCodePassWord(Context context, String userCode, String userPassword) {
        // Fetches one cache instance and writes both strings to it under their separate keys, so
        // the code and password are always updated together.
        ACache aCache=Utils.getInstance().aCache(context);
        aCache.put(user_code, userCode);
        aCache.put(user_password, userPassword);
    }
}
