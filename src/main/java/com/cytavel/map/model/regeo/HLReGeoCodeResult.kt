/*
 * Bundles a reverse-geocode query with its address, error info and AOI items, plus a creation
 * timestamp and a use count that starts at 1.
 */
package com.cytavel.map.model.regeo

import com.amap.api.services.geocoder.AoiItem
import com.cytavel.map.model.base.HLLBSErrorInfo
import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

/**
 * Unknown JSON properties are skipped when deserializing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class HLReGeoCodeResult : Serializable {
    var reGeoQuery: HLReGeoCodeQuery? = null
    var reGeoAddress: HLReGeoAddress? = null
    var errorInfo: HLLBSErrorInfo? = null
    var aoiItems: List<AoiItem>? = null
    var timestamp: Long? = System.currentTimeMillis()
    var useCount: Int? = 1
}
