/*
 * Converts a dp value to pixels for the given context by passing both to DensityUtils.dp2px.
 */
package com.zalmevex.school.sign.utils;

import android.content.Context;

import com.github.lorsavan.utils.DensityUtils;

public class DensityUtil {

    public static int dip2px(Context context, int dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
