/*
 * Turns each map endpoint into one suspending call. The call fetches the service from
 * MapApiProvider, sends the request and awaits it with awaitWithFlags. It returns a HiResponse
 * typed to that endpoint's entity. No state is kept between calls, so the methods need no order.
 * Every one suspends, so callers must run them inside a coroutine.
 */
package com.cytavel.map.model.net.service

import com.cytavel.map.model.aoi.RecommendEntity
import com.cytavel.map.model.aoi.SmartRecommendEntity
import com.cytavel.map.model.blacklist.BlackListEntity
import com.cytavel.map.model.drive.DrivePointEntity
import com.cytavel.map.model.geocode.GeoCodeEntity
import com.cytavel.map.model.net.MapApiProvider
import com.cytavel.map.model.net.api.HLDrivePointRequest
import com.cytavel.map.model.net.api.HLDriveRouteByIdRequest
import com.cytavel.map.model.net.api.HLDriveRouteRequest
import com.cytavel.map.model.net.api.HLGeoCodeRequest
import com.cytavel.map.model.net.api.HLLBSBlackListRequest
import com.cytavel.map.model.net.api.HLPoiSearchRequest
import com.cytavel.map.model.net.api.HLPoiSmartSearchRequest
import com.cytavel.map.model.net.api.HLReGeoCodeRequest
import com.cytavel.map.model.net.api.HLRecommendRequest
import com.cytavel.map.model.net.api.HLRideRouteRequest
import com.cytavel.map.model.net.api.HLSmartRecommendRequest
import com.cytavel.map.model.net.api.HLWalkRouteRequest
import com.cytavel.map.model.net.api.QueryTrackRequest
import com.cytavel.map.model.net.api.SctxTrackRequest
import com.cytavel.map.model.poi.PoiSearchEntity
import com.cytavel.map.model.regeo.ReGeoCodeEntity
import com.cytavel.map.model.route.DriveRouteByIdEntity
import com.cytavel.map.model.route.DriveRouteEntity
import com.cytavel.map.model.route.RideRouteEntity
import com.cytavel.map.model.route.WalkRouteEntity
import com.cytavel.map.model.track.DriverTrackEntity
import com.cytavel.map.model.track.HLTrackByIdEntity
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitWithFlags
import com.cytavel.networking.http.core.callback.BaseCallback

object MapRequestExecutor {

    /**
     * Every request awaits with the default response checks and forwards the optional callback; a null callback
     * leaves result handling to the returned HiResponse.
     */
    suspend fun searchPoi(request: HLPoiSearchRequest, callback: BaseCallback? = null): HiResponse<PoiSearchEntity> {
        // The service is fetched again on each call, so if the router hands back a different
        // client, the next request uses it.
        return MapApiProvider.getMapApi().searchPoi(request).awaitWithFlags(callback)
    }

    /**
     * Same flow as searchPoi, but it takes the smart request type and calls searchPoiSmart. The
     * reply is still read as PoiSearchEntity.
     */
    suspend fun searchPoiSmart(request: HLPoiSmartSearchRequest, callback: BaseCallback? = null): HiResponse<PoiSearchEntity> {
        return MapApiProvider.getMapApi().searchPoiSmart(request).awaitWithFlags(callback)
    }

    /**
     * Takes the same request type and gives the same entity as searchPoi, but the service routes
     * it to searchPoiNextPage.
     */
    suspend fun searchPoiAlt(request: HLPoiSearchRequest, callback: BaseCallback? = null): HiResponse<PoiSearchEntity> {
        return MapApiProvider.getMapApi().searchPoiNextPage(request).awaitWithFlags(callback)
    }

    /**
     * Each route query pairs one request type with its own entity type, so a request cannot be
     * sent to the wrong route endpoint without a compile error.
     */
    suspend fun searchRideRoute(request: HLRideRouteRequest, callback: BaseCallback? = null): HiResponse<RideRouteEntity> {
        return MapApiProvider.getMapApi().queryRideRoute(request).awaitWithFlags(callback)
    }

    suspend fun searchDriveRoute(request: HLDriveRouteRequest, callback: BaseCallback? = null): HiResponse<DriveRouteEntity> {
        return MapApiProvider.getMapApi().queryDriveRoute(request).awaitWithFlags(callback)
    }

    /**
     * Unlike searchDriveRoute, this takes HLDriveRouteByIdRequest and calls queryDriveRouteById,
     * and the reply is read as DriveRouteByIdEntity.
     */
    suspend fun searchDriveRouteById(request: HLDriveRouteByIdRequest, callback: BaseCallback? = null): HiResponse<DriveRouteByIdEntity> {
        return MapApiProvider.getMapApi().queryDriveRouteById(request).awaitWithFlags(callback)
    }


    suspend fun searchWalkRoute(request: HLWalkRouteRequest, callback: BaseCallback? = null): HiResponse<WalkRouteEntity> {
        return MapApiProvider.getMapApi().queryWalkRoute(request).awaitWithFlags(callback)
    }

    /**
     * reGeoCode and geoCode call separate endpoints with separate request and entity types.
     * Passing one's request to the other does not compile.
     */
    suspend fun reGeoCode(request: HLReGeoCodeRequest, callback: BaseCallback? = null): HiResponse<ReGeoCodeEntity> {
        return MapApiProvider.getMapApi().queryReGeoCode(request).awaitWithFlags(callback)
    }

    suspend fun geoCode(request: HLGeoCodeRequest, callback: BaseCallback? = null): HiResponse<GeoCodeEntity> {
        return MapApiProvider.getMapApi().queryGeoCode(request).awaitWithFlags(callback)
    }

    suspend fun recommend(request: HLRecommendRequest, callback: BaseCallback? = null): HiResponse<RecommendEntity> {
        return MapApiProvider.getMapApi().queryRecommend(request).awaitWithFlags(callback)
    }


    /**
     * Kept apart from recommend because it uses its own request type and reads the reply as
     * SmartRecommendEntity.
     */
    suspend fun smartRecommend(request: HLSmartRecommendRequest, callback: BaseCallback? = null): HiResponse<SmartRecommendEntity> {
        return MapApiProvider.getMapApi().querySmartRecommend(request).awaitWithFlags(callback)
    }

    suspend fun drivePoint(request: HLDrivePointRequest, callback: BaseCallback? = null): HiResponse<DrivePointEntity> {
        return MapApiProvider.getMapApi().queryDrivePoint(request).awaitWithFlags(callback)
    }

    /**
     * Calls queryLbsBlackList and reads the reply as BlackListEntity.
     */
    suspend fun lbsBlackList(request: HLLBSBlackListRequest, callback: BaseCallback? = null): HiResponse<BlackListEntity> {
        return MapApiProvider.getMapApi().queryLbsBlackList(request).awaitWithFlags(callback)
    }


    /**
     * Sends SctxTrackRequest through the service's queryCommon and reads the reply as
     * DriverTrackEntity.
     */
    suspend fun requestApi(request: SctxTrackRequest, callback: BaseCallback? = null): HiResponse<DriverTrackEntity> {
        return MapApiProvider.getMapApi().queryCommon(request).awaitWithFlags(callback)
    }

    /**
     * Sends QueryTrackRequest through queryBlackList, not through queryLbsBlackList as
     * lbsBlackList does. The reply is read as HLTrackByIdEntity.
     */
    suspend fun requestOther(request: QueryTrackRequest, callback: BaseCallback? = null): HiResponse<HLTrackByIdEntity> {
        return MapApiProvider.getMapApi().queryBlackList(request).awaitWithFlags(callback)
    }


}
