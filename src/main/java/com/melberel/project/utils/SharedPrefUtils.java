/*
 * Reads and writes the app's settings and login values in one preferences file, through
 * MyApplication.sContext. Each setter applies its change at once.
 */
package com.melberel.project.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melberel.project.base.MyApplication;

public class SharedPrefUtils {

    /**
     * Name of the single private preferences file that holds every key, including the
     * login_sessionKey that Api reads.
     */
    private static final String PREF_NAME = "project_config";

    private static SharedPreferences getPrefs() {
        // Looked up on every call through MyApplication.sContext, which is set only once
        // Application.onCreate has run.
        return MyApplication.sContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // apply updates the in-memory values at once, so a following get sees the change; the
        // write to disk happens in the background.
        getPrefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        // Returns defValue when the key is absent; a key stored with another type throws
        // ClassCastException.
        return getPrefs().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void removeKey(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
