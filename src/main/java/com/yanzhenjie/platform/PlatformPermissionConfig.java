/*
 * Enum singleton holding the PlatformSettings passed to init. Until init runs, each getter returns
 * null or false, and a later init replaces the whole settings object.
 */
package com.yanzhenjie.platform;

/**
 * PlatformPermission配置
 */
public enum PlatformPermissionConfig {
    INSTANCE;
    private PlatformSettings config;

    public void init(PlatformSettings settings){
        this.config = settings;
    }

    public Tracker getTracker() {
        if (config == null) {
            return null;
        }
        return config.tracker;
    }

    public boolean isDebug() {
        if (config == null) {
            return false;
        }
        return config.debug;
    }

    public boolean isCloseDelayAlert() {
        if (config == null) {
            return false;
        }
        return config.closeDelayAlert;
    }
}
