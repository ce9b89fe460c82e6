/*
 * Adapts map-operation requests to the AMap SDK for one map view: each call casts the held view to
 * MopedMapContainView and passes its map manager, and sometimes its context or cache, to
 * MopedMapOpt helpers or to the SDK map directly. Results reach the caller only through the
 * supplied callback, which methods that don't pass it on never invoke, apart from the location
 * start and stop calls. The heatmap path keeps one overlay per view: drawHeatmap first clears the
 * previous one through the container, then builds a weighted tile provider with an optional custom
 * gradient and hands the new overlay back to the container.
 */
package com.cytavel.fmap.amap.api.map

import android.content.Context
import android.graphics.Color
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.Gradient
import com.amap.api.maps.model.HeatmapTileProvider
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.TileOverlayOptions
import com.amap.api.maps.model.WeightedLatLng
import com.cytavel.fmap.amap.MopedMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.api.func.IMapOptApi
import com.cytavel.fmap.protocol.map.beans.map.MopedMapDistanceBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapHeatmapBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapUpdateParamsBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapZoomBoundsBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapScreenCoordinateBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapStatusBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

/**
 * Every operation relies on the view given here being a MopedMapContainView.
 */
internal class HBMapOptApiImpl(val view: IHBFMapBaseView) : IMapOptApi {

    /**
     * The cast runs on each access, so a view of another type throws ClassCastException at the
     * first operation rather than at construction.
     */
    private val containView: MopedMapContainView
        get() = view as MopedMapContainView


    override fun moveToCurrPoint(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        MopedMapOpt.moveToCurrPoint(context, containView.mapManager)
    }

    override fun moveToPoint(
        context: Context,
        map: HBMap,
        method: String,
        bean: MopedMapPointBean?,
        callback: IHBMapApiCallback
    ) {
        MopedMapOpt.moveToPoint(context, containView.mapManager, bean)
    }

    override fun setMapStatus(
        context: Context,
        map: HBMap,
        method: String,
        bean: MopedMapStatusBean?,
        callback: IHBMapApiCallback
    ) {
        val mapManager = containView.mapManager
        // A null bean enables both gestures; otherwise each flag is copied from the bean, and the
        // ?. chain does nothing when map or uiSettings is null.
        mapManager.map?.uiSettings?.isZoomGesturesEnabled =
            bean == null || bean.zoomEnable
        mapManager.map?.uiSettings?.isScrollGesturesEnabled =
            bean == null || bean.dragEnable
    }


    override fun drawUpdateMap(
        context: Context,
        map: HBMap,
        method: String,
        bean: MopedMapUpdateParamsBean?,
        callback: IHBMapApiCallback
    ) {
        MopedMapOpt.drawUpdateMap(context, containView.mapManager, bean)
    }

    override fun drawClearMap(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        // Unlike the other draw calls, this also hands the container's cache to the helper.
        MopedMapOpt.drawClearMap(containView.mapManager, containView.getCache())
    }

    override fun getMyLocation(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        // Only the callback is passed on; no map manager is needed to report the location.
        MopedMapOpt.getMyLocation(callback)
    }

    override fun getCurrCenter(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        MopedMapOpt.getCurrCenter(containView.mapManager, callback)
    }

    override fun getCurrZoomLevel(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        MopedMapOpt.getCurrZoomLevel(containView.mapManager, callback)
    }

    override fun getPointDis(
        context: Context,
        map: HBMap,
        method: String,
        bean: MopedMapDistanceBean?,
        callback: IHBMapApiCallback
    ) {
        // Needs neither context nor map manager, only the bean's data and the callback.
        MopedMapOpt.getPointDis(bean, callback)
    }

    override fun zoomMapByPoints(
        context: Context,
        map: HBMap,
        method: String,
        bean: MopedMapZoomBoundsBean?,
        callback: IHBMapApiCallback
    ) {
        MopedMapOpt.zoomMapByPoints(context, containView.mapManager, bean)
    }


    override fun zoomMapByPointsAnim(
        context: Context,
        map: HBMap,
        method: String,
        bean: MopedMapZoomBoundsBean?,
        callback: IHBMapApiCallback
    ) {
        MopedMapOpt.zoomMapByPointsAnim(context, containView.mapManager, bean)
    }

    override fun zoomOut(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        // Animates the camera one zoom level out from its current zoom; zoomIn below goes one
        // level in.
        containView.mapManager.map.animateCamera(CameraUpdateFactory.zoomOut())
    }

    override fun zoomIn(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        containView.mapManager.map.animateCamera(CameraUpdateFactory.zoomIn())
    }

    override fun getScalePrePixel(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        MopedMapOpt.getScalePrePixel(containView.mapManager, callback)
    }

    override fun getVisibleRegion(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        MopedMapOpt.getVisibleRegion(containView.mapManager, callback)
    }

    override fun setPointToCenter(
        context: Context,
        map: HBMap,
        method: String,
        bean: MopedMapScreenCoordinateBean?,
        callback: IHBMapApiCallback
    ) {
        MopedMapOpt.setPointToCenter(containView.mapManager, bean)
    }

    override fun setUserLocationIcon(
        context: Context,
        map: HBMap,
        method: String,
        bean: MopedMapIConBean?,
        callback: IHBMapApiCallback
    ) {
        MopedMapOpt.setLocationIcon(context, containView.mapManager, bean)
    }

    override fun clearHeatmap(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        // Any exception while removing the overlay is printed and swallowed, so drawHeatmap, which
        // calls this first, always continues.
        try {
            containView.clearHeatmapOverlay()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun drawHeatmap(
        context: Context,
        map: HBMap,
        method: String,
        bean: MopedMapHeatmapBean?,
        callback: IHBMapApiCallback
    ) {
        // Clearing comes before the null checks, so a null bean or a null points list still
        // removes the old heatmap and leaves none drawn.
        clearHeatmap(context, map, method, callback)
        if (bean == null) {
            return
        }
        val points = bean.points ?: return
        // Each point's intensity becomes its weight in the heatmap.
        val weightedLatLngs = points.map {
            WeightedLatLng(LatLng(it.latitude, it.longitude), it.intensity)
        }
        val mapManager = containView.mapManager
        val options = TileOverlayOptions()
        // The SDK default gradient is kept unless both custom lists are present and equal in
        // length; for example three colors with two start points falls back to the default.
        var gradient = HeatmapTileProvider.DEFAULT_GRADIENT
        val gradientColor = bean.gradientColor
        val gradientStartPoints = bean.gradientStartPoints
        if (gradientColor != null && gradientStartPoints != null && gradientColor.size == gradientStartPoints.size) {
            // Each color string goes through convertColor, so a malformed entry turns black
            // instead of failing the whole gradient.
            val colorList = gradientColor.map { color ->
                convertColor(color)
            }.toIntArray()
            val startPointList = gradientStartPoints.toFloatArray()
            gradient = Gradient(colorList, startPointList)
        }
        options.tileProvider(HeatmapTileProvider.Builder()
            .weightedData(weightedLatLngs)
            .radius(bean.radius)
            .transparency(bean.transparency)
            .gradient(gradient)
            .build())
        // The new overlay is handed to the container, which clearHeatmap later asks to remove it.
        val overlay = mapManager.map.addTileOverlay(options)
        containView.setHeatmapOverlay(overlay)
    }

    // Parses an "AARRGGBB" hex string; anything malformed yields opaque black.
    private fun convertColor(color: String): Int {
        // Length is checked first, so a six-digit RRGGBB string or one with a leading # returns
        // black.
        if (color.length != 8) {
            return Color.BLACK
        }
        return try {
            // For example "80FF0000" gives alpha 128, red 255, green 0, blue 0, a half-transparent
            // red; a non-hex pair such as "GG" makes Integer.decode throw, and the catch returns
            // black.
            val alpha = Integer.decode("0x" + color.substring(0, 2))
            val red = Integer.decode("0x" + color.substring(2, 4))
            val green = Integer.decode("0x" + color.substring(4, 6))
            val blue = Integer.decode("0x" + color.substring(6, 8))
            Color.argb(alpha, red, green, blue)
        } catch (e: Exception) {
            Color.BLACK
        }
    }

    override fun startLocation(callback: IHBMapApiCallback) {
        containView.startLocation()
        // Reports true right after asking the container to start, without waiting for a location
        // fix.
        callback.onResult(true)
    }

    override fun stopLocation(callback: IHBMapApiCallback) {
        containView.stopLocation()
        // Likewise reports true as soon as the container has been told to stop.
        callback.onResult(true)
    }
}
