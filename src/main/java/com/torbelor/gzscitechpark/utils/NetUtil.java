/*
 * Answers whether the device has a connected active network, and whether that network is Wi-Fi, by
 * reading the ConnectivityManager's active NetworkInfo.
 */
package com.torbelor.gzscitechpark.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and having no active network both yield null, which both callers treat
        // as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 网络是否连通
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前是否为Wi-Fi网络
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
