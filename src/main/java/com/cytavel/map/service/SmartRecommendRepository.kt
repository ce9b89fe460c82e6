/*
 * Fetches smart recommendations for an AOI query. The query fields are serialised to JSON arg0,
 * and arg0 is signed with the query's source and a millisecond timestamp to build arg1. The
 * request goes through MapRequestExecutor.smartRecommend. Response fields are copied into an
 * AoiSearchResult, which also keeps the original query. The error info is always taken from the
 * response code and message, including on success.
 */
package com.cytavel.map.service

import com.cytavel.map.model.aoi.AoiQueryArg
import com.cytavel.map.model.aoi.AoiSearchResult
import com.cytavel.map.model.aoi.SmartRecommendArg0
import com.cytavel.map.model.aoi.SmartRecommendArg1
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.net.api.HLSmartRecommendRequest
import com.cytavel.map.model.net.service.MapRequestExecutor
import com.cytavel.map.util.MapHelper

object SmartRecommendRepository {

      suspend fun fetchSmartRecommend(arg: AoiQueryArg): AoiSearchResult {
        val result = AoiSearchResult()
        result.query = arg
        // Arguments are positional, so their order must follow SmartRecommendArg0's constructor.
        val smartRecommendArg0 = SmartRecommendArg0(arg.aoi, arg.radius, arg.version, arg.tag, arg.withDetail, arg.extraOne, arg.extraThree, arg.extraTwo, arg.extraFour)
        val arg0 = MapHelper.toJson(smartRecommendArg0)
        val ts = System.currentTimeMillis().toString()
        // The same ts string is both signed and sent in arg1, and the keyword travels unsigned.
        val arg1 = SmartRecommendArg1(ts, arg.keyword, "ANDROID_SDK", SignatureHelper.md5Signature(arg0, arg.source, ts))
        val request = HLSmartRecommendRequest()
        request.arg0 = arg0
        request.arg1 = arg1
        val response = MapRequestExecutor.smartRecommend(request)
        // Fields are filled only for a successful response with non-null data, so on failure the
        // result keeps just the query and the error.
        response.takeIf { it.isSuccess }?.data?.also {
            // Result slots take the response values exactly as assigned here, for example infoCode
            // into pageCount and source into requestId.
            result.pageCount = it.infoCode
            it.data?.also { recommendData ->
                result.items = recommendData.recommendStopsResultList
                result.aoi = recommendData.aoiInfo
                result.aois = recommendData.otherAoiInfos
                result.requestId = recommendData.source
                result.page = recommendData.sorbType
                result.total = recommendData.sorbReplaceType
                result.pageSize = recommendData.sorbDisThreshold
            }
        }
        result.error = HLLBSErrorInfo(response.code, response.msg.orEmpty())
        return result
    }

}
