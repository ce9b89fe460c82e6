/*
 * Declares the Retrofit endpoints for geocoding, reverse geocoding, POI search, recommendations,
 * ride, walk and drive routes, drive points, block lists and track queries. Every method posts to
 * ".", so each call goes to the Retrofit base URL itself, and only the request body type tells the
 * operations apart. Retrofit generates the implementation from this interface. The converter
 * configured on that Retrofit instance serializes each body, and each reply is parsed into
 * HiResponse wrapping the named entity. Each method only returns a Call, so nothing is sent until
 * the caller executes or enqueues it.
 */
package com.cytavel.map.model.net.service2

import com.cytavel.map.model.aoi.RecommendEntity
import com.cytavel.map.model.aoi.SmartRecommendEntity
import com.cytavel.map.model.blacklist.BlackListEntity
import com.cytavel.map.model.drive.DrivePointEntity
import com.cytavel.map.model.geocode.GeoCodeEntity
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
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Internal, so only code in this module can create or call the service.
 */
internal interface HLMapService {

    @POST(".")
    fun queryGeoCode(@Body HLGeoCodeRequest: HLGeoCodeRequest):
            Call<HiResponse<GeoCodeEntity>>

    @POST(".")
    fun queryReGeoCode(@Body HLReGeoCodeRequest: HLReGeoCodeRequest):
            Call<HiResponse<ReGeoCodeEntity>>

    @POST(".")
    fun searchPoi(@Body HLPoiSearchRequest: HLPoiSearchRequest): Call<HiResponse<PoiSearchEntity>>

    @POST(".")
    fun searchPoiSmart(@Body HLPoiSmartSearchRequest: HLPoiSmartSearchRequest): Call<HiResponse<PoiSearchEntity>>

    /**
     * Has the same request and response types as searchPoi, so which page is fetched can only come
     * from fields inside the HLPoiSearchRequest body.
     */
    @POST(".")
    fun searchPoiNextPage(@Body HLPoiSearchRequest: HLPoiSearchRequest): Call<HiResponse<PoiSearchEntity>>

    @POST(".")
    fun queryRecommend(@Body HLRecommendRequest: HLRecommendRequest): Call<HiResponse<RecommendEntity>>

    @POST(".")
    fun querySmartRecommend(@Body HLSmartRecommendRequest: HLSmartRecommendRequest): Call<HiResponse<SmartRecommendEntity>>

    @POST(".")
    fun queryRideRoute(@Body HLRideRouteRequest: HLRideRouteRequest): Call<HiResponse<RideRouteEntity>>

    @POST(".")
    fun queryWalkRoute(@Body HLWalkRouteRequest: HLWalkRouteRequest): Call<HiResponse<WalkRouteEntity>>

    @POST(".")
    fun queryDriveRoute(@Body HLDriveRouteRequest: HLDriveRouteRequest): Call<HiResponse<DriveRouteEntity>>

    @POST(".")
    fun queryDriveRouteById(@Body HLDriveRouteByIdRequest: HLDriveRouteByIdRequest): Call<HiResponse<DriveRouteByIdEntity>>

    @POST(".")
    fun queryDrivePoint(@Body HLDrivePointRequest: HLDrivePointRequest): Call<HiResponse<DrivePointEntity>>

    @POST(".")
    fun queryLbsBlackList(@Body HLLBSBlackListRequest: HLLBSBlackListRequest): Call<HiResponse<BlackListEntity>>

    /**
     * Sends a SctxTrackRequest and parses the reply as DriverTrackEntity.
     */
    @POST(".")
    fun queryCommon(@Body request: SctxTrackRequest): Call<HiResponse<DriverTrackEntity>>

    /**
     * Sends a QueryTrackRequest and parses the reply as HLTrackByIdEntity.
     */
    @POST(".")
    fun queryBlackList(@Body request: QueryTrackRequest): Call<HiResponse<HLTrackByIdEntity>>
}
