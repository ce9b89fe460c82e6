/*
 * Supplies the device and app fields attached to events, gathered by getBasicParams into one map
 * under the UbtParamKeys names. Build values are read fresh on each call. App name, version and
 * screen size are looked up once and then cached in fields. Network, carrier and IP values come
 * from the utils classes on every call. Subclasses fill in the user, channel and location fields.
 * getBasicParams leaves out device ids and location whenever HiUbtManager reports device info as
 * restricted.
 */
package com.cytavel.hiubt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.cytavel.hiubt.utils.DeviceUtils;
import com.cytavel.hiubt.utils.NetworkInfo;
import com.cytavel.hiubt.utils.NetworkStatusUtils;

import java.util.HashMap;

public abstract class BaseBasicInfoProvider implements BasicInfoProvider {

    private static final String osName = "Android";

    private static final String platformName = "Android";

    private String appName;

    private String appVersion;

    private Context context;

    private String screenWidth;

    private String screenHeight;

    protected String cachedValue;

    public BaseBasicInfoProvider(Context context) {
        this.context = context;
        // NetworkInfo is set up here so that getIp and getWanIp can answer later.
        NetworkInfo.init(context);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getAppName() {
        // Caches only a non-empty label; if the label is empty, this returns null and repeats the
        // lookup on the next call.
        if (appName != null) {
            return appName;
        }
        CharSequence appName = getContext().getApplicationInfo().loadLabel(getContext().getPackageManager());
        if (!TextUtils.isEmpty(appName)) {
            this.appName = appName.toString();
        }
        return this.appName;
    }

    @Override
    public String getAppVersion() {
        // The check uses isEmpty, so a null or empty versionName is fetched again on every call.
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                appVersion = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException ignored) {}
        return appVersion;
    }

    @Override
    public String getCarrier() {
        return DeviceUtils.getCarrier(context);
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getManufacturer() {
        // Reports Build.BRAND, not Build.MANUFACTURER, under the manufacturer key.
        return Build.BRAND;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getScreenWidth() {
        if (screenWidth != null) {
            return screenWidth;
        }
        int width = DeviceUtils.getScreenWidth(context);
        // Zero counts as unknown: it is not cached, and the method returns null until a non-zero
        // width is read.
        if (width != 0) {
            screenWidth = String.valueOf(width);
        }
        return screenWidth;
    }

    @Override
    public String getScreenHeight() {
        if (screenHeight != null) {
            return screenHeight;
        }
        int height = DeviceUtils.getScreenHeight(context);
        // Same rule as getScreenWidth: a height of 0 yields null and is looked up again next time.
        if (height != 0) {
            screenHeight = String.valueOf(height);
        }
        return screenHeight;
    }

    @Override
    public String getNetwork() {
        return NetworkStatusUtils.getNetworkType(getContext());
    }

    @Override
    public String getSdkVersion() {
        return "1.0";
    }

    @Override
    public String getIp() {
        return NetworkInfo.getLocalIp();
    }

    @Override
    public String getWanIp() {
        return NetworkInfo.getPublicIp();
    }

    @Override
    public String getPlatform() {
        return platformName;
    }

    @Override
    public HashMap<String, String> getBasicParams() {
        // Builds a new map on each call. Null results from the getters are stored as null values,
        // which HashMap allows.
        HashMap<String, String> params = new HashMap<>();
        params.put(UbtParamKeys.appNameKey, getAppName());
        params.put(UbtParamKeys.appVersionKey, getAppVersion());
        params.put(UbtParamKeys.carrierKey, getCarrier());
        params.put(UbtParamKeys.deviceModelKey, getDeviceModel());
        params.put(UbtParamKeys.ipKey, getIp());
        params.put(UbtParamKeys.wanIpKey, getWanIp());
        params.put(UbtParamKeys.manufacturerKey, getManufacturer());
        params.put(UbtParamKeys.networkKey, getNetwork());
        params.put(UbtParamKeys.osKey, getOs());
        params.put(UbtParamKeys.osVersionKey, getOsVersion());
        params.put(UbtParamKeys.platformKey, getPlatform());
        params.put(UbtParamKeys.ssidKey, getSsid());
        params.put(UbtParamKeys.screenHeightKey, getScreenHeight());
        params.put(UbtParamKeys.screenWidthKey, getScreenWidth());
        params.put(UbtParamKeys.sdkVersionKey, getSdkVersion());
        params.put(UbtParamKeys.userGuidKey, getUserGuid());
        params.put(UbtParamKeys.userNewIdKey, getUserNewId());
        params.put(UbtParamKeys.fingerPrintHashKey, getFingerPrintHash());
        params.put(UbtParamKeys.channelIdKey,getChannelId());
        params.put(UbtParamKeys.clientIdKey,getClientId());


        // Calls HiUbtManager.getInstance, so this throws if HiUbtManager.init has not run. When
        // restricted, device id, oaid and all location fields are left out of the map entirely
        // rather than set to null.
        if(!HiUbtManager.getInstance().isDeviceInfoRestricted())
        {
            params.put(UbtParamKeys.deviceIdKey, getDeviceId());
            params.put(UbtParamKeys.oaidKey, getOaid());
            params.put(UbtParamKeys.adCodeKey,getAdCode());
            params.put(UbtParamKeys.cityCodeKey,getCityCode());
            params.put(UbtParamKeys.cityNameKey,getCityName());
            params.put(UbtParamKeys.latitudeKey,getLatitude());
            params.put(UbtParamKeys.longitudeKey,getLongitude());
        }

        return params;
    }

    @Override
    public String getFingerPrintHash() {
        // Null by default, so the fingerprint key maps to null unless a subclass overrides this.
        return null;
    }

    @Override
    public String getDeviceId() {
        // Empty by default, and sent only when device info is not restricted.
        return "";
    }

    @Override
    public String getOs() {
        return osName;
    }

    // The fields that getBasicParams reads and that each app fills in.
    public abstract String getSsid();

    public abstract String getUserGuid();

    public abstract String getUserNewId();

    public abstract String getChannelId();

    public abstract String getClientId();

    public abstract String getAdCode();

    public abstract String getCityCode();

    public abstract String getCityName();

    public abstract String getLatitude();

    public abstract String getLongitude();

    /**
     * Overridable, with an empty default like getDeviceId; also dropped when device info is
     * restricted.
     */
    public String getOaid() {
        return "";
    }
}
