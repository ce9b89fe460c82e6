/*
 * Reverse-geocodes a point into an address through signed requests to MapRequestExecutor.
 * reGeoCodeWithRetry adds a throttle and status bookkeeping on the query. It skips the network
 * when canCallNow rejects the current time. After an ignored error code it stores the time in
 * lastCallTime, which the next canCallNow call compares against. In both cases applyCacheStatus
 * sets query.status from whether the low cache holds an entry for the point, while reGeoCode is
 * the plain request with no throttle or status changes.
 */
package com.cytavel.map.service

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.map.cache.CacheManager
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.net.api.HLReGeoCodeRequest
import com.cytavel.map.model.net.service.MapRequestExecutor
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import com.cytavel.map.model.regeo.ReGeoArg0
import com.cytavel.map.model.regeo.ReGeoArg1
import com.cytavel.map.util.MapHelper

object ReGeoCodeApi {
    /**
     * Shared by all callers of this object; it starts at 0 and is written only after an ignored
     * error code, so until then canCallNow lets every call through.
     */
    var lastCallTime = 0

    suspend fun reGeoCodeWithRetry(context: Context, query: HLReGeoCodeQuery): HLReGeoCodeResult {
        val result = HLReGeoCodeResult()
        result.reGeoQuery = query
        //请求
        val arg0 = ReGeoArg0(query.point, query.radius)
        val arg0Str = MapHelper.toJson(arg0)
        val time = System.currentTimeMillis().toString()
        val arg1 = ReGeoArg1(
            timestamp = time,
            appKey = query.appKey,
            src = "ANDROID_SDK",
            signature = SignatureHelper.md5Signature(arg0Str, query.secretKey, time)
        )
        // When throttled, the returned result holds only reGeoQuery; no address or errorInfo has
        // been set yet.
        if (!canCallNow(System.currentTimeMillis())) {

            return applyCacheStatus(context, query, result)
        }
        val reGeoCodeRequest = HLReGeoCodeRequest().apply {
            this.arg0 = arg0Str
            this.arg1 = arg1
        }
        val reGeoCodeResult = MapRequestExecutor.reGeoCode(reGeoCodeRequest)
        //response handler
        val reGeoCodeResultSuccess = reGeoCodeResult.takeIf { it.isSuccess }
        // Only the first entry of reGeoCodesList becomes the address; an empty list or a failed
        // call leaves reGeoAddress unset.
        reGeoCodeResultSuccess?.data?.data?.reGeoCodesList?.firstOrNull()
            ?.let { it ->
                result.reGeoAddress = HLReGeoAddress.convertHLWebReGeoAddress(it)
            }
        result.errorInfo = HLLBSErrorInfo(reGeoCodeResult.code, reGeoCodeResult.msg ?: "")
        //retry
        val infoCode = reGeoCodeResult.data?.infoCode?.toInt()
        result.errorInfo?.run {
            // An ignored code in either the response infoCode or the top-level errorCode counts,
            // and the result returned still keeps the address and errorInfo just set.
            if ((infoCode != null && SignatureHelper.isIgnoredErrorCode(infoCode)) || SignatureHelper.isIgnoredErrorCode(
                    this.errorCode
                )
            ) {
                lastCallTime = System.currentTimeMillis().toInt()
                return applyCacheStatus(context, query, result)
            } else {
                // Outside the ignored codes, errorCode 0 marks the query with status 2 and any
                // other code with 3.
                query.status = if (this.errorCode == 0) "2" else "3"
            }
        }
        return result
    }

    /**
     * A single request that leaves lastCallTime and query.status alone; its JSON comes from
     * GsonUtils rather than MapHelper.
     */
    suspend fun reGeoCode(query: HLReGeoCodeQuery): HLReGeoCodeResult {
        val result = HLReGeoCodeResult()
        result.reGeoQuery = query
        //请求
        val arg0 = ReGeoArg0(query.point, query.radius)
        val arg0Str = GsonUtils.toJson(arg0)
        val time = System.currentTimeMillis().toString()
        val arg1 = ReGeoArg1(
            time,
            query.appKey,
            "ANDROID_SDK",
            SignatureHelper.md5Signature(arg0Str, query.secretKey, time)
        )
        val locationRequest = HLReGeoCodeRequest().apply {
            this.arg0 = arg0Str
            this.arg1 = arg1
        }
        val locationResult = MapRequestExecutor.reGeoCode(locationRequest)
        //response handler
        locationResult.takeIf { it.isSuccess }?.data?.data?.reGeoCodesList?.firstOrNull()
            ?.let { it ->
                result.reGeoAddress = HLReGeoAddress.convertHLWebReGeoAddress(it)
            }
        result.errorInfo = HLLBSErrorInfo(locationResult.code, locationResult.msg ?: "")
        return result
    }

    /**
     * Only query.status is changed and preResult is returned as given. A low-cache hit sets 11 and
     * a miss sets -1. A null point leaves status unchanged, and an exception from the lookup is
     * caught so status keeps its earlier value.
     */
    fun applyCacheStatus(context: Context, regeocodeQuery: HLReGeoCodeQuery, preResult: HLReGeoCodeResult):
            HLReGeoCodeResult {
        try {
            regeocodeQuery.point?.let {
                val lowCacheResult = CacheManager
                    .getRegeocodeFromLowCache(context, it?.lat ?: 0.toDouble(), it?.lng ?: 0.toDouble())
                if (lowCacheResult != null) {
                    regeocodeQuery.status = "11"
                } else {
                    regeocodeQuery.status = "-1"
                }
            }
        } catch (e: Exception) {
        }
        return preResult
    }

    /**
     * True when localTime is more than 2 past lastCallTime, so 1005 against 1000 passes and 1002
     * is rejected.
     */
    fun canCallNow(localTime: Long): Boolean {
        if (localTime - lastCallTime > 2) {
            return true
        }
        return false
    }
}
