/*
 * Orders AOI items by name length, shortest first, so a 2-character name sorts before a
 * 4-character one.
 */
package com.cytavel.recommend.recommend

import com.amap.api.services.geocoder.AoiItem

class AoiNameLengthComparator : Comparator<AoiItem> {
    /**
     * 按 AOI 名称长度从短到长
     */
    override fun compare(o1: AoiItem, o2: AoiItem): Int {
        return compareValues(o1.aoiName.length, o2.aoiName.length)
    }
}
