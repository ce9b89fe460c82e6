/*
 * Maps reverse-geocode address and POI models onto protocol beans, where a null input always
 * produces a null result. convertHLReGeoAddress copies the address fields and routes each POI
 * through convertAMapKeyWordsData.
 */
package com.cytavel.fmap.amap.hlmap.api.utils

import com.cytavel.fmap.amap.hlmap.utils.cover
import com.cytavel.fmap.protocol.map.beans.location.HBFMapPoiItem
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeocodeAddress
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.regeo.HLReGeoAddress

object HLFMapReGeoCodeUtils {

    fun convertAMapKeyWordsData(poiItem: HLPoiItem?): HBFMapPoiItem? {
        // cover() runs only for a non-null item, so null in gives null out.
        return poiItem?.let {
            poiItem.cover()
        }
    }

    /**
     * 转化HLReGeoAddress
     */
    fun convertHLReGeoAddress(address: HLReGeoAddress?): HBFMapReGeocodeAddress? {
        return address?.let {
            HBFMapReGeocodeAddress().apply {
                adCode = it.adCode
                district = it.district
                cityName = it.cityName
                cityCode = it.cityCode
                formatAddress = it.formatAddress
                //-------------------------  POIInfos -----------------------
                if (it.pois.isNotEmpty()) {
                    // Each POI is converted in order, so the resulting list has the same size and
                    // order as the source list.
                    pois = it.pois.map { poi ->
                        convertAMapKeyWordsData(poi)
                    }
                }
            }
        }
    }
}
