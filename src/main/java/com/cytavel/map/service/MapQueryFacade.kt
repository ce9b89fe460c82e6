/*
 * Routes each map query (POI search, drive/ride/walk routes, geocoding, reverse geocoding, track
 * estimates and several pass-through lookups) to one of two backends, chosen by a type string
 * carried in the request object. Most search methods follow the same path. They record a start
 * time, dispatch on the type with a `when` whose `else` branch falls back to the first backend,
 * then send a MapEvents analytics event carrying the request fields, the error code and the
 * elapsed time. Finally they return the backend result unchanged. Reverse geocoding adds a
 * blacklist check, a tiered cache read and write, and a debug toast. The only shared state is the
 * cached app version name.
 */
package com.cytavel.map.service

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.widget.Toast

import com.amap.api.maps.model.LatLng
import com.cytavel.map.cache.CacheManager
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.blacklist.BlackListManager
import com.cytavel.map.model.blacklist.BlackListParams
import com.cytavel.map.model.blacklist.BlackListQueryItem
import com.cytavel.map.model.blacklist.BlackListResult
import com.cytavel.map.model.blacklist.BlackListItem
import com.cytavel.map.model.geocode.GeoQuery
import com.cytavel.map.model.geocode.GeoSearchResult
import com.cytavel.map.model.aoi.AoiSearchParam
import com.cytavel.map.model.aoi.AoiQueryArg
import com.cytavel.map.model.aoi.AoiResult
import com.cytavel.map.model.aoi.AoiSearchResult
import com.cytavel.map.model.track.TrackBase
import com.cytavel.map.model.track.TrackBaseResult
import com.cytavel.map.model.track.TrackExtras
import com.cytavel.map.model.track.TrackExtrasResult
import com.cytavel.map.model.drive.DriveRouteParams
import com.cytavel.map.model.route.DriveRouteOptions
import com.cytavel.map.model.route.HLDriveRouteResult
import com.cytavel.map.model.route.NamedRouteItem
import com.cytavel.map.model.route.RideRouteOptions
import com.cytavel.map.model.route.HLRideRouteResult
import com.cytavel.map.model.route.HLUbtRouteSearchParams
import com.cytavel.map.model.route.WalkRouteOptions
import com.cytavel.map.model.route.HLWalkRouteResult
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.map.model.poi.HLPoiResult
import com.cytavel.map.model.poi.HLUbtPoiParams
import com.cytavel.map.model.poi.HLUbtPoiResponse
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import com.cytavel.map.model.regeo.HLUbtReGeoCodeParams
import com.cytavel.map.ubt.event.MapEvents
import com.cytavel.map.util.AbTestConfig
import com.cytavel.map.util.MapHelper
import com.cytavel.mapbundle.LocationManager
import com.cytavel.publicbundle.observer.session.AppForegroundState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MapQueryFacade {
    /**
     * Set by getAppVersionName after the first successful PackageManager read. While it is
     * non-empty, later calls return it without another lookup.
     */
    private var cachedVersionName: String? = null

    /**
     * Sends "poi_search_hello_smart" to PoiSearchApi.smartPoiSearch. Every other value, including
     * unknown or null types, goes to PoiSearchService.searchPoi. The smartPoiSearch event is sent
     * after the search finishes, whichever branch ran.
     */
    suspend fun searchPoi(
        context: Context,
        params: HLPoiQueryParams
    ): HLPoiResult {
        // Taken before dispatch so that rt covers the whole backend call. For example, a start at
        // 1000 ms and an event built at 1350 ms gives rt = 350.
        val startTime = System.currentTimeMillis()
        val result = when (params.poiSearchType) {
            "poi_search_amap_key_word" -> PoiSearchService.searchPoi(context, params)
            "poi_search_hello_smart" -> {
                try {
                    // A failed AB-type lookup is swallowed, so apiABType keeps whatever value it
                    // already had and the search still runs.
                    params.apiABType = AbTestConfig.getAbType(context).toString()
                } catch (ignore: Exception) {
                }
                // Wraps the API response in an HLPoiResult so that every branch returns the same
                // type, and attaches the request params to the result.
                val poiResult = HLPoiResult()
                poiResult.poiQueryParams = params
                val response = PoiSearchApi.smartPoiSearch(params)
                poiResult.poiItems = response.pois
                poiResult.errorInfo = response.errorInfo
                poiResult
            }
            else -> PoiSearchService.searchPoi(context, params)
        }

        MapEvents.smartPoiSearch()
            .apply {
                // The `?: ""` defaults keep both JSON entries non-null when MapHelper.toJson
                // returns null. searchType is "amap" only when the type exactly equals
                // "poi_search_amap_key_word", and every other value is labelled "hello".
                setBusinessInfo(mapOf(
                    "business" to params.appKey,
                    "requestParams" to (MapHelper.toJson(
                        HLUbtPoiParams(
                            searchType = if (params.poiSearchType == "poi_search_amap_key_word") "amap" else "hello",
                            keyWord = params.keyWord,
                            cityCode = params.cityCode,
                            pageSize = params.pageSize,
                            cityLimit = params.cityLimit,
                            latitude = params.latitude,
                            longitude = params.longitude,
                            requireSubPoi = params.requireSubPoi,
                            isDistanceSort = params.isDistanceSort
                        )
                    ) ?: ""),
                    "response" to (MapHelper.toJson(
                        HLUbtPoiResponse(
                            responseCode = result?.errorInfo?.errorCode ?: 0,
                            rt = System.currentTimeMillis() - startTime
                        )
                    ) ?: "")
                ))
            }
            .send()

        return result
    }

    /**
     * Follows the same shape as searchPoi, but the amap branch and the fallback use
     * PoiSearchService.searchPoiWithFallback, and "poi_search_hello_key_word" goes to
     * PoiSearchApi.poiSearch. No AB type is set, and the event is poiSearch rather than
     * smartPoiSearch.
     */
    suspend fun searchPoiKeyword(
        context: Context,
        params: HLPoiQueryParams
    ): HLPoiResult {
        val startTime = System.currentTimeMillis()
        val result = when (params.poiSearchType) {
            "poi_search_amap_key_word" -> PoiSearchService.searchPoiWithFallback(context, params)
            "poi_search_hello_key_word" -> {
                val poiResult = HLPoiResult()
                poiResult.poiQueryParams = params
                val response = PoiSearchApi.poiSearch(params)
                poiResult.poiItems = response.pois
                poiResult.errorInfo = response.errorInfo
                poiResult
            }
            else -> PoiSearchService.searchPoiWithFallback(context, params)
        }

        MapEvents.poiSearch()
            .apply {
                setBusinessInfo(mapOf(
                    "business" to params.appKey,
                    "requestParams" to (MapHelper.toJson(
                        HLUbtPoiParams(
                            searchType = if (params.poiSearchType == "poi_search_amap_key_word") "amap" else "hello",
                            keyWord = params.keyWord,
                            cityCode = params.cityCode,
                            pageSize = params.pageSize,
                            cityLimit = params.cityLimit,
                            latitude = params.latitude,
                            longitude = params.longitude,
                            requireSubPoi = params.requireSubPoi,
                            isDistanceSort = params.isDistanceSort
                        )
                    ) ?: ""),
                    "response" to (MapHelper.toJson(
                        HLUbtPoiResponse(
                            responseCode = result?.errorInfo?.errorCode ?: 0,
                            rt = System.currentTimeMillis() - startTime
                        )
                    ) ?: "")
                ))
            }
            .send()

        return result
    }

    /**
     * Has no type dispatch, so every call goes to GeofencePoiSearchService. The event payload
     * carries useType and geofenceId instead of the location fields.
     */
    suspend fun searchPoiWithGeofence(
        context: Context,
        params: HLPoiQueryParams
    ): HLPoiResult {
        val startTime = System.currentTimeMillis()
        val result = HLPoiResult()
        result.poiQueryParams = params
        val response = GeofencePoiSearchService.searchPoi(params)
        result.poiItems = response.pois
        result.errorInfo = response.errorInfo

        MapEvents.poiSearch()
            .apply {
                // Unlike the other POI methods, the toJson results are not defaulted to "" here,
                // so a null from toJson reaches the map as a null value.
                setBusinessInfo(mapOf(
                    "business" to params.appKey,
                    "requestParams" to MapHelper.toJson(
                        HLUbtPoiParams(
                            searchType = "hello",
                            keyWord = params.keyWord,
                            useType = params.useType,
                            geofenceId = params.geofenceId
                        )
                    ),
                    "response" to MapHelper.toJson(
                        HLUbtPoiResponse(
                            responseCode = result?.errorInfo?.errorCode ?: 0,
                            rt = System.currentTimeMillis() - startTime
                        )
                    )
                ))
            }
            .send()

        return result
    }

    /**
     * "drive_route_query_type_hello" goes to RouteRepository.requestDriveRoute.
     * "drive_route_query_type_gd" and every other value use RouteCalculator.searchDriveRoute,
     * which also takes the context.
     */
    suspend fun queryDriveRoute(
        context: Context,
        options: DriveRouteOptions
    ): HLDriveRouteResult {
        val startTime = System.currentTimeMillis()
        val result = when (options.queryType) {
            "drive_route_query_type_gd" -> RouteCalculator.searchDriveRoute(context, options)
            "drive_route_query_type_hello" -> RouteRepository.requestDriveRoute(options)
            else -> RouteCalculator.searchDriveRoute(context, options)
        }

        MapEvents.routeSearchStatistics()
            .apply {
                // The business key is options.origin here, while the ride and walk events use
                // originName. Only the drive payload includes passedPoints.
                setBusinessInfo(mapOf(
                    "business" to options.origin,
                    "requestParams" to MapHelper.toJson(
                        HLUbtRouteSearchParams(
                            searchType = if (options.queryType == "drive_route_query_type_gd") "amap" else "hello",
                            routeType = "drive",
                            startPoint = options.startPoint,
                            endPoint = options.endPoint,
                            passedPoints = options.passedPoints
                        )
                    ),
                    "response" to MapHelper.toJson(
                        HLUbtPoiResponse(
                            responseCode = result.error?.errorCode ?: 0,
                            rt = System.currentTimeMillis() - startTime
                        )
                    )
                ))
            }
            .send()

        return result
    }

    /**
     * Only the hello type fetches a route by id. Any other type returns an empty NamedRouteItem
     * with no backend call and no event.
     */
    suspend fun fetchDriveRoute(options: DriveRouteOptions): NamedRouteItem {
        return if (options.queryType == "drive_route_query_type_hello") {
            RouteRepository.requestDriveRouteById(options)
        } else {
            NamedRouteItem()
        }
    }

    /**
     * The whole body, event sending included, runs on Dispatchers.IO. queryDriveRoute and
     * queryWalkRoute instead run on the caller's dispatcher.
     */
    suspend fun queryRideRoute(
        context: Context,
        options: RideRouteOptions
    ): HLRideRouteResult = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        val result = when (options.queryType) {
            "ride_route_query_type_gd" -> RouteCalculator.searchRideRoute(context, options)
            "ride_route_query_type_hello" -> RouteRepository.requestRideRoute(options)
            else -> RouteCalculator.searchRideRoute(context, options)
        }

        MapEvents.routeSearch()
            .apply {
                setBusinessInfo(mapOf(
                    "business" to options.originName,
                    "requestParams" to MapHelper.toJson(
                        HLUbtRouteSearchParams(
                            searchType = if (options.queryType == "ride_route_query_type_gd") "amap" else "hello",
                            routeType = "ride",
                            startPoint = options.startPoint,
                            endPoint = options.endPoint
                        )
                    ),
                    "response" to MapHelper.toJson(
                        HLUbtPoiResponse(
                            responseCode = result.error?.errorCode ?: 0,
                            rt = System.currentTimeMillis() - startTime
                        )
                    )
                ))
            }
            .send()

        // A labelled return is needed because the body is the withContext lambda.
        return@withContext result
    }

    /**
     * Dispatches the same way as the ride route, with "walk_route_query_type_hello" going to
     * RouteRepository and everything else to RouteCalculator. It sends the same routeSearch event
     * with routeType "walk".
     */
    suspend fun queryWalkRoute(
        context: Context,
        options: WalkRouteOptions
    ): HLWalkRouteResult {
        val startTime = System.currentTimeMillis()
        val result = when (options.queryType) {
            "walk_route_query_type_gd" -> RouteCalculator.searchWalkRoute(context, options)
            "walk_route_query_type_hello" -> RouteRepository.requestWalkRoute(options)
            else -> RouteCalculator.searchWalkRoute(context, options)
        }

        MapEvents.routeSearch()
            .apply {
                setBusinessInfo(mapOf(
                    "business" to options.originName,
                    "requestParams" to MapHelper.toJson(
                        HLUbtRouteSearchParams(
                            searchType = if (options.queryType == "walk_route_query_type_gd") "amap" else "hello",
                            routeType = "walk",
                            startPoint = options.startPoint,
                            endPoint = options.endPoint
                        )
                    ),
                    "response" to MapHelper.toJson(
                        HLUbtPoiResponse(
                            responseCode = result.error?.errorCode ?: 0,
                            rt = System.currentTimeMillis() - startTime
                        )
                    )
                ))
            }
            .send()

        return result
    }

    /**
     * The context is not used. The call only moves to Dispatchers.IO and delegates to
     * TrackRepository, with no event.
     */
    suspend fun queryEstimate(
        context: Context,
        query: TrackExtras
    ): TrackExtrasResult = withContext(Dispatchers.IO) {
        TrackRepository.fetchDriverTrack(query)
    }

    suspend fun queryEstimateList(
        context: Context,
        query: TrackBase
    ): TrackBaseResult = withContext(Dispatchers.IO) {
        TrackRepository.fetchTrackQuery(query)
    }

    /**
     * Works in order: resolve the coordinate, check the blacklist, read the memory cache, choose a
     * source, log the event, optionally show the debug toast, then store fresh results in the
     * caches. The return is null only if the chosen source returns null.
     */
    suspend fun reverseGeocode(
        context: Context,
        query: HLReGeoCodeQuery
    ): HLReGeoCodeResult? {
        var lat = 0.0
        var lon = 0.0
        val point = query.point
        if (point != null) {
            lat = point.lat
            lon = point.lng
        } else {
            // With no point in the query, the current location is used and written back into
            // query.point. The backend call and the event's RequestInfo then see the same
            // coordinate.
            val latLng: LatLng = LocationManager.getInstance().getLatLng()
            lat = latLng.latitude
            lon = latLng.longitude
            query.point = HLLatLonPoint(lat, lon)
        }

        var hitBlackList = false
        // If the blacklist check throws, hitBlackList stays false and normal type-based routing
        // applies.
        try {
            hitBlackList = BlackListManager.hasMatch(BlackListQueryItem().apply {
                appkey = query.appKey
                method = "reGeoCodingSearch"
                businessIdentifier = query.businessIdentify
                version = getAppVersionName(context)
            })
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }

        // Holds whether the AB cache config is switched on, not whether a hit occurred. A real hit
        // is this flag together with a non-null localResult.
        var isHitMemoryCache = false
        var localResult: HLReGeoCodeResult? = null
        try {
            isHitMemoryCache = AbTestConfig.getCacheConfigWithSize(context).isOpens
            if (isHitMemoryCache) {
                localResult = CacheManager.getRegeocodeFromHeightCache(context, lat, lon)
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }

        // Status "10" marks a result served from the local cache
        val result = when {
            // A cache hit takes precedence over the blacklist. Both the query and the cached
            // result's query are marked "10", so the status read below is "10".
            isHitMemoryCache && localResult != null -> {
                query.status = "10"
                localResult.reGeoQuery?.status = "10"
                localResult
            }
            hitBlackList -> {
                // A blacklist hit forces the hello source and overwrites reGeoQueryType. As a
                // result, the event's searchType also reports "hello".
                query.reGeoQueryType = "regeo_query_type_hello"
                ReGeoCodeApi.reGeoCodeWithRetry(context, query)
            }
            else -> when (query.reGeoQueryType) {
                "regeo_query_type_gd" -> RegeoFetcher.regeocode(context, query)
                "regeo_query_type_hello" -> ReGeoCodeApi.reGeoCodeWithRetry(context, query)
                else -> RegeoFetcher.regeocode(context, query)
            }
        }

        // The status comes from the result's own query when present, otherwise from the request. A
        // null result therefore falls back to query.status.
        val status = result?.reGeoQuery?.status ?: query.status
        MapEvents.rgcExposure()
            .apply {
                setBusinessInfo(mapOf(
                    "Appkey" to query.appKey,
                    "pageId" to context::class.java.name,
                    "scheme" to MapHelper.getIntentData(context),
                    "referrerPageId" to MapHelper.getReferrer(context),
                    "isBackGround" to if (AppForegroundState.getInstance().isBackground()) "1" else "0",
                    "BusinessIdentify" to query.businessIdentify,
                    "RequestInfo" to MapHelper.toJson(
                        HLUbtReGeoCodeParams(
                            searchType = if (query.reGeoQueryType == "regeo_query_type_gd") "amap" else "hello",
                            point = query.point
                        )
                    ),
                    "status" to status,
                    "GdErrorCode" to if (hitBlackList) "10086" else (result?.errorInfo?.errorCode ?: 0).toString(),
                    "HlErrorCode" to (result?.errorInfo?.errorCode ?: 0).toString()
                ))
            }
            .send()

        // Debug output only. Each known status is mapped to a label, and an unknown status shows
        // an empty label. The toast is raised from the caller's coroutine context, so the calling
        // thread must be able to show a Toast.
        if (CacheManager.isRegeoCacheOpen) {
            val debugResult = when (status) {
                "10" -> "高德细缓"
                "11" -> "自研粗缓"
                "1" -> "高德"
                "2" -> "自研"
                "3", "-1" -> "报错"
                else -> ""
            }
            Toast.makeText(
                context,
                "AB:$isHitMemoryCache,来源：$debugResult,消费次数：${result?.useCount}",
                Toast.LENGTH_SHORT
            ).show()
        }

        try {
            // The low-tier cache write is governed by this separate geo-cache config. The
            // high-tier write follows the memory-cache flag read earlier.
            val showCacheEnable = AbTestConfig.getGeoCacheConfig(context).isOpens
            withContext(Dispatchers.IO) {
                if (status != "10" || status != "11") {
                    // Only results with status "1" or "2" are timestamped and stored. Cache-served
                    // "10" results and "11" results are never written back.
                    if (status == "1" || status == "2") {
                        result?.apply {
                            // The timestamp is set just before storing, so cached entries record
                            // when the backend result was saved.
                            timestamp = System.currentTimeMillis()
                            if (isHitMemoryCache) {
                                CacheManager.putRegeocodeToHeightCache(context, lat, lon, this)
                            }
                            if (showCacheEnable) {
                                CacheManager.putRegeocodeToLowCache(context, lat, lon, this)
                            }
                        }
                    }
                }
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }

        return result
    }

    /**
     * Has no event or timing. "geo_query_type_hello" goes to GeoCodeService, and every other value
     * goes to GeocodeFetcher.
     */
    suspend fun queryGeoCode(
        context: Context,
        query: GeoQuery
    ): GeoSearchResult = when (query.queryType) {
        "geo_query_type_gd" -> GeocodeFetcher.geocode(context, query)
        "geo_query_type_hello" -> GeoCodeService.fetchGeoCode(query)
        else -> GeocodeFetcher.geocode(context, query)
    }

    /**
     * The context parameter is not used. This method and the next three delegate directly to one
     * repository or API with no dispatch and no event.
     */
    suspend fun queryDistrict(context: Context, query: AoiSearchParam): AoiResult {
        return RecommendApi.recommend(query)
    }

    suspend fun queryTraffic(context: Context, query: AoiQueryArg): AoiSearchResult {
        return SmartRecommendRepository.fetchSmartRecommend(query)
    }

    suspend fun queryCity(context: Context, query: DriveRouteParams): com.cytavel.map.model.drive.DriveRouteResult {
        return RouteFetcher.fetchRoute(query)
    }

    suspend fun queryFilter(context: Context, query: BlackListParams): BlackListResult {
        return BlackListService.fetchBlackList(query)
    }

    /**
     * toMutableList builds a new list, so the service receives its own mutable copy rather than
     * the caller's list.
     */
    fun setBlackList(blackList: List<BlackListItem>) {
        BlackListService.submitBlackList(blackList.toMutableList())
    }

    /**
     * Returns the cached name when it is non-empty. Otherwise it reads PackageInfo for this
     * package and caches its versionName. If the package is not found, it returns whatever was
     * cached before, which may be null or empty. An empty versionName is read again on every call.
     */
    private fun getAppVersionName(context: Context): String? {
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName
        }
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (packageInfo != null) {
                cachedVersionName = packageInfo.versionName
            }
            cachedVersionName
        } catch (ignore: PackageManager.NameNotFoundException) {
            cachedVersionName
        }
    }
}
