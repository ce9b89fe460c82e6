/*
 * Keeps recent location fixes in memory and picks one to use. addLocation prunes expired fixes,
 * appends the new one and tracks the latest and the most accurate fix. pickLocation prefers a fix
 * under the distance filter and otherwise falls back to the latest fix once enough time has passed
 * since the last pick. It stamps lastPickTimeMs whenever it returns a fix.
 */
package com.cytavel.map.location.cache

import com.cytavel.map.location.LocationConfig
import com.cytavel.map.location.report.model.LocationRecord

object LocationCache {
    private var latestLocation: LocationRecord? = null
    private var bestLocation: LocationRecord? = null
    private var locations: MutableList<LocationRecord> = mutableListOf()
    /**
     * Starts at object creation, so the interval fallback in pickLocation waits a full interval
     * before its first use.
     */
    private var lastPickTimeMs: Long = System.currentTimeMillis()

    // 往地点列表中添加项
    fun addLocation(entity: LocationRecord) {
        // 清除过期项
        if (locations.isNotEmpty()) {
            val currentTimeMillis = System.currentTimeMillis()
            val validLocations = locations.filter {
                // Keeps only fixes stamped strictly in the past and younger than the timeout;
                // pruning runs before the append, so the new entry is always kept.
                currentTimeMillis > it.time && currentTimeMillis - it.time < LocationConfig.getTimeoutMillis()
            }
            locations = validLocations.toMutableList()
        }

        locations.add(entity)
        // 保存最新的地点
        latestLocation = entity
        // 更新最优地点
        val best = bestLocation
        if (best == null) {
            bestLocation = latestLocation
        } else {
            // A lower accuracy value means a more accurate fix; on a tie the earlier best is kept.
            if (entity.accuracy < best.accuracy) {
                bestLocation = latestLocation
            }
        }
    }

    // 选择一条满足条件的定位（精度满足筛选条件、时间间隔满足条件）
    fun pickLocation(): LocationRecord? {
        val latestLoc = latestLocation ?: return null
        if (latestLoc.accuracy < LocationConfig.getDistanceFilter()) {
            lastPickTimeMs = System.currentTimeMillis()
            return latestLoc
        }
        if (locations.isEmpty()) {
            return null
        }
        // 按照时间逆序排列
        if (locations.size > 1) {
            locations.sortWith(RecencyComparator())
        }
        // Scans newest first, so the most recent accurate fix wins; for example, with filter 50,
        // latest 80 and an older queued fix at 30, the older fix is returned.
        for (item in locations) {
            if (item.accuracy < LocationConfig.getDistanceFilter()) {
                lastPickTimeMs = System.currentTimeMillis()
                return item
            }
        }
        // 是否满足时间条件，满足则返回最新的定位
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastPickTimeMs > LocationConfig.getIntervalMillis()) {
            lastPickTimeMs = System.currentTimeMillis()
            return latestLoc
        }
        return null
    }

    private class RecencyComparator : Comparator<LocationRecord> {
        override fun compare(o1: LocationRecord, o2: LocationRecord): Int {
            return o2.time.compareTo(o1.time)
        }
    }
}
