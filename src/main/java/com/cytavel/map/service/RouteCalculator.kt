/*
 * Computes drive, ride and walk routes with the AMap RouteSearch service and wraps each answer in
 * the app's own result type, which holds the request options, the paths and an error code with a
 * message. Each method moves to the IO dispatcher, builds a FromAndTo from the start and end
 * points, and runs the blocking calculate call. Any thrown exception goes into the error fields
 * and is not rethrown. Drive and ride then send a tracking event describing the request and its
 * outcome. When SignatureHelper.isIgnoredErrorCode accepts the error code, each method returns
 * RouteRepository's result instead.
 */
package com.cytavel.map.service

import android.content.Context
import com.amap.api.services.core.AMapException
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.base.toLatLonPoint
import com.cytavel.map.model.route.DriveRouteOptions
import com.cytavel.map.model.route.HLDriveRouteResult
import com.cytavel.map.model.route.RideRouteOptions
import com.cytavel.map.model.route.HLRideRouteResult
import com.cytavel.map.model.route.HLUbtRouteSearchParams
import com.cytavel.map.model.route.WalkRouteOptions
import com.cytavel.map.model.route.HLWalkRouteResult
import com.cytavel.map.ubt.event.MapEvents
import com.cytavel.map.util.MapHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own: every call builds a new RouteSearch from the context it is given, so
 * calls do not depend on one another.
 */
object RouteCalculator {

    /**
     * The blocking network call runs inside withContext(Dispatchers.IO), so callers can suspend on
     * this from the main thread.
     */
    suspend fun searchDriveRoute(context: Context, options: DriveRouteOptions): HLDriveRouteResult =
        withContext(Dispatchers.IO) {
            var driveRouteResult: DriveRouteResult? = null
            // Declared var because the fallback branch may replace the whole object.
            var hlDriveRouteResult = HLDriveRouteResult()
            hlDriveRouteResult.options = options
            // These keep 0 and an empty message when no exception is thrown, and that pair is what
            // ends up in the result's error.
            var errorCode = 0
            var errorInfo = ""
            // A null start or end point is passed to FromAndTo as null.
            val fromAndTo = RouteSearch.FromAndTo(
                options.startPoint?.toLatLonPoint(),
                options.endPoint?.toLatLonPoint()
            )
            // Each of these option fields is copied onto FromAndTo only when it is non-empty; for
            // an empty field the matching setter is never called.
            if (options.vehiclePlate.isNotEmpty()) {
                fromAndTo.setStartPoiID(options.vehiclePlate)
            }
            if (options.endCity.isNotEmpty()) {
                fromAndTo.setDestinationPoiID(options.endCity)
            }
            if (options.startCity.isNotEmpty()) {
                fromAndTo.setOriginType(options.startCity)
            }
            if (options.carType.isNotEmpty()) {
                fromAndTo.setDestinationType(options.carType)
            }
            // Both strings must be non-empty. If only one is set, neither setter is called.
            if (options.avoidRoads.isNotEmpty() && options.trafficMode.isNotEmpty()) {
                fromAndTo.setPlateNumber(options.avoidRoads)
                fromAndTo.setPlateProvince(options.trafficMode)
            }
            // An empty passedPoints list is sent as null rather than as an empty list.
            val driveRouteQuery = RouteSearch.DriveRouteQuery(
                fromAndTo,
                options.maxPathCount,
                if (options.passedPoints.isNotEmpty()) options.passedPoints.map { it.toLatLonPoint() } else null,
                null,
                ""
            )
            // The "all" extension asks for the detailed result rather than the base one.
            driveRouteQuery.setExtensions("all")
            try {
                driveRouteResult = RouteSearch(context).calculateDriveRoute(driveRouteQuery)
            } catch (e: AMapException) {
                errorCode = e.errorCode
                errorInfo = e.message ?: errorInfo
            } catch (e: Exception) {
                // Any non-AMap exception gets the fixed code -1000 and keeps the empty message.
                errorCode = -1000
            }
            // When the call threw, paths keep whatever default HLDriveRouteResult has.
            driveRouteResult?.let { hlDriveRouteResult.paths = it.paths }
            hlDriveRouteResult.error = HLLBSErrorInfo(errorCode, errorInfo)
            // The event is built before the fallback, so it always reports the AMap attempt's code
            // even if the fallback later succeeds. The source label is "amap" only when queryType
            // equals "drive_route_query_type_gd"; any other value, including an empty one, gives
            // "hello".
            MapEvents.routeSearch().apply {
                setBusinessInfo(
                    hashMapOf<String, String?>(
                        "business" to options.origin,
                        "requestParams" to MapHelper.toJson(
                            HLUbtRouteSearchParams(
                                if (options.queryType == "drive_route_query_type_gd") "amap" else "hello",
                                "drive_gd",
                                options.startPoint,
                                options.endPoint,
                                options.passedPoints
                            )
                        ),
                        "errorCode" to errorCode.toString(),
                        "errorMsg" to errorInfo
                    )
                )
            }.toUbtEvent()?.apply { HiUbtManager.getInstance().trackEvent(this) }
            // For these error codes the route is requested again from the fallback service
            if (SignatureHelper.isIgnoredErrorCode(errorCode)) {
                // This replaces options, paths and error together, so nothing set above survives.
                hlDriveRouteResult = RouteRepository.requestDriveRoute(options)
            }
            hlDriveRouteResult
        }

    /**
     * Follows the drive flow, but the query is built from the two points alone; no other option
     * fields reach AMap.
     */
    suspend fun searchRideRoute(context: Context, options: RideRouteOptions): HLRideRouteResult =
        withContext(Dispatchers.IO) {
            var rideRouteResult: RideRouteResult? = null
            var hlRideRouteResult = HLRideRouteResult()
            hlRideRouteResult.options = options
            var errorCode = 0
            var errorInfo = ""
            val fromAndTo = RouteSearch.FromAndTo(
                options.startPoint?.toLatLonPoint(),
                options.endPoint?.toLatLonPoint()
            )
            val rideRouteQuery = RouteSearch.RideRouteQuery(fromAndTo)
            rideRouteQuery.setExtensions("all")
            try {
                rideRouteResult = RouteSearch(context).calculateRideRoute(rideRouteQuery)
            } catch (e: AMapException) {
                errorCode = e.errorCode
                errorInfo = e.message ?: errorInfo
            } catch (e: Exception) {
                errorCode = -1000
            }
            rideRouteResult?.let { hlRideRouteResult.paths = it.paths }
            hlRideRouteResult.error = HLLBSErrorInfo(errorCode, errorInfo)
            // Uses routeSearchStatistics rather than routeSearch, and takes the business value
            // from originName. The logged parameters carry no passed points.
            MapEvents.routeSearchStatistics().apply {
                setBusinessInfo(
                    hashMapOf<String, String?>(
                        "business" to options.originName,
                        "requestParams" to MapHelper.toJson(
                            HLUbtRouteSearchParams(
                                if (options.queryType == "ride_route_query_type_gd") "amap" else "hello",
                                "ride_gd",
                                options.startPoint,
                                options.endPoint
                            )
                        ),
                        "errorCode" to errorCode.toString(),
                        "errorMsg" to errorInfo
                    )
                )
            }.toUbtEvent()?.apply { HiUbtManager.getInstance().trackEvent(this) }
            // For these error codes the route is requested again from the fallback service
            if (SignatureHelper.isIgnoredErrorCode(errorCode)) {
                hlRideRouteResult = RouteRepository.requestRideRoute(options)
            }
            hlRideRouteResult
        }

    /**
     * Follows the ride flow but sends no tracking event, so only the fallback check runs after the
     * error is recorded.
     */
    suspend fun searchWalkRoute(context: Context, options: WalkRouteOptions): HLWalkRouteResult =
        withContext(Dispatchers.IO) {
            var walkRouteResult: WalkRouteResult? = null
            var hlWalkRouteResult = HLWalkRouteResult()
            hlWalkRouteResult.options = options
            var errorCode = 0
            var errorInfo = ""
            val fromAndTo = RouteSearch.FromAndTo(
                options.startPoint?.toLatLonPoint(),
                options.endPoint?.toLatLonPoint()
            )
            val walkRouteQuery = RouteSearch.WalkRouteQuery(fromAndTo)
            walkRouteQuery.setExtensions("all")
            try {
                walkRouteResult = RouteSearch(context).calculateWalkRoute(walkRouteQuery)
            } catch (e: AMapException) {
                errorCode = e.errorCode
                errorInfo = e.message ?: errorInfo
            } catch (e: Exception) {
                errorCode = -1000
            }
            walkRouteResult?.let { hlWalkRouteResult.paths = it.paths }
            hlWalkRouteResult.error = HLLBSErrorInfo(errorCode, errorInfo)
            // For these error codes the route is requested again from the fallback service
            if (SignatureHelper.isIgnoredErrorCode(errorCode)) {
                // The in-house route service's result replaces this one, with its own options and error.
                hlWalkRouteResult = RouteRepository.requestWalkRoute(options)
            }
            hlWalkRouteResult
        }
}
