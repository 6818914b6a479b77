package com.altavex.net.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper. The value type is taken from the object put, or from the default
 * passed to get (a String default reads any value as text).
 */
public class SPUtils {
    public static final String FILE_NAME = "campus_office_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A text read of a number that was put (the notice form's is_confirm) gives its digits.
        Object value = sp.getAll().get(key);
        return value == null ? defaultObject : String.valueOf(value);
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
