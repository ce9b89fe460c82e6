/*
 * Builds signed route-planning requests for driving, driving by id, walking and riding, sends each
 * through MapRequestExecutor, and turns the response into AMap SDK path models on a result object
 * that also carries the options and an error info. Each method serializes its request body to JSON
 * as arg0. It signs arg0 with a destination value and the current millisecond timestamp, and pairs
 * that signature with an origin value and a fixed platform tag as arg1. The two drive methods
 * share toDrivePaths and do their mapping and event reporting on the main dispatcher, while walk
 * and ride parse in the caller's context. Drive, drive-by-id and ride each report one search event
 * built from the response code and message; walk reports none.
 */
package com.cytavel.map.service

import com.amap.api.services.core.LatLonPoint
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent
import com.cytavel.map.ubt.event.HLMapCustomEvent
import com.cytavel.map.ubt.event.MapEventBase
import com.cytavel.map.ubt.event.MapEvents
import com.cytavel.map.util.toDoubleOr
import com.cytavel.networking.http.core.HiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 路线规划请求：组装请求 JSON 与签名参数 → 发起服务端规划请求 → 将响应映射为高德 SDK 路线模型 → 上报路线搜索事件。
 */
object RouteRepository {

    /**
     * 规划驾车行车路线（服务端签名版）。
     */
    suspend fun requestDriveRoute(mOptions: com.cytavel.map.model.route.DriveRouteOptions): com.cytavel.map.model.route.HLDriveRouteResult {
        // The result is created and given the options before any network call, so callers get the
        // options back even when the request fails.
        val result = com.cytavel.map.model.route.HLDriveRouteResult()
        result.options = mOptions
        // A missing start point is replaced by a default HLLatLonPoint, so the start list always
        // holds exactly one element; the end point is passed through unchanged, even if null.
        val start = mOptions.startPoint ?: com.cytavel.map.model.base.HLLatLonPoint()
        // The enabled flag is sent as 1 or 0.
        var mHLRequest = com.cytavel.map.model.route.RouteArg0(
            arrayListOf(start),
            mOptions.endPoint,
            0,
            if (mOptions.enabled) 1 else 0,
            null
        )
        // wayPoints is assigned only for a non-empty list, so an empty passedPoints leaves
        // whatever value the constructor set.
        if (mOptions.passedPoints.isNotEmpty()) {
            mHLRequest.wayPoints = mOptions.passedPoints
        }
        val arg0 = com.cytavel.map.util.MapHelper.toJson(mHLRequest)
        // The same timestamp string must go into both the signature and arg1; the request carries
        // both, so using two separate clock reads would make them disagree.
        val timestamp = System.currentTimeMillis().toString()
        // The signature covers the exact arg0 string that is placed on the request below, so arg0
        // must not be re-serialized or changed after this point.
        val signature = com.cytavel.map.service.SignatureHelper.md5Signature(arg0, mOptions.destination, timestamp)
        val sign = com.cytavel.map.model.route.RouteArg1(timestamp, mOptions.origin, "ANDROID_SDK", signature)

        val request = com.cytavel.map.model.net.api.HLDriveRouteRequest()
        request.arg0 = arg0
        request.arg1 = sign
        request.method = "driveRouteByServer"
        // This suspends until the server answers; code and msg are read later even when the call
        // did not succeed.
        val response: HiResponse<com.cytavel.map.model.route.DriveRouteEntity> =
            com.cytavel.map.model.net.service.MapRequestExecutor.searchDriveRoute(request)
        // Mapping and event reporting run on the main dispatcher, and the function only returns
        // after this block finishes, so the returned result is already filled.
        withContext(Dispatchers.Main) {
            // Paths are replaced only when isSuccess() holds and data is non-null; otherwise
            // result.paths keeps its default value.
            response.takeIf { it.isSuccess() }?.data?.let { entity ->
                result.paths = this@RouteRepository.toDrivePaths(entity.data?.paths)
            }
            // The error is written on every outcome, success included; a null msg becomes an empty
            // string.
            result.error = com.cytavel.map.model.base.HLLBSErrorInfo(response.code, response.msg ?: "")

            // The label "amap" is used only when queryType equals that exact string; every other
            // value, null included, is labelled "hello".
            val requestParams = com.cytavel.map.model.route.HLUbtRouteSearchParams(
                if (mOptions.queryType == "drive_route_query_type_gd") "amap" else "hello",
                "drive_hl",
                mOptions.startPoint, mOptions.endPoint, mOptions.passedPoints
            )
            val event = MapEvents.routeSearch()
            // The string templates print nulls literally, so a code of 200 with null data gives
            // errorCode "200_null".
            event.setBusinessInfo(
                hashMapOf(
                    "business" to mOptions.origin,
                    "requestParams" to com.cytavel.map.util.MapHelper.toJson(requestParams),
                    "errorCode" to "${response.code}_${response.data?.infoCode}",
                    "errorMsg" to "${response.msg}_${response.data?.info}"
                )
            )
            // Widening to a nullable type makes the null check below always pass for a freshly
            // built event.
            val base: MapEventBase? = event
            if (base != null) {
                val businessInfo = base.businessInfo
                // Only events that pass the isAssignableFrom check against HLMapCustomEvent become
                // a UbtEvent carrying pointId, categoryId and the business info; for any other
                // event nothing is tracked.
                val ubtEvent = if (base.javaClass.isAssignableFrom(HLMapCustomEvent::class.java)) {
                    base as HLMapCustomEvent
                    UbtEvent(base.pointId, base.categoryId).apply { putAllBusinessInfo(businessInfo) }
                } else {
                    null
                }
                ubtEvent?.let { HiUbtManager.getInstance().trackEvent(it) }
            }
        }
        return result
    }

    /**
     * 按 id 规划驾车行车路线。
     */
    suspend fun requestDriveRouteById(mOptions: com.cytavel.map.model.route.DriveRouteOptions): com.cytavel.map.model.route.NamedRouteItem {
        val result = com.cytavel.map.model.route.NamedRouteItem()
        result.options = mOptions
        // The request body is built only from extraParams, with no start, end or passing points.
        val mHLRequest = com.cytavel.map.model.route.RouteById(mOptions.extraParams)
        val arg0 = com.cytavel.map.util.MapHelper.toJson(mHLRequest)
        val timestamp = System.currentTimeMillis().toString()
        val signature = com.cytavel.map.service.SignatureHelper.md5Signature(arg0, mOptions.destination, timestamp)
        // The signature fields follow the same order as RouteArg1 in the drive request: timestamp,
        // origin, platform tag, signature.
        val sign = com.cytavel.map.model.route.RouteSignature(timestamp, mOptions.origin, "ANDROID_SDK", signature)

        val request = com.cytavel.map.model.net.api.HLDriveRouteByIdRequest()
        request.arg0 = arg0
        request.arg1 = sign
        request.method = "driveRouteById"
        val response: HiResponse<com.cytavel.map.model.route.DriveRouteByIdEntity> =
            com.cytavel.map.model.net.service.MapRequestExecutor.searchDriveRouteById(request)
        withContext(Dispatchers.Main) {
            response.takeIf { it.isSuccess() }?.data?.let { entity ->
                result.paths = this@RouteRepository.toDrivePaths(entity.data?.paths)
                // The route name is taken from entity.impl and, like the paths, is set only on a
                // successful response.
                result.name = entity.impl
            }
            result.error = com.cytavel.map.model.base.HLLBSErrorInfo(response.code, response.msg ?: "")

            // Only the provider label and mode are reported, because this request has no points to
            // record.
            val requestParams = com.cytavel.map.model.route.HLUbtRouteSearchParams(
                if (mOptions.queryType == "drive_route_query_type_gd") "amap" else "hello",
                "drive_hl"
            )
            val event = MapEvents.routeSearch()
            event.setBusinessInfo(
                hashMapOf(
                    "business" to mOptions.origin,
                    "requestParams" to com.cytavel.map.util.MapHelper.toJson(requestParams),
                    "errorCode" to "${response.code}_${response.data?.infoCode}",
                    "errorMsg" to "${response.msg}_${response.data?.info}",
                    // 上报路径ID
                    "routeId" to mOptions.extraParams
                )
            )
            val base: MapEventBase? = event
            if (base != null) {
                val businessInfo = base.businessInfo
                val ubtEvent = if (base.javaClass.isAssignableFrom(HLMapCustomEvent::class.java)) {
                    base as HLMapCustomEvent
                    UbtEvent(base.pointId, base.categoryId).apply { putAllBusinessInfo(businessInfo) }
                } else {
                    null
                }
                ubtEvent?.let { HiUbtManager.getInstance().trackEvent(it) }
            }
        }
        return result
    }

    /**
     * 规划步行路线。
     */
    suspend fun requestWalkRoute(mOptions: com.cytavel.map.model.route.WalkRouteOptions): com.cytavel.map.model.route.HLWalkRouteResult {
        val result = com.cytavel.map.model.route.HLWalkRouteResult()
        result.options = mOptions
        val mHLRequest = com.cytavel.map.model.route.WalkRouteEndpoints(mOptions.startPoint, mOptions.endPoint)
        var arg0 = com.cytavel.map.util.MapHelper.toJson(mHLRequest)
        val timestamp = System.currentTimeMillis().toString()
        // Walk and ride sign with destinationName and send originName, not the destination and
        // origin fields used by the drive methods.
        val signature = com.cytavel.map.service.SignatureHelper.md5Signature(arg0, mOptions.destinationName, timestamp)
        val sign = com.cytavel.map.model.route.RouteArg1(timestamp, mOptions.originName, "ANDROID_SDK", signature)

        val request = com.cytavel.map.model.net.api.HLWalkRouteRequest()
        request.arg0 = arg0
        request.arg1 = sign
        request.method = "walkingRouteByServer"
        val response: HiResponse<com.cytavel.map.model.route.WalkRouteEntity> =
            com.cytavel.map.model.net.service.MapRequestExecutor.searchWalkRoute(request)
        // Unlike the drive methods, parsing here stays in the caller's coroutine context, and no
        // search event is reported.
        response.takeIf { it.isSuccess() }?.data?.let { entity ->
            val path = com.amap.api.services.route.WalkPath()
            val step = com.amap.api.services.route.WalkStep()
            val polyline = ArrayList<LatLonPoint>()
            // Duration and distance come from the first server path, while coordinates come from
            // the last; with a single path, both refer to the same one.
            val firstPath = entity.data?.paths?.firstOrNull()
            val lastPath = entity.data?.paths?.lastOrNull()
            lastPath?.steps?.forEach { ite ->
                if (ite.polyline.isNotEmpty()) {
                    // Points are "lng,lat" pairs joined by ";", so "116.1,39.9;116.2,40.0" gives
                    // LatLonPoint(39.9, 116.1) then LatLonPoint(40.0, 116.2).
                    ite.polyline.split(";").forEach loop@{ point ->
                        val pp = point.split(",")
                        // Pieces without exactly two comma parts are skipped; for example, a
                        // trailing ";" yields an empty piece that splits into one part.
                        if (pp.size != 2) return@loop
                        polyline.add(
                            LatLonPoint(
                                pp[1].toDoubleOr(),
                                pp[0].toDoubleOr()
                            )
                        )
                    }
                }
            }
            // Every server step is merged into one WalkStep polyline, and a step is added even
            // when no point was parsed.
            step.setPolyline(polyline)
            path.steps.add(step)
            // A missing first path leaves duration 0 and distance 0f.
            path.duration = firstPath?.duration ?: 0
            path.distance = firstPath?.distance ?: 0f
            // On success the result always holds exactly one path.
            result.paths = arrayListOf(path)
        }
        result.error = com.cytavel.map.model.base.HLLBSErrorInfo(response.code, response.msg ?: "")
        return result
    }

    /**
     * 规划骑行路线。
     */
    suspend fun requestRideRoute(mOptions: com.cytavel.map.model.route.RideRouteOptions): com.cytavel.map.model.route.HLRideRouteResult {
        val result = com.cytavel.map.model.route.HLRideRouteResult()
        result.options = mOptions
        val mHLRequest = com.cytavel.map.model.route.RideRouteArg0(mOptions.startPoint, mOptions.endPoint)
        val arg0 = com.cytavel.map.util.MapHelper.toJson(mHLRequest)
        val timestamp = System.currentTimeMillis().toString()
        val signature = com.cytavel.map.service.SignatureHelper.md5Signature(arg0, mOptions.destinationName, timestamp)
        val sign = com.cytavel.map.model.route.RouteArg1(timestamp, mOptions.originName, "ANDROID_SDK", signature)

        val request = com.cytavel.map.model.net.api.HLRideRouteRequest()
        request.arg0 = arg0
        request.arg1 = sign
        request.method = "bikeRouteByServer"
        val response: HiResponse<com.cytavel.map.model.route.RideRouteEntity> =
            com.cytavel.map.model.net.service.MapRequestExecutor.searchRideRoute(request)
        // Parsing mirrors requestWalkRoute: coordinates are taken from the last path's steps, and
        // duration and distance from the first path.
        response.takeIf { it.isSuccess() }?.data?.let { entity ->
            val path = com.amap.api.services.route.RidePath()
            val step = com.amap.api.services.route.RideStep()
            val polyline = ArrayList<LatLonPoint>()
            val firstPath = entity.data?.paths?.firstOrNull()
            val lastPath = entity.data?.paths?.lastOrNull()
            lastPath?.steps?.forEach { ite ->
                if (ite.polyline.isNotEmpty()) {
                    // Each piece is parsed as "lng,lat" and swapped into LatLonPoint(lat, lng); a
                    // piece that does not have exactly two parts is skipped.
                    ite.polyline.split(";").forEach loop@{ point ->
                        val pp = point.split(",")
                        if (pp.size != 2) return@loop
                        polyline.add(
                            LatLonPoint(
                                pp[1].toDoubleOr(),
                                pp[0].toDoubleOr()
                            )
                        )
                    }
                }
            }
            step.setPolyline(polyline)
            path.steps.add(step)
            path.duration = firstPath?.duration ?: 0
            path.distance = firstPath?.distance ?: 0f
            result.paths = arrayListOf(path)
        }
        result.error = com.cytavel.map.model.base.HLLBSErrorInfo(response.code, response.msg ?: "")

        val requestParams = com.cytavel.map.model.route.HLUbtRouteSearchParams(
            if (mOptions.queryType == "drive_route_query_type_gd") "amap" else "hello",
            "ride_hl"
        )
        // Riding reports through routeSearchStatistics rather than the routeSearch event used by
        // both drive methods.
        val event = MapEvents.routeSearchStatistics()
        event.setBusinessInfo(
            hashMapOf(
                "business" to mOptions.originName,
                "requestParams" to com.cytavel.map.util.MapHelper.toJson(requestParams),
                "errorCode" to "${response.code}_${response.data?.infoCode}",
                "errorMsg" to "${response.msg}_${response.data?.info}"
            )
        )
        val base: MapEventBase? = event
        if (base != null) {
            val businessInfo = base.businessInfo
            val ubtEvent = if (base.javaClass.isAssignableFrom(HLMapCustomEvent::class.java)) {
                base as HLMapCustomEvent
                UbtEvent(base.pointId, base.categoryId).apply { putAllBusinessInfo(businessInfo) }
            } else {
                null
            }
            ubtEvent?.let { HiUbtManager.getInstance().trackEvent(it) }
        }
        return result
    }

    /**
     * 将服务端驾车路线映射为 DrivePath，供驾车规划与按 id 规划复用。
     * 没有分段的路线取列表最后一条路线的坐标点作为唯一分段。
     */
    private fun toDrivePaths(routePaths: ArrayList<com.cytavel.map.model.route.DriveRoutePath>?): List<com.amap.api.services.route.DrivePath> {
        // A null input yields an empty list, never null.
        val paths = ArrayList<com.amap.api.services.route.DrivePath>()
        routePaths?.let {
            it.forEach { ite ->
                val path = com.amap.api.services.route.DrivePath()
                // Each path is added to the list before its fields are filled, so the early return
                // below still keeps the path.
                paths.add(path)
                path.duration = ite.duration
                path.distance = ite.distance
                path.tolls = ite.tolls
                val steps = ArrayList<com.amap.api.services.route.DriveStep>()
                path.steps = steps
                // When a route has no steps, it gets one synthetic step whose points come from the
                // last route in the whole list (it.last()), not from the current route.
                if (ite.steps.isEmpty()) {
                    val step = com.amap.api.services.route.DriveStep()
                    val polyList = ArrayList<LatLonPoint>()
                    // These points are already lat and lng values, so no string parsing or
                    // swapping is needed here.
                    it.last().polylines.forEach { ite ->
                        polyList.add(LatLonPoint(ite.lat, ite.lng))
                    }
                    step.setPolyline(polyList)
                    steps.add(step)
                    // This returns from the outer per-route lambda only, moving on to the next
                    // route.
                    return@forEach
                }
                ite.steps.forEach { current ->
                    val step = com.amap.api.services.route.DriveStep()
                    val polyList = ArrayList<LatLonPoint>()
                    if (current.polyline.isNotEmpty()) {
                        // Step polylines use the same "lng,lat;lng,lat" format, and malformed
                        // pieces are dropped.
                        current.polyline.split(";").forEach loop@{ point ->
                            val pp = point.split(",")
                            if (pp.size != 2) return@loop
                            polyList.add(LatLonPoint(pp[1].toDoubleOr(), pp[0].toDoubleOr()))
                        }
                    }
                    step.setPolyline(polyList)
                    if (current.tmcs.isNotEmpty()) {
                        current.tmcs.forEach { tm ->
                            val tmc = com.amap.api.services.route.TMC()
                            // An empty TMC polyline splits into a single empty piece that is
                            // dropped, which gives an empty point list.
                            val tmcPoints: List<LatLonPoint> = tm.polyline.split(";").mapNotNull { ite ->
                                val pp = ite.split(",")
                                if (pp.size != 2) null else LatLonPoint(pp[1].toDoubleOr(), pp[0].toDoubleOr())
                            }
                            tmc.setPolyline(tmcPoints)
                            tmc.setStatus(tm.status)
                            tmc.setDistance(tm.distance)
                            // TMCs are appended in server order, one for each entry of tmcs.
                            step.getTMCs().add(tmc)
                        }
                    }
                    steps.add(step)
                }
            }
        }
        return paths
    }
}
