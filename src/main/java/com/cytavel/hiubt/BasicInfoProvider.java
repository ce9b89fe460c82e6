/*
 * Implementers return every value as a string, screen sizes included; getBasicParams is the only
 * method that returns a map, with string keys and values.
 */
package com.cytavel.hiubt;

import java.util.HashMap;

/**
 * The common device, app and user fields that every event carries (getBasicParams).
 */
public interface BasicInfoProvider {
    String getAppName();

    String getAppVersion();

    String getCarrier();

    String getDeviceModel();

    String getManufacturer();

    String getOsVersion();

    String getScreenWidth();

    String getScreenHeight();

    String getNetwork();

    String getSdkVersion();

    String getIp();

    String getWanIp();

    String getPlatform();

    HashMap<String, String> getBasicParams();

    String getFingerPrintHash();

    String getDeviceId();

    String getOs();
}
