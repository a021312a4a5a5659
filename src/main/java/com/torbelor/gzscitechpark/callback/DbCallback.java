package com.torbelor.gzscitechpark.callback;

/**
 * 数据库操作的回调
 */
public class DbCallback<T> {

    public void onDbSuccess(T result) {
    }
}
