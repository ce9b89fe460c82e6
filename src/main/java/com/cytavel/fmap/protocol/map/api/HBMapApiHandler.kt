/*
 * Routes a map request, given as a method-name string plus JSON parameter text, to the matching
 * operation on one of the feature sub-APIs held by an IHBMapApiInterfaces. handler picks the
 * thread: it either runs on the caller's thread or queues the request on an executor that is
 * fetched once and kept in singleThreadExecutor for later async calls. Both paths end in
 * resolveDrawCase, which parses the parameters with getParams or getParamList and passes context,
 * map, the method name and the callback to the sub-API. Bad JSON reaches the sub-API as null or an
 * empty list. A method string that matches no case does nothing, and the callback is not called.
 */
package com.cytavel.fmap.protocol.map.api

import android.content.Context

import com.amap.api.services.core.AMapException
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.circle.MopedMapCircleParams
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeoCodeBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapDistanceBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapHeatmapBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapUpdateParamsBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapZoomBoundsBean
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkSelectBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapCoverBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointIncludeBean
import com.cytavel.fmap.protocol.map.beans.polyline.MopedMapPolylineParams
import com.cytavel.fmap.protocol.map.beans.router.MopedMapNavigatorBean
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterParams
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterSearchParams
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapScreenCoordinateBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapStatusBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.talrelia.cknetworking.util.JsonUtils as HBJsonUtils
import com.cytavel.fmap.protocol.utils.SingleExecutorUtil

import java.util.concurrent.ExecutorService

object HBMapApiHandler {

    /**
     * Only isDrawAsync == true takes the queued path; false and null both run synchronously.
     * AMapException can reach the caller only on the synchronous path, because on the queued path
     * the worker catches every Exception.
     */
    @Throws(AMapException::class)
    fun handler(
        context: Context, map: HBMap, method: String,
        params: String, apiOpt: IHBMapApiInterfaces,
        callback: IHBMapApiCallback,
        isDrawAsync: Boolean? = false
    ) {

        //绘制异步处理, 其余在调用线程直接处理
        if (isDrawAsync == true) {
            // This catch only sees failures that happen while the task is being handed to the
            // executor; exceptions raised later inside the task are handled in doDrawAction's
            // worker lambda.
            try {
                doDrawAction(method, context, map, params, apiOpt, callback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // On this path, exceptions from resolveDrawCase or from any sub-API call, including
            // AMapException, go straight up to the caller of handler.
            resolveDrawCase(method, context, map, params, apiOpt, callback)
        }
    }

    /**
     * Turns any parse exception into null, so a malformed payload such as "abc" for
     * MopedMapPointBean reaches moveToPoint as a null bean. The sub-API must handle that null,
     * since only FK_MAP_SET_STATUS checks for it here.
     */
    private fun <T> getParams(paramsStr: String, cls: Class<T>): T? {
        var params: T? = null
        try {
            params = HBJsonUtils.fromJson(paramsStr, cls)
        } catch (e: Exception) {
        }
        return params
    }

    /**
     * Never returns null: a null result from fromJsonList and any parse exception both become an
     * empty list. List-based operations such as drawMark or clearPolygonById are therefore still
     * called, but with no items.
     */
    fun <T> getParamList(paramsStr: String, cls: Class<T>): List<T> {
        try {
            return HBJsonUtils.fromJsonList(paramsStr, cls) ?: emptyList()
        } catch (e: Exception) {
        }
        return emptyList()
    }

    /**
     * Shared by all queued requests for the life of the process; it stays null until the first
     * async call and is then reused.
     */
    private var singleThreadExecutor: ExecutorService? = null

    private fun doDrawAction(
        method: String?, context: Context?, map: HBMap?, params: String?,
        apiOpt: IHBMapApiInterfaces?, callback: IHBMapApiCallback
    ) {
        //如果外部参数不合法,不做反应; 上层应该不需要处理空回调场景
        if (method == null || context == null || map == null || params == null || apiOpt == null) return

        // Fetched only on the first async request; every later request is submitted to the same
        // executor.
        if (singleThreadExecutor == null) {
            singleThreadExecutor = SingleExecutorUtil.getInstance().single
        }
        // The worker swallows every Exception from resolveDrawCase, including AMapException and
        // errors thrown by the sub-APIs. If a request fails there, its callback may never be
        // called and nothing is logged.
        singleThreadExecutor?.execute {
            try {
                resolveDrawCase(method, context, map, params, apiOpt, callback)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns early, without calling the callback, if any required argument is null. Otherwise
     * exactly one branch of the when runs, and every branch passes the raw method string on so the
     * sub-API can tag its callback result with it.
     */
    @Throws(AMapException::class)
    private fun resolveDrawCase(
        method: String?, context: Context?, map: HBMap?, params: String?,
        apiOpt: IHBMapApiInterfaces?, callback: IHBMapApiCallback
    ) {
        //如果外部参数不合法,不做反应; 上层应该不需要处理空回调场景
        if (method == null || context == null || map == null || params == null || apiOpt == null) return

        // Each case compares the string with a MopedMapMethodType entry's value, and the first
        // equal value wins. There is no else branch, so unknown method names are ignored.
        when (method) {
            // Takes no parameters, so the params text is ignored even if it is present.
            MopedMapMethodType.FK_MAP_CLEAR_ALL.value -> {
                apiOpt.mapOptApi.drawClearMap(context, map, method, callback)
            }
            //更新地图属性
            MopedMapMethodType.FK_MAP_UPDATE.value -> {
                val updateParamsBean = getParams(params, MopedMapUpdateParamsBean::class.java)
                apiOpt.mapOptApi.drawUpdateMap(
                    context,
                    map,
                    method,
                    updateParamsBean,
                    callback
                )
            }
            //move to current point
            MopedMapMethodType.FK_MAP_MOVE_TO_CURR_POINT.value -> {
                apiOpt.mapOptApi.moveToCurrPoint(context, map, method, callback)
            }
            //move to point
            MopedMapMethodType.FK_MAP_MOVE_TO_POINT.value -> {
                val pointBean = getParams(params, MopedMapPointBean::class.java)
                apiOpt.mapOptApi.moveToPoint(context, map, method, pointBean, callback)
            }
            //zoom map by points
            MopedMapMethodType.FK_MAP_ZOOM_BY_POINTS.value -> {
                val mapZoomBoundsBean =
                    getParams(params, MopedMapZoomBoundsBean::class.java)
                apiOpt.mapOptApi.zoomMapByPoints(context, map, method, mapZoomBoundsBean, callback)
            }
            MopedMapMethodType.FK_MAP_ZOOM_BY_POINTS_ANIM.value -> {
                val mapZoomBoundsBean =
                    getParams(params, MopedMapZoomBoundsBean::class.java)
                apiOpt.mapOptApi.zoomMapByPointsAnim(
                    context,
                    map,
                    method,
                    mapZoomBoundsBean,
                    callback
                )
            }
            MopedMapMethodType.FK_MAP_GET_MY_LOCATION.value -> {
                apiOpt.mapOptApi.getMyLocation(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_GET_CENTER_COORDINATE.value -> {
                apiOpt.mapOptApi.getCurrCenter(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_GET_CURR_LEVEL.value -> {
                apiOpt.mapOptApi.getCurrZoomLevel(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_GET_POINT_DISTANCE.value -> {
                val distanceBean = getParams(params, MopedMapDistanceBean::class.java)
                apiOpt.mapOptApi.getPointDis(context, map, method, distanceBean, callback)
            }
            MopedMapMethodType.FK_MAP_SCALE_PRE_PIXEL.value -> {
                apiOpt.mapOptApi.getScalePrePixel(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_VISIBLE_REGION.value -> {
                apiOpt.mapOptApi.getVisibleRegion(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_SET_POINT_TO_CENTER.value -> {
                val coordinateBean =
                    getParams(params, MopedMapScreenCoordinateBean::class.java)
                apiOpt.mapOptApi.setPointToCenter(
                    context,
                    map,
                    method,
                    coordinateBean,
                    callback
                )
            }
            MopedMapMethodType.FK_MAP_ZOOM_IN.value -> {
                apiOpt.mapOptApi.zoomIn(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_ZOOM_OUT.value -> {
                apiOpt.mapOptApi.zoomOut(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_SET_USER_LOCATION_ICON.value -> {
                val bitmapBean = getParams(params, MopedMapIConBean::class.java)
                apiOpt.mapOptApi.setUserLocationIcon(
                    context,
                    map,
                    method,
                    bitmapBean,
                    callback
                )
            }
            // This is the only case where a parse failure skips the call: if statusBean is null,
            // setMapStatus is never called and the callback gets nothing.
            MopedMapMethodType.FK_MAP_SET_STATUS.value -> {
                val statusBean = getParams(params, MopedMapStatusBean::class.java)
                statusBean?.let {
                    apiOpt.mapOptApi.setMapStatus(context, map, method, it, callback)
                }
            }

            //marker
            MopedMapMethodType.FK_MARKER_DRAW.value -> {
                // Drawing markers expects a JSON array. If it fails to parse, drawMark is still
                // called with an empty list.
                val markerList = getParamList(params, MopedMapMarkBean::class.java)
                apiOpt.markerOptApi.drawMark(context, map, method, markerList, callback)
            }
            MopedMapMethodType.FK_MARKER_SELECT_BY_ID.value -> {
                val markerSelectBean = getParams(params, MopedMapMarkSelectBean::class.java)
                apiOpt.markerOptApi.selectMarkById(
                    context,
                    map,
                    method,
                    markerSelectBean,
                    callback
                )
            }
            MopedMapMethodType.FK_MARKER_UN_SELECT.value -> {
                apiOpt.markerOptApi.unSelectMark(context, map, method, callback)
            }
            MopedMapMethodType.FK_MARKER_UN_SELECT_BY_ID.value -> {
                val markerSelectBean = getParams(params, MopedMapMarkSelectBean::class.java)
                apiOpt.markerOptApi.unSelectMarkById(
                    context,
                    map,
                    method,
                    markerSelectBean,
                    callback
                )
            }
            MopedMapMethodType.FK_MARKER_GET_BY_ID.value -> {
                // The id, tag or clear-type cases below parse params as a single String and
                // replace a null result with "", so the sub-API always receives a non-null string,
                // possibly empty.
                val markerId = getParams(params, String::class.java)
                apiOpt.markerOptApi.getMarkerById(context, map, method, markerId ?: "", callback)
            }
            MopedMapMethodType.FK_MARKER_CLEAR_BY_TAG.value -> {
                val markerTag = getParams(params, String::class.java)
                apiOpt.markerOptApi.clearMarkByTag(context, map, method, markerTag ?: "", callback)
            }
            MopedMapMethodType.FK_MARKER_CLEAR_BY_ID.value -> {
                // Clearing by id takes a list of ids. A malformed list becomes an empty list, not
                // a skipped call.
                val markerIds = getParamList(params, String::class.java)
                apiOpt.markerOptApi.clearMarkById(context, map, method, markerIds, callback)
            }
            MopedMapMethodType.FK_MARKER_KEEP_BY_TAG.value -> {
                val markerTag = getParams(params, String::class.java)
                apiOpt.markerOptApi.keepMarkerByTag(context, map, method, markerTag ?: "", callback)
            }
            MopedMapMethodType.FK_MARKER_CLEAR_ALL.value -> {
                apiOpt.markerOptApi.clearAllMarkerItem(context, map, method, callback)
            }
            MopedMapMethodType.FK_MARKER_HAS_SHOW.value -> {
                val markerTag = getParams(params, String::class.java)
                apiOpt.markerOptApi.getHasShowMarker(context, map, method, markerTag ?: "", callback)
            }
            MopedMapMethodType.FK_MARKER_UPDATE_BY_ID.value -> {
                val markerItem = getParams(params, MopedMapMarkBean::class.java)
                // A single marker bean, not a list, is parsed here and passed to
                // updateMarkerByTag. It may be null if parsing fails.
                apiOpt.markerOptApi.updateMarkerByTag(context, map, method, markerItem, callback)
            }

            // polygon
            MopedMapMethodType.FK_POLYGON_DRAW.value -> {
                val polygonList = getParamList(params, MopedMapCoverBean::class.java)
                apiOpt.polygonOptApi.drawPolygon(context, map, method, polygonList, callback)
            }
            MopedMapMethodType.FK_POLYGON_CLEAR_ALL.value -> {
                apiOpt.polygonOptApi.clearAllPolygonItem(context, map, method, callback)
            }
            MopedMapMethodType.FK_POLYGON_CLEAR_BY_ID.value -> {
                val polygonIds = getParamList(params, String::class.java)
                apiOpt.polygonOptApi.clearPolygonById(context, map, method, polygonIds, callback)
            }
            MopedMapMethodType.FK_POLYGON_CLEAR_BY_TAG.value -> {
                val polygonTag = getParams(params, String::class.java)
                apiOpt.polygonOptApi.clearPolygonByTag(
                    context,
                    map,
                    method,
                    polygonTag ?: "",
                    callback
                )
            }
            MopedMapMethodType.FK_POLYGON_KEEP_BY_TAG.value -> {
                val polygonTag = getParams(params, String::class.java)
                apiOpt.polygonOptApi.keepPolygonByTag(context, map, method, polygonTag ?: "", callback)
            }
            MopedMapMethodType.FK_POLYGON_GET_BY_ID.value -> {
                val polygonId = getParams(params, String::class.java)
                apiOpt.polygonOptApi.getPolygonById(context, map, method, polygonId ?: "", callback)
            }
            MopedMapMethodType.FK_POLYGON_IS_INCLUDE.value -> {
                val pointInclude = getParams(params, MopedMapPointIncludeBean::class.java)
                apiOpt.polygonOptApi.isPolygonIncludePoint(context, map, method, pointInclude, callback)
            }

            //polyline
            MopedMapMethodType.FK_POLYLINE_DRAW.value -> {
                // Polylines and circles take one params object, while markers, polygons and
                // navigator points are parsed as lists.
                val polylineParams = getParams(params, MopedMapPolylineParams::class.java)
                apiOpt.polylineOptApi.drawPolyline(context, map, method, polylineParams, callback)
            }
            MopedMapMethodType.FK_POLYLINE_CLEAR_BY_TAG.value -> {
                val polylineTag = getParams(params, String::class.java)
                apiOpt.polylineOptApi.clearPolylineByTag(
                    context,
                    map,
                    method,
                    polylineTag ?: "",
                    callback
                )
            }
            MopedMapMethodType.FK_POLYLINE_CLEAR_BY_ID.value -> {
                val polylineIds = getParamList(params, String::class.java)
                apiOpt.polylineOptApi.clearPolylineById(context, map, method, polylineIds, callback)
            }
            MopedMapMethodType.FK_POLYLINE_GET_BY_ID.value -> {
                val polylineId = getParams(params, String::class.java)
                apiOpt.polylineOptApi.getPolylineById(context, map, method, polylineId ?: "", callback)
            }

            //circle
            MopedMapMethodType.FK_CIRCLE_DRAW.value -> {
                val circleParams = getParams(params, MopedMapCircleParams::class.java)
                apiOpt.circleOptApi.drawCircle(context, map, method, circleParams, callback)
            }
            MopedMapMethodType.FK_CIRCLE_CLEAR_BY_TAG.value -> {
                val circleTag = getParams(params, String::class.java)
                apiOpt.circleOptApi.clearCircleByTag(context, map, method, circleTag ?: "", callback)
            }
            MopedMapMethodType.FK_CIRCLE_GET_BY_ID.value -> {
                val circleId = getParams(params, String::class.java)
                apiOpt.circleOptApi.getCircleById(context, map, method, circleId ?: "", callback)
            }

            //navigator
            MopedMapMethodType.FK_NAVIGATOR.value -> {
                // The navigator receives a list of points. If the JSON is not an array, the list
                // is empty.
                val navigatorParamsList = getParamList(params, MopedMapNavigatorBean::class.java)
                apiOpt.navigatorOptApi.navigator(
                    context,
                    map,
                    method,
                    navigatorParamsList,
                    callback
                )
            }
            MopedMapMethodType.FK_ROUTER_LINE.value -> {
                val routerParams = getParams(params, MopedMapRouterParams::class.java)
                apiOpt.navigatorOptApi.routePath(context, map, method, routerParams, callback)
            }
            MopedMapMethodType.FK_ROUTER_CALCULATE.value -> {
                val routerSearchParams =
                    getParams(params, MopedMapRouterSearchParams::class.java)
                apiOpt.navigatorOptApi.calculateRouteSearchResult(
                    context,
                    map,
                    method,
                    routerSearchParams,
                    callback
                )
            }
            MopedMapMethodType.FK_ROUTER_CLEAR.value -> {
                val clearType = getParams(params, String::class.java)
                apiOpt.navigatorOptApi.clearRoute(context, map, method, clearType ?: "", callback)
            }

            //location
            MopedMapMethodType.FK_REGEO_LOCATION_INFO.value -> {
                // A failed parse passes a null bean to getLocationInfo, so reverse-geocode
                // handling must accept null.
                val geoCodeBean = getParams(params, HBFMapReGeoCodeBean::class.java)
                apiOpt.locationOptApi.getLocationInfo(context, map, method, geoCodeBean, callback)
            }

            MopedMapMethodType.FK_LOCATION_TYPE_INFO.value -> {
                apiOpt.locationOptApi.getLocationType(context, map, method, callback)
            }

            //heat map
            MopedMapMethodType.FK_DRAW_HEAT_MAP.value -> {
                val heatParams = getParams(params, MopedMapHeatmapBean::class.java)
                // Heat map drawing and clearing go through mapOptApi, because the sub-API set has
                // no separate heat map member.
                apiOpt.mapOptApi.drawHeatmap(context, map, method, heatParams, callback)
            }
            MopedMapMethodType.FK_CLEAR_HEAT_MAP.value -> {
                apiOpt.mapOptApi.clearHeatmap(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_START_LOCATION.value -> {
                // Starting and stopping location use only the callback; context, map, method and
                // params are not passed on.
                apiOpt.mapOptApi.startLocation(callback)
            }
            MopedMapMethodType.FK_MAP_STOP_LOCATION.value -> {
                apiOpt.mapOptApi.stopLocation(callback)
            }
        }
    }
}
