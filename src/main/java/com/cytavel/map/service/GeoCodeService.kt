/*
 * Turns a GeoQuery into a signed geocode request and sends it through MapRequestExecutor. It
 * returns a GeoSearchResult with the query, the first matched address and any error info.
 */
package com.cytavel.map.service

import com.blankj.utilcode.util.GsonUtils
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.geocode.GeoAddress
import com.cytavel.map.model.geocode.GeoAddressQuery
import com.cytavel.map.model.geocode.GeoQuery
import com.cytavel.map.model.geocode.GeoSearchResult
import com.cytavel.map.model.geocode.GeoArg1
import com.cytavel.map.model.net.api.HLGeoCodeRequest
import com.cytavel.map.model.net.service.MapRequestExecutor

object GeoCodeService {

    suspend fun fetchGeoCode(query:GeoQuery):GeoSearchResult{
        return GeoSearchResult().apply {
            this.query = query

            val args = GeoAddressQuery(query.filter,query.sortBy).run { GsonUtils.toJson(this) }
            val timestamp = System.currentTimeMillis().toString()
            // city is passed as the secret key, so the signature changes with the city as well as
            // with the filter and sortBy JSON and the timestamp. The third GeoArg1 field is sent
            // empty.
            val sign = GeoArg1(timestamp,query.keyword, "", SignatureHelper.md5Signature(args, query.city, timestamp))
            val request = HLGeoCodeRequest().apply {
                arg0 = args
                arg1 = sign
            }

            val response = MapRequestExecutor.geoCode(request)

            if(response.isSuccess && response.data != null && response.data?.data?.geocodes != null){

                // Only the first geocode is used, and an empty list leaves address unset.
                response.data?.data?.geocodes?.firstOrNull()?.run {
                    address = GeoAddress.fromSearchResult(this)
                }
            }

            // error depends only on infoCode being present, not on isSuccess, and pairs that code
            // with the outer response message.
            error = if (response.data?.infoCode != null) {
                HLLBSErrorInfo(response.data?.infoCode?.toInt() ?: 0, response.msg ?: "")
            } else {
                null
            }
        }
    }
}
