/*
 * Extracts a zip file into a directory entry by entry using java.util.zip, and reports to the
 * listener only after every entry has been written.
 */
package com.torbelor.gzscitechpark.utils.archiver;

import com.torbelor.gzscitechpark.listener.ArchiverListener;
import com.torbelor.gzscitechpark.utils.FileUtil;
import com.torbelor.gzscitechpark.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 压缩包管理（zip）
 */
public class ArchiverManager {
    private static final ArchiverManager instance = new ArchiverManager();

    public static ArchiverManager getInstance() {
        return instance;
    }

    /**
     * 把srcFile解压到destDir，成功后回调onEndArchiver。zip不加密，password不使用
     */
    public void doUnArchiver(String srcFile, String destDir, String password, ArchiverListener listener) {
        // try-with-resources closes the zip on every exit, including the early returns below.
        try (ZipFile zip = new ZipFile(srcFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (!FileUtil.copy(zip.getInputStream(entry), out)) {
                    return;
                }
            }
        } catch (IOException e) {
            // Errors while opening or reading the zip are only logged; the listener is not
            // notified.
            Logger.getLogger().e("解压失败：" + e);
            return;
        }
        listener.onEndArchiver();
    }
}
