/*
 * Sorts PoiItem search results by ascending distance, so an item 50 away comes before one 120
 * away.
 */
package com.cytavel.recommend.recommend

import com.amap.api.services.core.PoiItem

class PoiItemDistanceComparator : Comparator<PoiItem> {
    /**
     * 将POI按照距离从小到大排序
     */
    override fun compare(o1: PoiItem, o2: PoiItem): Int {
        // 解释：按距离升序排列。
        return compareValues(o1.distance, o2.distance)
    }
}
