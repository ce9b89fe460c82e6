/*
 * Holds the string keys for common parameters, grouped as page and button context, app and device
 * details, location, and channel. Each constant is only a key name, and other code supplies the
 * values stored under these keys.
 */
package com.cytavel.logger.storage.files;

/**
 * 公参
 */
public class ParamKeys {

    /**
     * Page and button keys, kept apart from the app and device keys below.
     */
    public static final String PAGE_ID = "pageId";
    public static final String BUTTON_NAME = "buttonName";

    /**
     * Only some of these keys are filled by DeviceInfo.getInfoMap; the rest are set elsewhere or
     * left out.
     */
    public static final String APP_NAME = "appName";
    public static final String APP_VERSION = "appVersion";
    public static final String CARRIER = "carrier";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String DEVICE_ID = "deviceId";
    public static final String IP = "ip";
    /**
     * Unlike the camel-case values around it, this value is all upper case, so lookups must use
     * the constant and not a retyped name.
     */
    public static final String WAN_IP = "WANIP";
    public static final String MANUFACTURER = "manufacturer";
    public static final String NETWORK = "network";
    public static final String OS = "os";
    public static final String OS_VERSION = "osVersion";
    public static final String PLATFORM = "platform";
    public static final String SSID = "ssid";
    public static final String OAID = "oaid";
    public static final String SCREEN_HEIGHT = "screenHeight";
    public static final String SCREEN_WIDTH = "screenWidth";
    public static final String SDK_VERSION = "sdkVersion";
    public static final String USER_GUID = "userGuid";
    public static final String USER_NEW_ID = "userNewId";
    public static final String FINGER_PRINT_HASH = "fingerPrintHash";

    /**
     * Location keys; latitude and longitude are two separate entries, not one combined value.
     */
    public static final String AD_CODE = "adCode";
    public static final String CITY_CODE = "cityCode";
    public static final String CITY_NAME = "cityName";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    public static final String CHANNEL_ID = "channelId";

}
