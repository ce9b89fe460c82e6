/*
 * A serializable record of one location fix, with coordinates as Double, speed as Float, and
 * accuracy, bearing and heading as strings defaulting to "-1".
 */
package com.cytavel.mapbundle

import java.io.Serializable

/**
 * Every property has a default, so it can be built with no arguments and filled in field by field.
 */
data class LocationFeature(
        /**水平精度*/
        var hAcc: String = "-1",
        var vAcc: String = "-1",
        /**纬度  */
        var lat: Double = 0.toDouble(),
        /**经度  */
        var lon: Double = 0.toDouble(),
        /**位置的字符串描述  */
        var description: String = "",
        /** 方位  */
        var bearing: String = "-1",
        /** 海拔  */
        var altitude: String = "",
        /** 精度  */
        var acc: String = "-1",
        /**当前速度   */
        var speed: Float = 0.toFloat(),
        /** 定位使用的源坐标  */
        var coordType: String = "",
        var conScenario: Int = 0,
        var gpsAcc: Int = 0,
        /** GPS Satellites  */
        var satellites: Int = 0,
        var locDetail: String = "",
        var t: String = "",
        var heading: String = ""
) : Serializable
