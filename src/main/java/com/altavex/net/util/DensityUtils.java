/*
 * Converts dp to device pixels with the context's display metrics. The cast drops any fraction, so
 * 1.5 px becomes 1.
 */
package com.altavex.net.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
