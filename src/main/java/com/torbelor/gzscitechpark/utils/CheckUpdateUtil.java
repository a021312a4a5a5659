package com.torbelor.gzscitechpark.utils;

/**
 * 检验新版本的工具类（版本检查由VersionRequest完成）
 */
public class CheckUpdateUtil {
}
