/*
 * Sorts nullable HLPoiItem entries by ascending distance. Any null entry throws through !! during
 * comparison.
 */
package com.cytavel.recommend.recommend

import com.cytavel.map.model.poi.HLPoiItem

/**
 * 将POI按照距离从小到大排序
 */
class PoiDistanceComparator : Comparator<HLPoiItem?> {
    override fun compare(o1: HLPoiItem?, o2: HLPoiItem?): Int {
        return compareValues(o1!!.distance, o2!!.distance)
    }
}
