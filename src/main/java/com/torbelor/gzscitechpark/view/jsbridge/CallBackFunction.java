/*
 * Receives the answer of a bridge call as a single string, in either direction.
 */
package com.torbelor.gzscitechpark.view.jsbridge;

/**
 * 调用结束后的回调
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
