/*
 * Extension functions that build new HBFMap protocol POI beans from the HL map POI models, copying
 * each field by assignment. The POI conversion runs every sub-POI through the sub-POI conversion,
 * so a POI and its sub-POIs come back as new protocol objects.
 */
package com.cytavel.fmap.amap.hlmap.utils

import com.cytavel.fmap.protocol.map.beans.location.HBFMapPoiItem
import com.cytavel.fmap.protocol.map.beans.location.HBFMapSubPoiItem
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.poi.HLSubPoiItem

fun HLSubPoiItem.cover(): HBFMapSubPoiItem {
    return HBFMapSubPoiItem().also {
        it.distance = this.distance
        it.name = this.name
        it.sname = this.sname
        it.address = this.address
        it.longitude = this.longitude
        it.latitude = this.latitude
        it.poiID = this.poiID
        it.type = this.type
        it.subName = this.subName
        it.snippet = this.snippet
        it.subTypeDes = this.subTypeDes
    }
}

fun HLPoiItem.cover(): HBFMapPoiItem {
    return HBFMapPoiItem().also {
        it.adCode = this.adCode
        it.adName = this.adName
        it.businessArea = this.businessArea
        it.cityCode = this.cityCode
        it.cityName = this.cityName
        it.distance = this.distance
        it.longitude = this.longitude
        it.latitude = this.latitude
        it.poiID = this.poiID
        // Builds a new list the same length and order as subPois; a null entry stays null through
        // the safe call instead of being dropped.
        it.subPois = ArrayList<HBFMapSubPoiItem?>().let { list ->
            for (i: Int in this.subPois.indices) {
                list.add(this.subPois[i]?.cover())
            }
            return@let list
        }
        it.typeCode = this.typeCode
        it.type = this.type
        it.name = this.name
        it.address = this.address
    }
}
