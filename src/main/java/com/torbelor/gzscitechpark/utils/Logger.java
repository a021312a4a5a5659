/*
 * Shared singleton that writes info and error messages to the Android log under one fixed tag, so
 * all of them can be filtered together.
 */
package com.torbelor.gzscitechpark.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {
    private static final String TAG = "gzscitechpark";
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public void i(String msg) {
        Log.i(TAG, msg);
    }

    public void e(String msg) {
        Log.e(TAG, msg);
    }
}
