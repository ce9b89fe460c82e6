/*
 * Top-level helpers, seen from Java as LocationUtils, that return the city or area code from
 * LocationManager's last stored value. When that value is empty they fall back to the
 * reverse-geocoded value.
 */
@file:JvmName("LocationUtils")

package com.cytavel.vehicle.ui.utils

import android.text.TextUtils

import com.cytavel.mapbundle.LocationManager

/**
 * 封装定位
 */

/**
 * 获取城市的cityCode
 */
fun getCityCode(): String {
    var cityCode: String = LocationManager.getInstance().lastCityCode
    if (TextUtils.isEmpty(cityCode)) {
        cityCode = LocationManager.getInstance().regeocodeCityCode
    }
    return cityCode
}

fun getAdCode(): String {
    var adcode: String = LocationManager.getInstance().lastAdCode
    if (TextUtils.isEmpty(adcode)) {
        adcode = LocationManager.getInstance().regeocodeAdCode
    }
    return adcode
}
