/*
 * Reads and writes string values, and string lists stored as JSON arrays, in the application's
 * default SharedPreferences, looked up through MainApplication.getContext() on every call. All
 * accessors go through prefs(). Each getter falls back to its default when there is no context, no
 * saved value, or an exception, which is logged rather than thrown. Writers do nothing when there
 * is no context. getList builds on getOrDefault with a null default, so an absent key and a stored
 * empty string both yield def.
 */
package com.ev123.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.controller.Log;
import com.ev123.activity.MainApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 应用默认 SharedPreferences 上的简单存取 (字符串, 以及 Gson JSON 数组形式的字符串列表).
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    private static SharedPreferences prefs() {
        Context context = MainApplication.getContext();
        // Before the application context exists, for example early in startup, this returns null
        // and each public method treats that as having no storage.
        if (context == null) {
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** @return 保存的值, 没有时为 "" */
    public static String get(String key) {
        return getOrDefault(key, "");
    }

    /** @return 保存的值, 没有时为 def */
    public static String getOrDefault(String key, String def) {
        try {
            SharedPreferences sp = prefs();
            if (sp == null) {
                return def;
            }
            // Reading with a null default separates an absent key from a stored empty string,
            // which is returned as is.
            String value = sp.getString(key, null);
            return value == null ? def : value;
        } catch (Throwable e) {
            Log.i(e);
            return def;
        }
    }

    public static void put(String key, String value) {
        try {
            SharedPreferences sp = prefs();
            if (sp != null) {
                // apply() updates the in-memory map at once and writes to disk asynchronously, so
                // a following get already sees the new value.
                sp.edit().putString(key, value).apply();
            }
        } catch (Throwable e) {
            Log.i(e);
        }
    }

    public static void remove(String key) {
        try {
            SharedPreferences sp = prefs();
            if (sp != null) {
                sp.edit().remove(key).apply();
            }
        } catch (Throwable e) {
            Log.i(e);
        }
    }

    /** @return 保存的值, 没有时为 "" */
    public static String getString(String key) {
        return get(key);
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    /** 读取以 JSON 数组保存的字符串列表; 没有或无法解析时返回 def */
    public static List<String> getList(String key, List<String> def) {
        String json = getOrDefault(key, null);
        if (json == null || json.isEmpty()) {
            return def;
        }
        try {
            List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            // Gson returns null for the JSON text null, so that stored value also yields def.
            return list == null ? def : list;
        } catch (Throwable e) {
            Log.i(e);
            return def;
        }
    }
}
