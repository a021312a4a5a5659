package com.torbelor.gzscitechpark.listener;

/**
 * 解压完成的监听
 */
public interface ArchiverListener {
    void onEndArchiver();
}
