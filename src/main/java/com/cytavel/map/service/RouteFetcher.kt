package com.cytavel.map.service

import com.blankj.utilcode.util.GsonUtils
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.drive.DriveRouteArgs
import com.cytavel.map.model.drive.DriveRouteParams
import com.cytavel.map.model.drive.DriveRouteResult2
import com.cytavel.map.model.drive.SignParams
import com.cytavel.map.model.net.api.HLDrivePointRequest
import com.cytavel.map.model.net.service.MapRequestExecutor

object RouteFetcher {

    /**
     * The request is always sent, and the result carries both the original params and the error
     * info.
     */
    suspend fun fetchRoute(params: DriveRouteParams): DriveRouteResult2 {
        val routeResult = DriveRouteResult2()
        routeResult.route = params
        val requestApi = HLDrivePointRequest()
        val args = DriveRouteArgs(
            params.viaPoints,
            params.origin,
            params.destination,
            params.viaPoint,
            params.originId,
            params.originType,
            params.destinationId,
            params.destPointType,
            params.abType,
            params.originPoiEntry,
            params.originPoiExit,
            params.destParentId,
            params.destNavPoiId,
            params.originParentId,
            params.originNavPoiId,
            params.destinationType,
            params.pointType
        )
        // The signature is computed over this exact JSON, so args must not change after
        // serialization.
        val jsonStr = GsonUtils.toJson(args)

        // The same timestamp goes into both SignParams and the md5 signature, and the two must
        // agree.
        val time = System.currentTimeMillis().toString()
        val sign = SignParams(
            time,
            params.tag,
            "ANDROID_SDK",
            SignatureHelper.md5Signature(jsonStr, params.label, time)
        )

        requestApi.arg0 = jsonStr
        requestApi.arg1 = sign
        requestApi.method = "optRouteStartEnd"

        // The error is set from code and msg even on success. Points are filled only when
        // isSuccess is true and data is present.
        MapRequestExecutor.drivePoint(requestApi).run {
            if (isSuccess) {
                data?.data?.run {
                    // The origin-side route goes into points, and the destination-side route goes
                    // into viaPoints.
                    routeResult.points = routeOrigin
                    routeResult.viaPoints = routeDest
                }
            }
            routeResult.error = HLLBSErrorInfo(code, msg.orEmpty())
        }
        return routeResult
    }
}
