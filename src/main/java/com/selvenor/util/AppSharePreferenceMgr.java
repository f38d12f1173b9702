package com.selvenor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the app (login state, user id, token, city, location...).
 */
public class AppSharePreferenceMgr {

    private static final String FILE_NAME = "app_share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Stores value by its runtime type (String, Boolean, Integer, Long, Float; others as text); null removes the key. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** The stored value, typed like defaultObject (a stored value of another type is converted); defaultObject when absent. */
    public static Object get(Context context, String key, Object defaultObject) {
        Object value = sp(context).getAll().get(key);
        if (value == null || defaultObject == null || defaultObject.getClass().isInstance(value)) {
            return value == null ? defaultObject : value;
        }
        String text = value.toString();
        try {
            if (defaultObject instanceof String) {
                return text;
            } else if (defaultObject instanceof Boolean) {
                return Boolean.valueOf(text);
            } else if (defaultObject instanceof Integer) {
                return (int) Double.parseDouble(text);
            } else if (defaultObject instanceof Long) {
                return (long) Double.parseDouble(text);
            } else if (defaultObject instanceof Float) {
                return Float.parseFloat(text);
            }
        } catch (NumberFormatException ignored) {
            // fall through to the default
        }
        return defaultObject;
    }

    /** Removes everything (logout). */
    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
