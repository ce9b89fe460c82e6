/*
 * Gives the distance between two coordinates and a time-based debounce for user-move refreshes.
 * The time of the last accepted refresh is kept in preferences rather than in memory, so the
 * window carries over between process runs.
 */
package com.cytavel.recommend.spotstatus

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.cytavel.publicbundle.preference.PreferenceHelper
import com.cytavel.recommend.model.LatLngCoordinate
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * 统一处理定位移动阈值和时间阈值的工具类。
 */
object LocationMoveThrottle {
    private const val USER_MOVE_KEY = "map_recommend_map_location_user_move"

    /**
     * 计算两点之间的距离（米）
     */
    fun distanceMeters(latLng0: LatLngCoordinate, latLng1: LatLngCoordinate): Float {
        return AMapUtils.calculateLineDistance(
            LatLng(latLng0.lat, latLng0.lng),
            LatLng(latLng1.lat, latLng1.lng)
        )
    }

    /**
     * 判断是否应刷新用户位置防抖（基于本地存储时间）
     * @param thresholdMinutes 防抖时长（分钟）
     * @return true：应刷新，false：忽略
     */
    fun shouldRefreshUserMove(thresholdMinutes: Int): Boolean {
        val lastTime = PreferenceHelper.getInstance(getApp().applicationContext).getLong(USER_MOVE_KEY)
        val now = System.currentTimeMillis()
        // Whole minutes, strictly greater: with threshold 5, a gap of 5m59s truncates to 5 and
        // returns false, while 6 minutes returns true and restamps the stored time.
        return if (minutesBetween(lastTime, now) > thresholdMinutes) {
            PreferenceHelper.getInstance(getApp().applicationContext).putLong(USER_MOVE_KEY, System.currentTimeMillis())
            true
        } else {
            false
        }
    }

    /**
     * 计算两个时间戳之间的分钟差
     */
    private fun minutesBetween(start: Long, end: Long): Long {
        // abs makes argument order irrelevant, so a stored time later than now, for example after
        // a clock change, still yields a non-negative gap.
        val diff = abs(start - end)
        return TimeUnit.MILLISECONDS.toMinutes(diff)
    }
}
