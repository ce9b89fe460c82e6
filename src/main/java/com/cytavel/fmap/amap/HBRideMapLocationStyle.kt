/*
 * Holds the integer codes for location display modes and normalizes an incoming code to one of
 * them.
 */
package com.cytavel.fmap.amap

object HBRideMapLocationStyle {
    /**
     * 显示定位小蓝点
     */
    val LOCATION_TYPE_SHOW = 0
    /**
     * 定位一次，且将视角移动到地图中心点。
     */
    val LOCATION_TYPE_LOCATE = 1
    /**
     * 连续定位、且将视角移动到地图中心点，定位点跟随设备移动。
     */
    val LOCATION_TYPE_FOLLOW = 2
    /**
     * 连续定位、且将视角移动到地图中心点，地图依照设备方向旋转，定位点会跟随设备移动。
     */
    val LOCATION_TYPE_MAP_ROTATE = 3
    val LOCATION_TYPE_LOCATION_ROTATE = 4
    /**
     * 连续定位、蓝点不会移动到地图中心点。
     */
    val LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5
    val LOCATION_TYPE_FOLLOW_NO_CENTER = 6
    val LOCATION_TYPE_MAP_ROTATE_NO_CENTER = 7


    /**
     * The result is always one of the eight codes declared above, whatever value is passed in.
     */
    fun setMyLocationType(
        myLocationType: Int
    ): Int {
        // Codes 0 through 7 are returned unchanged. Any other value, for example 9 or -1, becomes
        // 5, the continuous mode where the blue dot is not moved to the map center.
        return when (myLocationType) {
            LOCATION_TYPE_SHOW -> LOCATION_TYPE_SHOW
            LOCATION_TYPE_LOCATE -> LOCATION_TYPE_LOCATE
            LOCATION_TYPE_FOLLOW -> LOCATION_TYPE_FOLLOW
            LOCATION_TYPE_MAP_ROTATE -> LOCATION_TYPE_MAP_ROTATE
            LOCATION_TYPE_LOCATION_ROTATE -> LOCATION_TYPE_LOCATION_ROTATE
            LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER -> LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER
            LOCATION_TYPE_FOLLOW_NO_CENTER -> LOCATION_TYPE_FOLLOW_NO_CENTER
            LOCATION_TYPE_MAP_ROTATE_NO_CENTER -> LOCATION_TYPE_MAP_ROTATE_NO_CENTER
            else -> LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER

        }
    }
}
