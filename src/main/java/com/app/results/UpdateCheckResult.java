package com.app.results;

/**
 * @类名 UpdateCheckResult
 */
public class UpdateCheckResult {
    /**
     * 版本是否需要强制升级
     */
    public Boolean IsForced;
    /**
     * 版本是否为最新版本
     */
    public Boolean IsUpdated;
    /**
     * 版本号
     */
    public String VersionNumber;
    /**
     * 安卓手机APK保存的URL
     */
    public String VersionUrl;
    /**
     * 针对手机系统及显示屏
     */
    public byte VersionType;
    /**
     * 版本升级描述
     */
    public String Description;
}
