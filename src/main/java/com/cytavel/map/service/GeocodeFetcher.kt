/*
 * Turns a GeoQuery into a GeoSearchResult by calling AMap's blocking GeocodeSearch on the IO
 * dispatcher. The outcome is recorded as a numeric code plus a message. For codes that
 * SignatureHelper.isIgnoredErrorCode accepts, the query is marked and handed to GeoCodeService
 * instead.
 */
package com.cytavel.map.service

import android.content.Context
import com.amap.api.services.core.AMapException
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeSearch
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.geocode.GeoAddress
import com.cytavel.map.model.geocode.GeoQuery
import com.cytavel.map.model.geocode.GeoSearchResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GeocodeFetcher {

    /**
     * Runs on the Dispatchers.IO dispatcher because the geocode lookup blocks.
     */
    suspend fun geocode(context: Context, query: GeoQuery): GeoSearchResult = withContext(Dispatchers.IO) {
        val result = GeoSearchResult()
        result.query = query
        val geoQuery = GeocodeQuery(query.filter, query.sortBy)

        // Stays 0 when the lookup returns null without throwing; in that case result.error is
        // never set.
        var respCode = 0
        try {
            val addresses = GeocodeSearch(context).getFromLocationName(geoQuery)
            if (addresses != null) {
                result.address = GeoAddress.fromGeocodeAddresses(addresses)
                respCode = 10000
                result.error = HLLBSErrorInfo(respCode, "OK")
            }
        } catch (e: AMapException) {
            // AMap's own error code and message are kept; any other exception is recorded under
            // the fixed code 10014.
            respCode = e.errorCode
            result.error = HLLBSErrorInfo(respCode, e.message.orEmpty())
        } catch (e: Exception) {
            respCode = 10014
            result.error = HLLBSErrorInfo(respCode, e.message.orEmpty())
        }

        if (SignatureHelper.isIgnoredErrorCode(respCode)) {
            // queryType is changed on the caller's query object before the handoff, so the caller
            // sees the new type too.
            query.queryType = "geo_query_type_hello"
            return@withContext GeoCodeService.fetchGeoCode(query)
        }

        result
    }
}
