package com.torbelor.gzscitechpark.callback;

/**
 * 权限检查的回调
 */
public class CheckPermissionCallback {

    public void granted() {
    }
}
