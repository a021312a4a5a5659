/*
 * Reads and writes the app's default SharedPreferences through the application instance, so
 * callers need no Context. Missing keys read as false or an empty string, and writes use apply,
 * which saves to disk asynchronously.
 */
package com.torbelor.gzscitechpark.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torbelor.gzscitechpark.app.App;

/**
 * 默认SharedPreferences的读写
 */
public class SpUtil {

    private static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void setString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void setInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
