/*
 * Converts an integer location-display mode into the map library's MyLocationStyle.MyLocationType
 * enum. The constants 0 through 7 each pair with the enum entry of the same name.
 * setMyLocationType is a plain lookup over them and keeps no state between calls.
 */
package com.cytavel.fmap.amap.hlmap

import com.cytavel.map.maps.model.MyLocationStyle

object HLMapLocationStyle {

    /**
     * 只定位一次。
     */
    val LOCATION_TYPE_SHOW = 0
    /**
     * 定位、且将视角移动到地图中心点。
     */
    val LOCATION_TYPE_LOCATE = 1
    /**
     * 定位、且将视角移动到地图中心点，定位点跟随设备移动。
     */
    val LOCATION_TYPE_FOLLOW = 2
    /**
     * 定位、且將地图中心更改为设备中心
     */
    val LOCATION_TYPE_MAP_ROTATE = 3
    /**
     * 定位、但不会移动到地图中心点，并且会跟随设备移动。
     */
    val LOCATION_TYPE_LOCATION_ROTATE = 4
    /**
     * 定位、但不会移动到地图中心点，地图依照设备方向旋转，并且会跟随设备移动。
     */
    val LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5
    val LOCATION_TYPE_FOLLOW_NO_CENTER = 6
    val LOCATION_TYPE_MAP_ROTATE_NO_CENTER = 7

    /**
     * Despite its name, this only returns a value and sets nothing. A null or any integer outside
     * 0..7, for example -1 or 9, falls through to the else branch and gives the same result as
     * passing 5.
     */
    fun setMyLocationType(myLocationType: Int?): MyLocationStyle.MyLocationType {
        return when (myLocationType) {
            LOCATION_TYPE_SHOW -> {
                MyLocationStyle.MyLocationType.LOCATION_TYPE_SHOW
            }
            LOCATION_TYPE_LOCATE -> {
                MyLocationStyle.MyLocationType.LOCATION_TYPE_LOCATE
            }
            LOCATION_TYPE_FOLLOW -> {
                MyLocationStyle.MyLocationType.LOCATION_TYPE_FOLLOW
            }
            LOCATION_TYPE_MAP_ROTATE -> {
                MyLocationStyle.MyLocationType.LOCATION_TYPE_MAP_ROTATE
            }
            LOCATION_TYPE_LOCATION_ROTATE ->{
                MyLocationStyle.MyLocationType.LOCATION_TYPE_LOCATION_ROTATE
            }
            LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER -> {
                MyLocationStyle.MyLocationType.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER
            }
            LOCATION_TYPE_FOLLOW_NO_CENTER -> {
                MyLocationStyle.MyLocationType.LOCATION_TYPE_FOLLOW_NO_CENTER
            }
            LOCATION_TYPE_MAP_ROTATE_NO_CENTER -> {
                MyLocationStyle.MyLocationType.LOCATION_TYPE_MAP_ROTATE_NO_CENTER
            }
            else -> {
                // Because of this fallback the result is never null, so callers can pass an unset
                // mode straight in.
                MyLocationStyle.MyLocationType.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER
            }
        }
    }
}
