/*
 * Asks the backend to optimise a driving route's start and end points through
 * MapRequestExecutor.drivePoint. The route parameters are serialised to JSON as arg0, and a
 * PointArg1 is built as arg1. PointArg1 carries a timestamp, the tag, a fixed "ANDROID_SDK" marker
 * and an MD5 signature over the JSON, label and that same timestamp. The response fills a
 * DriveRouteResult.
 */
package com.cytavel.map.service

import com.blankj.utilcode.util.GsonUtils
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.drive.DriveRouteParams
import com.cytavel.map.model.drive.DriveRouteResult
import com.cytavel.map.model.drive.PointArg0
import com.cytavel.map.model.drive.PointArg1
import com.cytavel.map.model.net.api.HLDrivePointRequest
import com.cytavel.map.model.net.service.MapRequestExecutor

object RouteFetcher {

    suspend fun fetchRoute(params: DriveRouteParams): DriveRouteResult {
        val routeResult = DriveRouteResult()
        routeResult.route = params
        val requestApi = HLDrivePointRequest()
        // The origin field is filled from params.viaPoints, not from a separate origin value.
        val args = PointArg0(
            origin = params.viaPoints,
            destination = params.destination,
            originId = params.originId,
            originType = params.originType,
            destinationId = params.destinationId,
            destPointType = params.destPointType,
            abType = params.abType,
            originPoiEntryPoint = params.originPoiEntry,
            originPoiExitPoint = params.originPoiExit,
            destParentId = params.destParentId,
            destNavPoiId = params.destNavPoiId,
            originParentId = params.originParentId,
            originNavPoiId = params.originNavPoiId,
            destinationType = params.destinationType,
            originPointType = params.pointType
        )
        // The exact JSON string sent as arg0 is the one signed below; serialising the arguments
        // again could change the bytes and break the match.
        val jsonStr = GsonUtils.toJson(args)

        // The same timestamp goes into both PointArg1 and the md5 signature, and the two must
        // agree.
        val time = System.currentTimeMillis().toString()
        val sign = PointArg1(
            time,
            params.tag,
            "ANDROID_SDK",
            SignatureHelper.md5Signature(jsonStr, params.label, time)
        )

        requestApi.arg0 = jsonStr
        requestApi.arg1 = sign
        // The backend method name that the request is sent to.
        requestApi.method = "optRouteStartEnd"

        MapRequestExecutor.drivePoint(requestApi).run {
            if (isSuccess) {
                data?.data?.run {
                    // routeOriginOpt becomes the result's points and routeDestOpt its viaPoints.
                    routeResult.points = routeOriginOpt
                    routeResult.viaPoints = routeDestOpt
                }
            }
            // Written on both success and failure, so the caller reads the response's code and
            // message from route.error either way.
            routeResult.error = HLLBSErrorInfo(code, msg.orEmpty())
        }
        return routeResult
    }
}
