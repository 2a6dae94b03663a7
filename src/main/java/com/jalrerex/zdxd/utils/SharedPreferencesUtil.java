/*
 * Reads and writes string and boolean values in one private preferences file. Every instance opens
 * the same file name, so all instances see the same data.
 */
package com.jalrerex.zdxd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 */
public class SharedPreferencesUtil {
    private static final String NAME = "zdxd";
    private final SharedPreferences sp;

    public SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String get(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, but the new value can be read with get right
        // away.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        // Removing a missing key does nothing, so clearing values on a fresh install is harmless.
        sp.edit().remove(key).apply();
    }
}
