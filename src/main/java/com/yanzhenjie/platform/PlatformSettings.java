/*
 * Mutable options that PlatformPermissionConfig reads after init.
 */
package com.yanzhenjie.platform;

/**
 * PlatformPermission初始化时的配置
 */
public class PlatformSettings {
    /**
     * 打点回调
     */
    public Tracker tracker;
    /**
     * 是否开启debugLog
     */
    public boolean debug = false;
    public boolean closeDelayAlert = false;
}
