package com.torbelor.gzscitechpark.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件缓存：每个key对应应用缓存目录下CacheUtil文件夹中的同名文件
 */
public class CacheUtil {
    private final File cacheDir;

    private CacheUtil(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static CacheUtil get(Context context) {
        return new CacheUtil(new File(context.getCacheDir(), "CacheUtil"));
    }

    /**
     * 读取二进制缓存，没有时返回null
     */
    public byte[] getAsBinary(String key) {
        File file = new File(cacheDir, key);
        if (!file.isFile()) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
