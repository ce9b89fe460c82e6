/*
 * Runs a keyword POI search limited by a geofence through a signed request and turns the reply
 * into an HLPoiWebResult. The query parameters are serialized to JSON, that JSON is signed with
 * the secret key and a millisecond timestamp, and both go out as the two arguments of a poiSearch
 * call. The result always carries error info taken from the response, and a POI list only when the
 * call succeeded with data.
 */
package com.cytavel.map.service

import com.blankj.utilcode.util.GsonUtils
import com.cytavel.map.model.net.api.HLPoiSearchRequest
import com.cytavel.map.model.net.service.MapRequestExecutor
import com.cytavel.map.model.poi.HLPoiErrorInfo
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.map.model.poi.HLPoiWebResult
import com.cytavel.map.model.poi.PoiArg1
import com.cytavel.map.model.poi.PoiData
import com.cytavel.map.model.poi.SmartPoiArg0

object GeofencePoiSearchService {
     suspend fun searchPoi(params:HLPoiQueryParams):HLPoiWebResult{
        return HLPoiWebResult().apply {
            val args = SmartPoiArg0().apply {
                useType = params.useType
                geofenceId = params.geofenceId
                // Only the single keyword from params is sent, wrapped in a one-element list.
                keywords = arrayListOf(params.keyWord)
                types = params.types
                page = params.pageNum
                offset = params.pageSize
                extensions = params.extensions
            }.run { GsonUtils.toJson(this) }

            // The same timestamp string is both sent and signed, so both uses must come from this
            // one value.
            val timestamp = System.currentTimeMillis().toString()
            val popSignature = PoiArg1().apply {
                this.timestamp = timestamp
                appKey = params.appKey
                src = "ANDROID_SDK"
                // The signature covers the JSON string exactly as it is sent in arg0, so args must
                // not change after signing.
                signature = SignatureHelper.md5Signature(args, params.secretKey, timestamp)
            }

            val request = HLPoiSearchRequest().apply {
                arg0 = args
                arg1 = popSignature
                method = "poiSearch"
            }

            val response = MapRequestExecutor.searchPoiAlt(request)
            if(response.isSuccess && response.data != null){

                // A null at any level of the reply gives an empty list; an item that converts to
                // null becomes an empty HLPoiItem, so the positions still match the reply.
                pois = response.data?.data?.pois?.run {
                    mutableListOf<HLPoiItem>().apply {
                        for(item in this@run){
                            val destPoi = PoiData.convertServicePoiData(item) ?: HLPoiItem()
                            add(destPoi)
                        }
                    }
                } ?: ArrayList<HLPoiItem>()
            }

            // Set on both success and failure; a null message becomes an empty string.
            errorInfo = HLPoiErrorInfo(response.code, response.msg ?: "")

        }
    }
}
