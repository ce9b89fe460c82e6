/*
 * Location helpers: a GeoHash key for a coordinate, attaching a reverse-geocode result to an
 * LBSLocation, and filling a result's adCode from the first non-empty address part. getAddressPart
 * maps each level to one getter and turns null or failures into an empty string.
 */
package com.cytavel.map.util;

import android.text.TextUtils;
import android.util.Log;

import com.cytavel.map.cache.LBSLocation;
import com.cytavel.map.constant.GeoHash;
import com.cytavel.map.model.regeo.HLReGeoCodeResult;

public class LBSUtil {

    public static boolean isEnabled() {
        return false;
    }

    /**
     * 从指定层级向下查找并填充 adCode
     */
    public static void fillAdCode(HLReGeoCodeResult geoCodeResult, int filledIndexNum) {
        // Levels above 6 return at once; levels below 2 skip the loop and leave addressStr null.
        if (geoCodeResult == null || filledIndexNum > 6) {
            return;
        }

        String addressStr = null;
        try {
            // Walks down to level 2 and keeps the first non-empty part. For example, at level 5
            // with an empty street number it tries adCode at 4, the empty level 3, then cityCode
            // at 2.
            for (int i = filledIndexNum; i >= 2; i--) {
                addressStr = getAddressPart(geoCodeResult, i);
                if (!TextUtils.isEmpty(addressStr)) {
                    geoCodeResult.getReGeoAddress().setAdCode(addressStr);
                    break;
                }
            }

            // When nothing is found, adCode is overwritten with the empty last part, or with null
            // if the loop never ran.
            if (TextUtils.isEmpty(addressStr)) {
                geoCodeResult.getReGeoAddress().setAdCode(addressStr);
            }
        } catch (Exception e) {
        }
    }

    private static String getAddressPart(HLReGeoCodeResult geoCodeResult, int part) {
        String rs = "";
        if (geoCodeResult == null) {
            return "";
        }

        try {
            switch (part) {
                case 2:
                    rs = geoCodeResult.getReGeoAddress().getCityCode();
                    break;
                case 3:
                    rs = "";
                    break;
                case 4:
                    rs = geoCodeResult.getReGeoAddress().getAdCode();
                    break;
                // Levels 5 and 6 are the only other values fillAdCode passes, and both read the
                // street number.
                default:
                    rs = geoCodeResult.getReGeoAddress().getStreetNumber();
                    break;
            }

            if (rs == null) {
                rs = "";
            }
        } catch (Exception e) {
            rs = "";
        }

        return rs;
    }


    /**
     * 获取经纬度对应的key
     */
    public static String getKeyFromLatLon(double latitude, double longitude, int precision) {
        String keyString = "";
        // An empty string is returned when encoding throws, after the message is logged.
        try {
            keyString = GeoHash.encode(latitude, longitude, precision);
        } catch (Throwable t) {
            Log.e("LBSUtilConfig", "getKeyFromLatLonPoint, error, t.message=" + t.getMessage());
        }
        return keyString;
    }

    /**
     * 设置逆地理编码结果 供需要时用
     */
    public static void setGeocodeResult(LBSLocation location, HLReGeoCodeResult result) {
        // Both arguments must be non-null; otherwise the location is left unchanged.
        if (location != null && result != null) {
            location.setReGeocoded(true);
            location.setReGeoCodeResult(result);
        }
    }
}
