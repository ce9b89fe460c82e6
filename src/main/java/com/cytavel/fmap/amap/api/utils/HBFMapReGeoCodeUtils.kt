/*
 * Maps search results into the protocol's address and POI beans. A reverse-geocode address is
 * copied field by field, and its POI list is converted item by item through the keyword-POI
 * converter. Sub-POIs are copied into HLSubPoiItem.
 */
package com.cytavel.fmap.amap.api.utils

import com.amap.api.services.poisearch.SubPoiItem
import com.cytavel.fmap.amap.exts.cover
import com.cytavel.fmap.protocol.map.beans.location.HBFMapPoiItem
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeocodeAddress
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.poi.HLSubPoiItem
import com.cytavel.map.model.regeo.HLReGeoAddress

object HBFMapReGeoCodeUtils {
    fun convertAMapKeyWordsData(poiItem: HLPoiItem?): HBFMapPoiItem? {
        return poiItem?.cover()
    }

    fun convertAMapData(subPoi: SubPoiItem?): HLSubPoiItem? {
        return subPoi?.run {
			HLSubPoiItem().apply {
				distance = this@run.distance
				name = this@run.title
				sname = this@run.subName
				address = this@run.snippet
				// A missing latLonPoint leaves both coordinates at 0.0. The title becomes name and
				// snippet becomes address, and subName and subTypeDes are each written into two
				// fields.
				longitude = latLonPoint?.longitude ?: 0.0
				latitude = latLonPoint?.latitude ?: 0.0
				poiID = poiId
				type = this@run.subTypeDes
				subName = this@run.subName
				snippet = this@run.snippet
				subTypeDes = this@run.subTypeDes
			}
        }
    }

    fun convertHLReGeoAddress(address: HLReGeoAddress?): HBFMapReGeocodeAddress? {
        return address?.run {
			HBFMapReGeocodeAddress().apply {
				adCode = this@run.adCode
				district = this@run.district
				cityName = this@run.cityName
				cityCode = this@run.cityCode
				formatAddress = this@run.formatAddress
				// An empty pois list is skipped, so pois keeps the new object's default. Null
				// entries in the list map to null.
				if (!this@run.pois.isEmpty()) {
					pois = this@run.pois.map { convertAMapKeyWordsData(it) }
				}
			}
        }
    }
}
