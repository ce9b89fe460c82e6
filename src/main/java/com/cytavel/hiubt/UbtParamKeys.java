/*
 * Key names used when building the basic-params map for events; as interface fields they are
 * implicitly public static final.
 */
package com.cytavel.hiubt;

public interface UbtParamKeys {
    String channelIdKey = "channelId"; // 渠道
    /**
     * Lower-case, unlike the camel-case keys around it; getBasicParams writes the client id under
     * exactly this string.
     */
    String clientIdKey = "clientid";
    String pageIdKey = "pageId";
    String buttonNameKey = "buttonName";
    String appId = "YOUR_APP_ID";

    String appNameKey = "appName";

    String appVersionKey = "appVersion";

    String carrierKey = "carrier";

    String deviceModelKey = "deviceModel";

    String deviceIdKey = "deviceId";

    String ipKey = "ip";

    /**
     * All capitals; this exact string is the map key for the public IP returned by getWanIp.
     */
    String wanIpKey = "WANIP";

    String manufacturerKey = "manufacturer";

    String networkKey = "network";

    String osKey = "os";

    String osVersionKey = "osVersion";

    String platformKey = "platform";

    String ssidKey = "ssid";

    String oaidKey = "oaid";


    String screenHeightKey = "screenHeight";

    String screenWidthKey = "screenWidth";

    String sdkVersionKey = "sdkVersion";

    String userGuidKey = "userGuid";

    String userNewIdKey = "userNewId";

    String fingerPrintHashKey = "fingerPrintHash";

    String adCodeKey = "adCode";

    String cityCodeKey = "cityCode";

    String cityNameKey = "cityName";

    String latitudeKey = "latitude";

    String longitudeKey = "longitude";

}
