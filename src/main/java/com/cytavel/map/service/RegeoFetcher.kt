/*
 * Reverse-geocodes a point with AMap's blocking GeocodeSearch on the IO dispatcher and fills an
 * HLReGeoCodeResult. It also writes a status back into the caller's query. A code accepted by
 * SignatureHelper.isIgnoredErrorCode sends the query to ReGeoCodeApi.reGeoCodeWithRetry instead.
 */
package com.cytavel.map.service

import android.content.Context
import com.amap.api.services.core.AMapException
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.base.toLatLonPoint
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RegeoFetcher {

    /**
     * Runs on the Dispatchers.IO dispatcher because the reverse-geocode lookup blocks.
     */
    suspend fun regeocode(context: Context, query: HLReGeoCodeQuery): HLReGeoCodeResult = withContext(Dispatchers.IO) {
        val result = HLReGeoCodeResult()
        result.reGeoQuery = query

        val reGeoQuery = RegeocodeQuery(
            query.point?.toLatLonPoint(), query.radius, query.layLonType
        )
        // Requests the full response; the AOI list copied into result.aoiItems comes from that
        // data.
        reGeoQuery.extensions = "all"

        var regeoAddress: RegeocodeAddress? = null
        var respCode = 0
        var errorMsg = ""
        try {
            regeoAddress = GeocodeSearch(context).getFromLocation(reGeoQuery)
        } catch (e: AMapException) {
            respCode = e.errorCode
            e.message?.also {
                errorMsg = it
            }
        } catch (e: Exception) {
            // Non-AMap failures get code -1000 and an empty message.
            respCode = -1000
        }
        regeoAddress?.also {
            result.reGeoAddress = HLReGeoAddress.convertAMapReGeoAddress(it)
            result.aoiItems = it.aois
        }
        // Set on every path; after a lookup that does not throw, the code is 0 even if the address
        // came back null.
        result.errorInfo = HLLBSErrorInfo(respCode, errorMsg)

        if (SignatureHelper.isIgnoredErrorCode(respCode)) {
            query.reGeoQueryType = "regeo_query_type_hello"
            return@withContext ReGeoCodeApi.reGeoCodeWithRetry(context, query)
        }

        result.errorInfo?.also {
            // The status is "1" only when the code is 0; every other code, 11 included, gives "3".
            query.status = if (it.errorCode == 0 && it.errorCode != 11) "1" else "3"
        }
        result
    }
}
