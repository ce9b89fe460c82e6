/*
 * Builds signed POI search requests, sends them through MapRequestExecutor and turns the reply
 * into an HLPoiWebResult. Both suspend functions take the same path. The query parameters become a
 * SmartPoiArg0, which is serialized to JSON. That JSON and a millisecond timestamp are signed with
 * the secret key into a PoiArg1, and both travel in a request object tagged with a method name.
 * The two functions differ only in request type, method string and executor call, and each copies
 * the reply code and message into errorInfo.
 */
package com.cytavel.map.service

import com.cytavel.map.model.net.api.HLPoiSearchRequest
import com.cytavel.map.model.net.api.HLPoiSmartSearchRequest
import com.cytavel.map.model.net.service.MapRequestExecutor
import com.cytavel.map.model.poi.HLPoiErrorInfo
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.map.model.poi.HLPoiWebResult
import com.cytavel.map.model.poi.PoiArg1
import com.cytavel.map.model.poi.PoiData
import com.cytavel.map.model.poi.SmartPoiArg0
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.util.MapHelper

object PoiSearchApi {

    /**
     * Sends a smartPoiSearch request; the result carries pois only when the call succeeded, but
     * always carries errorInfo.
     */
    suspend fun smartPoiSearch(params: HLPoiQueryParams): HLPoiWebResult {
        val result = HLPoiWebResult()
        val arg0 = SmartPoiArg0().apply {
            this.city = params.cityCode
            this.locationCity = params.locationCity

            this.keywords = listOf(params.keyWord)
            // Location is sent only when both coordinates are above zero, so 31.2/121.5 is
            // included while 0/0 or any negative latitude or longitude is left out.
            if (params.latitude > 0 && params.longitude > 0) {
                this.location = HLLatLonPoint(params.latitude, params.longitude)
            }
            // The server flag is numeric: requireSubPoi true sends 1, false sends 0.
            this.children = (if (params.requireSubPoi) 1 else 0)
            this.abType = params.apiABType
            this.offset = params.pageSize
        }
        //请求
        val arg0Str = MapHelper.toJson(arg0)
        // The same time string goes into arg1.timestamp and into the signature, so both must use
        // this one value.
        val time = System.currentTimeMillis().toString()
        val arg1 = PoiArg1().apply {
            this.timestamp = time
            this.appKey = params.appKey
            this.src = "ANDROID_SDK"
            // Signed over the exact JSON text in arg0Str, which is also the text sent, so arg0
            // must not change after serializing.
            this.signature = SignatureHelper.md5Signature(
                arg0Str,
                params.secretKey,
                time
            )
        }
        val smartPoiSearchRequest = HLPoiSmartSearchRequest().apply {
            this.arg0 = arg0Str
            this.arg1 = arg1
            this.method = "smartPoiSearch"
        }
        val poiSearchResult = MapRequestExecutor.searchPoiSmart(smartPoiSearchRequest)

        //response handler
        val poiSearchResultSuccess = poiSearchResult.takeIf { it.isSuccess }
        poiSearchResultSuccess?.data?.let { entity ->
            result.pois = (entity.data?.pois?.map {
                // A POI that fails to convert becomes an empty HLPoiItem, keeping the list as long
                // as the server's; a missing data or pois on success yields an empty list.
                PoiData.convertServicePoiData(it) ?: HLPoiItem()
            }?.toMutableList()
                ?: arrayListOf())
        }
        // A null message becomes an empty string.
        result.errorInfo = HLPoiErrorInfo(poiSearchResult.code, poiSearchResult.msg ?: "")
        return result
    }

    /**
     * Same flow as smartPoiSearch, but sent as an HLPoiSearchRequest with method poiSearch through
     * searchPoi.
     */
    suspend fun poiSearch(params: HLPoiQueryParams): HLPoiWebResult {
        val result = HLPoiWebResult()
        val arg0 = SmartPoiArg0().apply {
            this.city = params.cityCode
            this.locationCity = params.locationCity

            this.keywords = listOf(params.keyWord)
            if (params.latitude > 0 && params.longitude > 0) {
                this.location = HLLatLonPoint(params.latitude, params.longitude)
            }
            this.children = (if (params.requireSubPoi) 1 else 0)
            this.abType = params.apiABType
            this.offset = params.pageSize
        }
        //请求
        val arg0Str = MapHelper.toJson(arg0)
        val time = System.currentTimeMillis().toString()
        val arg1 = PoiArg1().apply {
            this.timestamp = time
            this.appKey = params.appKey
            this.src = "ANDROID_SDK"
            this.signature = SignatureHelper.md5Signature(
                arg0Str,
                params.secretKey,
                time
            )
        }
        val smartPoiSearchRequest = HLPoiSearchRequest().apply {
            this.arg0 = arg0Str
            this.arg1 = arg1
            this.method = "poiSearch"
        }
        val poiSearchResult = MapRequestExecutor.searchPoi(smartPoiSearchRequest)
        //response handler
        val poiSearchResultSuccess = poiSearchResult.takeIf { it.isSuccess }
        poiSearchResultSuccess?.data?.let { entity ->
            result.pois = (entity.data?.pois?.map {
                PoiData.convertServicePoiData(it) ?: HLPoiItem()
            }?.toMutableList()
                ?: arrayListOf())
        }
        result.errorInfo = HLPoiErrorInfo(poiSearchResult.code, poiSearchResult.msg ?: "")
        return result
    }
}
