package com.torbelor.gzscitechpark.callback;

/**
 * 文件下载进度的回调
 */
public interface DownloadCallback {
    /**
     * @param read  已读取的字节数
     * @param total 总字节数，未知时为-1
     */
    void onProgress(long read, long total);
}
