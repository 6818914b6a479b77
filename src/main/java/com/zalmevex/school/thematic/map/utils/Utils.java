package com.zalmevex.school.thematic.map.utils;

import android.content.Context;

import com.github.lorsavan.cache.ACache;

/**
 * The thematic map's helpers: the map module's (school.map Utils), with the store under the name
 * UserUtils calls.
 */
public class Utils extends com.zalmevex.school.map.utils.Utils {
    private static final Utils instance = new Utils();

    public static Utils getInstance() {
        return instance;
    }

    public ACache aCache(Context context) {
        return CachePath(context);
    }
}
