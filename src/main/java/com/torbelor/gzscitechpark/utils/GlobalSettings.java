package com.torbelor.gzscitechpark.utils;

import android.os.Environment;

/**
 * 全局设置
 */
public class GlobalSettings {
    /**
     * 应用市场的下载地址
     */
    public static final String APPDOWN_URL = "market://details?id=com.torbelor.gzscitechpark";
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gzscitechpark/";
    /**
     * 热更新压缩包的保存目录
     */
    public static final String ZIP_SAVE = ROOT + "zip/";
    /**
     * 热更新压缩包的解压目录
     */
    public static final String FILE_SAVE = ROOT + "file/";
    /**
     * 数据库名称
     */
    public static final String DB_NAME = "gzscitechpark.db";
}
