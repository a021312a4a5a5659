package com.torbelor.gzscitechpark.app;

import android.app.Application;

import com.torbelor.gzscitechpark.utils.CommonUtil;
import com.torbelor.gzscitechpark.utils.FileUtil;
import com.torbelor.gzscitechpark.utils.Rxbus;

import java.io.File;
import java.io.IOException;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 首次启动：把内置的assets/dist拷贝到运行目录，已存在则不再拷贝
     */
    public void firstLauncher() {
        File dist = new File(CommonUtil.getFilePath(this) + "dist");
        if (dist.isDirectory() || copyAssets("dist", dist)) {
            Rxbus.getInstance().post(4633, true);
        } else {
            // 拷贝失败，加载内置首页
            Rxbus.getInstance().post(4739, true);
        }
    }

    private boolean copyAssets(String assetPath, File dest) {
        try {
            String[] names = getAssets().list(assetPath);
            if (names == null || names.length == 0) {
                return FileUtil.copy(getAssets().open(assetPath), dest);
            }
            for (String name : names) {
                if (!copyAssets(assetPath + "/" + name, new File(dest, name))) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
