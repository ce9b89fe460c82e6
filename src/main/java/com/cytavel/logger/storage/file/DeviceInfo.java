/*
 * Gathers app, device, screen, network and IP values as strings for log parameters. App name, app
 * version and screen size are looked up on first use and kept in instance fields once the lookup
 * gives a usable value. Model, brand, OS version, network and IP are read fresh on every call.
 * getInfoMap calls every getter, so each map carries the cached values plus a new network and IP
 * reading.
 */
package com.cytavel.logger.storage.file;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.cytavel.logger.storage.files.DeviceUtils;
import com.cytavel.logger.storage.files.NetworkUtils;
import com.cytavel.logger.storage.files.ParamKeys;

import java.util.HashMap;

/**
 * Collects device and app values for log parameters, caching the ones that are costly to look up.
 */
public class DeviceInfo {

    private static final String PLATFORM = "Android";
    private static final String OS_NAME = "Android";

    /**
     * A null field means not yet known; each getter fills its field only from a usable lookup
     * result.
     */
    private String appName;
    private String appVersion;
    private String screenWidth;
    private String screenHeight;

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The value is cached only once it is non-empty, so an empty label is looked up again on the
     * next call and null is returned meanwhile.
     */
    public String getAppName() {
        if (appName != null) {
            return appName;
        }

        CharSequence label = getContext().getApplicationInfo().loadLabel(getContext().getPackageManager());
        if (!TextUtils.isEmpty(label)) {
            appName = label.toString();
        }

        return appName;
    }

    /**
     * A failed or null package lookup leaves the cache empty, so the next call retries and this
     * call may return null.
     */
    public String getAppVersion() {
        // Unlike getAppName, this tests emptiness, so an empty versionName is also fetched again
        // on the next call.
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }

        try {
            // Flag 0 asks for no extra package data; only versionName is read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                appVersion = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return appVersion;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A fixed string, not read from Build, and getInfoMap does not include it.
     */
    public String getSdkVersion() {
        return "1.0";
    }

    /**
     * A width of zero is not cached, so the lookup repeats until it gives a non-zero value.
     */
    public String getScreenWidth() {
        if (this.screenWidth != null) {
            return this.screenWidth;
        }

        // Pixels from the current display metrics, for example "1080" for a screen 1080 pixels
        // wide. Once cached, a later rotation does not change the returned value.
        int width = DeviceUtils.getScreenWidth(this.context);
        if (width != 0) {
            this.screenWidth = String.valueOf(width);
        }
        return this.screenWidth;
    }

    /**
     * A height of zero is not cached, so the lookup repeats until it gives a non-zero value.
     */
    public String getScreenHeight() {
        if (this.screenHeight != null) {
            return this.screenHeight;
        }

        int height = DeviceUtils.getScreenHeight(this.context);
        if (height != 0) {
            this.screenHeight = String.valueOf(height);
        }
        return this.screenHeight;
    }

    /**
     * Not cached, because the network type can change while the app runs.
     */
    public String getNetwork() {
        return NetworkUtils.getNetwork(getContext());
    }


    /**
     * Read on every call and never null: DeviceUtils returns "" when no address is found.
     */
    public String getIp() {
        return DeviceUtils.getIp();
    }

    /**
     * Values can be null, for example an unknown screen size, and HashMap stores them as null
     * entries.
     */
    public HashMap<String, String> getInfoMap() {
        // A new map on every call, so callers may change it without affecting later calls.
        HashMap<String, String> infoMaps = new HashMap<>();
        infoMaps.put(ParamKeys.APP_NAME, getAppName());
        infoMaps.put(ParamKeys.APP_VERSION, getAppVersion());
        infoMaps.put(ParamKeys.DEVICE_MODEL, getDeviceModel());
        infoMaps.put(ParamKeys.IP, getIp());
        // The manufacturer key is filled from Build.BRAND through getBrand.
        infoMaps.put(ParamKeys.MANUFACTURER, getBrand());
        infoMaps.put(ParamKeys.NETWORK, getNetwork());
        infoMaps.put(ParamKeys.OS, getOs());
        infoMaps.put(ParamKeys.OS_VERSION, getOsVersion());
        infoMaps.put(ParamKeys.PLATFORM, getPlatform());
        infoMaps.put(ParamKeys.SCREEN_HEIGHT, getScreenHeight());
        infoMaps.put(ParamKeys.SCREEN_WIDTH, getScreenWidth());

        return infoMaps;
    }

    public String getPlatform() {
        return PLATFORM;
    }

    public String getOs() {
        return OS_NAME;
    }
}
