/*
 * Runs AMap keyword and nearby POI searches, POI id lookups and input-tip queries on the IO
 * dispatcher, and turns the SDK results into HLPoiResult and HLPoiItem objects. Each search builds
 * an SDK query from HLPoiQueryParams and runs the blocking SDK call inside async, catching its
 * exceptions there. It then converts the returned items and records the AMap error code and
 * message. searchPoi and searchPoiWithFallback differ only in which PoiSearchApi method they call
 * when SignatureHelper.isIgnoredErrorCode accepts the AMap error code. The object holds no fields,
 * so calls share no state.
 */
package com.cytavel.map.service

import android.content.Context
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.cytavel.map.model.poi.HLPoiErrorInfo
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.map.model.poi.HLPoiResult
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * POI 搜索服务：封装 AMap SDK 的 POI 搜索与输入提示，
 * 特定错误码时降级到 Web 端搜索
 */
object PoiSearchService {

    /**
     * 执行 POI 搜索，特定错误码时降级到 Web 端
     */
    suspend fun searchPoi(context: Context, params: HLPoiQueryParams): HLPoiResult =
        withContext(Dispatchers.IO) {
            val result = HLPoiResult()
            result.poiQueryParams = params

            // Copies paging, sub-POI, city-limit, sort and extensions settings from params into
            // the SDK query; keyword, category and city code go through the constructor.
            val query = PoiSearch.Query(params.keyWord, params.ctgr, params.cityCode).apply {
                pageSize = params.pageSize
                pageNum = params.pageNum
                requireSubPois(params.requireSubPoi)
                cityLimit = params.cityLimit
                isDistanceSort = params.isDistanceSort
                extensions = params.extensions
                // A location is attached only when both coordinates are positive, so latitude 0 or
                // any negative longitude leaves the query without a centre point.
                if (params.latitude > 0 && params.longitude > 0) {
                    location = LatLonPoint(params.latitude, params.longitude)
                }
            }

            var poiResult: PoiResult? = null
            var amapError = 0
            var amapErrorMsg = ""

            // Failures are caught inside the async block, which then yields null, so await does
            // not rethrow these exceptions and the error is left in amapError and amapErrorMsg.
            async {
                try {
                    val poiSearch = PoiSearch(context, query)
                    // A circular bound is set only when distance is not -1 and a location was
                    // attached above; for example, distance 3000 with latitude 31.2 and longitude
                    // 121.4 limits results to that radius around the point.
                    if (params.distance != -1 && query.location != null) {
                        poiSearch.bound = PoiSearch.SearchBound(query.location, params.distance)
                    }
                    poiSearch.searchPOI()
                } catch (e: AMapException) {
                    amapError = e.errorCode
                    amapErrorMsg = e.errorMessage
                    null
                } catch (e: Exception) {
                    // Non-AMap exceptions are recorded under the fixed code -1000 with the
                    // exception message, or an empty message when it has none.
                    amapError = -1000
                    amapErrorMsg = e.message ?: ""
                    null
                }
            }.await().let {
                poiResult = it
            }

            // Because a failed conversion falls back to an empty HLPoiItem, the list keeps one
            // entry per AMap POI; poiItems is set only when the SDK returned a POI list.
            poiResult?.pois?.let { pois ->
                result.poiItems = pois.mapNotNull {
                    HLPoiItem.convertAMapKeyWordsData(it) ?: HLPoiItem()
                }.toMutableList()
            }
            // The error info is set even on success, and then holds code 0 and an empty message.
            result.errorInfo = HLPoiErrorInfo(amapError, amapErrorMsg)

            // 特定错误码时降级到 Web 端
            if (SignatureHelper.isIgnoredErrorCode(amapError)) {
                // Sets apiABType on the caller's own params object before the web call, so the
                // caller sees "V4" afterwards.
                params.apiABType = "V4"
                val webResult = PoiSearchApi.smartPoiSearch(params)
                // The web result replaces both the AMap items and the AMap error info, even when
                // the web call returns no items.
                result.poiItems = webResult.pois
                result.errorInfo = webResult.errorInfo
            }

            return@withContext result
        }

    /**
     * POI ID 搜索
     */
    suspend fun searchPoiById(context: Context, id: String): HLPoiItem? =
        withContext(Dispatchers.IO) {
            // The SDK object is built with a null query because searchPOIId takes the id directly.
            val poiSearch = PoiSearch(context, null)
            var poi: PoiItem? = null
            async {
                try {
                    // All exceptions are dropped here, so a failed lookup leaves poi null and the
                    // caller cannot tell an error from an unknown id.
                    poi = poiSearch.searchPOIId(id)
                } catch (e: AMapException) {
                    // 忽略
                } catch (e: Exception) {
                    // 忽略
                }
                poi
            }.await().let {
                // The converter receives whatever poi holds, including null after a failure, and
                // its return value is passed back unchanged.
                return@withContext HLPoiItem.convertAMapKeyWordsData(it)
            }
        }

    /**
     * POI 搜索，特定错误码时经另一 Web 接口降级
     */
    suspend fun searchPoiWithFallback(context: Context, params: HLPoiQueryParams): HLPoiResult =
        withContext(Dispatchers.IO) {
            val result = HLPoiResult()
            result.poiQueryParams = params

            val query = PoiSearch.Query(params.keyWord, params.ctgr, params.cityCode).apply {
                pageSize = params.pageSize
                pageNum = params.pageNum
                requireSubPois(params.requireSubPoi)
                cityLimit = params.cityLimit
                isDistanceSort = params.isDistanceSort
                extensions = params.extensions
                if (params.latitude > 0 && params.longitude > 0) {
                    location = LatLonPoint(params.latitude, params.longitude)
                }
            }

            var poiResult: PoiResult? = null
            var amapError = 0
            var amapErrorMsg = ""
            async {
                try {
                    val poiSearch = PoiSearch(context, query)
                    if (params.distance != -1 && query.location != null) {
                        poiSearch.bound = PoiSearch.SearchBound(query.location, params.distance)
                    }
                    poiSearch.searchPOI()
                } catch (e: AMapException) {
                    amapError = e.errorCode
                    amapErrorMsg = e.errorMessage
                    null
                } catch (e: Exception) {
                    amapError = -1000
                    amapErrorMsg = e.message ?: ""
                    null
                }
            }.await().let {
                poiResult = it
            }

            poiResult?.pois?.let { pois ->
                result.poiItems = pois.mapNotNull {
                    HLPoiItem.convertAMapKeyWordsData(it) ?: HLPoiItem()
                }.toMutableList()
            }
            result.errorInfo = HLPoiErrorInfo(amapError, amapErrorMsg)

            // 特定错误码时降级到 Web 端
            if (SignatureHelper.isIgnoredErrorCode(amapError)) {
                params.apiABType = "V4"
                // Same flow as searchPoi except for the web fallback, which calls
                // PoiSearchApi.poiSearch instead of smartPoiSearch.
                val webResult = PoiSearchApi.poiSearch(params)
                result.poiItems = webResult.pois
                result.errorInfo = webResult.errorInfo
            }

            return@withContext result
        }

    /**
     * 搜索提示
     */
    suspend fun searchInputTips(context: Context, params: HLPoiQueryParams): HLPoiResult =
        withContext(Dispatchers.IO) {
            val result = HLPoiResult()
            result.poiQueryParams = params

            // The tip query takes only keyword, city code, city limit and the optional
            // positive-coordinate location; paging and distance in params play no part.
            val query = InputtipsQuery(params.keyWord, params.cityCode).apply {
                cityLimit = params.cityLimit
                if (params.latitude > 0 && params.longitude > 0) {
                    location = LatLonPoint(params.latitude, params.longitude)
                }
            }

            var list: List<Tip>? = null
            var amapError = 0
            // Any exception makes the block yield null, so list stays null.
            async {
                try {
                    Inputtips(context, query).requestInputtips()
                } catch (e: AMapException) {
                    amapError = e.errorCode
                    null
                } catch (e: Exception) {
                    null
                }
            }.await().let {
                list = it
            }

            // When list is null, poiItems keeps whatever value HLPoiResult starts with, and
            // errorInfo is never set by this method.
            list?.let { tips ->
                result.poiItems = tips.mapNotNull {
                    HLPoiItem.convertAMapInputTipsData(it) ?: HLPoiItem()
                }.toMutableList()
            }

            result
        }
}
