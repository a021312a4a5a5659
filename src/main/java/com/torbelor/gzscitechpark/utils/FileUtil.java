package com.torbelor.gzscitechpark.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具类
 */
public class FileUtil {

    /**
     * 地址或路径中的文件名（含扩展名）
     */
    public static String getFileFullName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 地址或路径中的文件名（不含扩展名）
     */
    public static String getFileName(String path) {
        String name = getFileFullName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean makeDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }

    /**
     * 把流写入文件（覆盖），并关闭流
     */
    public static boolean copy(InputStream in, File dest) {
        dest.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String src, String dest) {
        try {
            return copy(new FileInputStream(src), new File(dest));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 把srcParent下的name目录拷贝到destParent下，同名文件被替换
     */
    public static boolean copyOrReplaceDir(String srcParent, String name, String destParent) {
        File src = new File(srcParent, name);
        File[] files = src.listFiles();
        if (files == null) {
            return false;
        }
        String dest = new File(destParent, name).getPath();
        makeDir(dest);
        for (File f : files) {
            boolean ok = f.isDirectory() ? copyOrReplaceDir(src.getPath(), f.getName(), dest)
                    : copyFile(f.getPath(), dest + File.separator + f.getName());
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean deleteDir(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f.getPath());
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete();
    }
}
