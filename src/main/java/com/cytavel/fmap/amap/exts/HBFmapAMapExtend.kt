/*
 * Converts poi results from the HL map model into the HBFMap protocol beans by copying each field
 * one to one, and turns a moped map point into an AMap LatLng. The HLPoiItem conversion reuses the
 * sub-poi conversion for every entry in its sub list.
 */
package com.cytavel.fmap.amap.exts

import com.amap.api.maps.model.LatLng
import com.cytavel.fmap.protocol.map.beans.location.HBFMapPoiItem
import com.cytavel.fmap.protocol.map.beans.location.HBFMapSubPoiItem
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.poi.HLSubPoiItem

fun HLSubPoiItem.cover(): HBFMapSubPoiItem {
    return HBFMapSubPoiItem().apply {
        distance = this@cover.distance
        name = this@cover.name
        sname = this@cover.sname
        address = this@cover.address
        longitude = this@cover.longitude
        latitude = this@cover.latitude
        poiID = this@cover.poiID
        type = this@cover.type
        subName = this@cover.subName
        snippet = this@cover.snippet
        subTypeDes = this@cover.subTypeDes
    }
}

fun HLPoiItem.cover(): HBFMapPoiItem {
    return HBFMapPoiItem().apply {
        adCode = this@cover.adCode
        adName = this@cover.adName
        businessArea = this@cover.businessArea
        cityCode = this@cover.cityCode
        cityName = this@cover.cityName
        distance = this@cover.distance
        longitude = this@cover.longitude
        latitude = this@cover.latitude
        poiID = this@cover.poiID
        // The new list has the same size as the source, and a null sub item stays null at its
        // index instead of being dropped, so the positions match the source list.
        subPois = MutableList(this@cover.subPois.size) { index ->
        this@cover.subPois[index]?.cover()
    }
        typeCode = this@cover.typeCode
        type = this@cover.type
        name = this@cover.name
        address = this@cover.address
    }
}

/**
 * LatLng takes latitude first, so the bean's fields are passed in reverse of the usual x/y order.
 */
fun MopedMapPointBean.getLatLng(): LatLng {
    return LatLng(this.latitude, this.longitude)
}
