/*
 * Fetches recommended stops for an AOI through a signed request and wraps them in an AoiResult
 * that also echoes the search parameters.
 */
package com.cytavel.map.service

import com.cytavel.map.model.aoi.AoiResult
import com.cytavel.map.model.aoi.AoiSearchParam
import com.cytavel.map.model.aoi.RecommendArgs
import com.cytavel.map.model.aoi.RecommendArg1
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.net.api.HLRecommendRequest
import com.cytavel.map.model.net.service.MapRequestExecutor
import com.cytavel.map.util.MapHelper

object RecommendApi {
    //推荐上下车点
    suspend fun recommend(param: AoiSearchParam): AoiResult {
        val result = AoiResult()
        result.searchParam = param
        //body
        val arg0 = RecommendArgs(param.aoi, param.radius)
        val arg0Str = MapHelper.toJson(arg0)
        val time = System.currentTimeMillis().toString()
        // arg1 carries the timestamp, param.query and the source tag, and the signature is built
        // from the arg0 JSON, param.source and the same timestamp.
        val arg1 =
            RecommendArg1(
                time,
                param.query,
                "ANDROID_SDK",
                SignatureHelper.md5Signature(arg0Str, param.source, time)
            )
        //request
        val aoiSearchRequest = HLRecommendRequest().apply {
            this.arg0 = arg0Str
            this.arg1 = arg1
        }
        val aoiSearchResult = MapRequestExecutor.recommend(aoiSearchRequest)
        //response handler
        val aoiSearchResultSuccess = aoiSearchResult.takeIf { it.isSuccess }
        aoiSearchResultSuccess?.data?.data?.let {
            // Items are set only on success with a non-null data payload; error is always filled
            // from the reply code, with a null message turned into an empty string.
            result.items = it.recommendStopsResultList
        }
        result.error = HLLBSErrorInfo(aoiSearchResult.code, aoiSearchResult.msg ?: "")
        return result

    }
}
