package com.torbelor.gzscitechpark.listener;

/**
 * 下载完成的监听
 */
public interface DownloadListener {
    void onFinishDownload(String filePath);
}
