package com.torbelor.gzscitechpark.http.entity;

/**
 * 版本记录（应用版本或热更新版本），字段名与接口返回一致
 */
public class Version {
    public String Version;
    /**
     * 更新说明
     */
    public String Remark;
    /**
     * 是否强制更新
     */
    public boolean IsMustUpdate;
    /**
     * 热更新包的下载地址
     */
    public String FilePath;
}
