/*
 * Adapts the map-operation interface onto the map inside an HLMapContainView, fetching it with
 * view.getHLMap() on every call rather than holding a reference. Most operations pass that map and
 * the incoming bean to HLFMapOpt. Gesture toggles, zoom steps and heatmaps are handled here
 * instead. Only the query-style calls (location, center, zoom level, distance, scale, visible
 * region) hand the callback on; the rest never answer it. The view keeps the current heatmap
 * overlay: drawHeatmap clears it first, then builds a new tile overlay and registers it back with
 * the view.
 */
package com.cytavel.fmap.amap.hlmap.api.map

import android.content.Context
import android.graphics.Color
import com.cytavel.fmap.amap.hlmap.HLMapContainView
import com.cytavel.fmap.protocol.map.HBMap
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
import com.cytavel.map.maps.CameraUpdateFactory
import com.cytavel.map.maps.model.Gradient
import com.cytavel.map.maps.model.HeatmapTileProvider
import com.cytavel.map.maps.model.LatLng
import com.cytavel.map.maps.model.TileOverlay
import com.cytavel.map.maps.model.TileOverlayOptions
import com.cytavel.map.maps.model.WeightedLatLng

class HLFMapOptApiImpl(val view: HLMapContainView) : IMapOptApi {

    override fun moveToCurrPoint(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        HLFMapOpt.moveToCurrPoint(context, view.getHLMap())
    }

    override fun moveToPoint(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapPointBean?,
        callback: IHBMapApiCallback
    ) {
        HLFMapOpt.moveToPoint(context, view.getHLMap(), params)
    }

    override fun setMapStatus(
        context: Context,
        map: HBMap,
        method: String,
        bean: MopedMapStatusBean?,
        callback: IHBMapApiCallback
    ) {
        // A null bean, or a null flag, turns the gesture on rather than leaving it as it was; for
        // example zoomEnable=false with dragEnable=null disables pinch zoom but keeps dragging
        // enabled.
        view.getHLMap().uiSettings.isZoomGesturesEnabled = bean?.zoomEnable ?: true
        view.getHLMap().uiSettings.isScrollGesturesEnabled = bean?.dragEnable ?: true
    }

    override fun startLocation(callback: IHBMapApiCallback) {

    }

    override fun stopLocation(callback: IHBMapApiCallback) {

    }

    override fun drawUpdateMap(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapUpdateParamsBean?,
        callback: IHBMapApiCallback
    ) {
        HLFMapOpt.drawUpdateMap(context, view.getHLMap(), params)
    }

    override fun drawClearMap(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        HLFMapOpt.drawClearMap(
            view.getHLMap(),
            view.cache
        )
    }

    override fun getMyLocation(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        // Unlike the other getters, this one does not pass the map, so the answer comes from
        // HLFMapOpt and the callback alone.
        HLFMapOpt.getMyLocation(callback)
    }

    override fun getCurrCenter(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        HLFMapOpt.getCurrCenter(view.getHLMap(), callback)
    }

    override fun getCurrZoomLevel(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        HLFMapOpt.getCurrZoomLevel(view.getHLMap(), callback)
    }

    override fun getPointDis(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapDistanceBean?,
        callback: IHBMapApiCallback
    ) {
        HLFMapOpt.getPointDis(params, callback)
    }

    override fun zoomMapByPoints(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapZoomBoundsBean?,
        callback: IHBMapApiCallback
    ) {
        HLFMapOpt.zoomMapByPoints(context, view.getHLMap(), params)
    }

    override fun zoomMapByPointsAnim(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapZoomBoundsBean?,
        callback: IHBMapApiCallback
    ) {
        HLFMapOpt.zoomMapByPointsAnim(context, view.getHLMap(), params)
    }

    override fun zoomOut(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        // Animates the camera instead of jumping it; zoomIn below works the same way in the other
        // direction.
        view.getHLMap().animateCamera(CameraUpdateFactory.zoomOut())
    }

    override fun zoomIn(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        view.getHLMap().animateCamera(CameraUpdateFactory.zoomIn())
    }

    override fun getScalePrePixel(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        HLFMapOpt.getScalePrePixel(view.getHLMap(), callback)
    }

    override fun getVisibleRegion(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        HLFMapOpt.getVisibleRegion(view.getHLMap(), callback)
    }

    override fun setPointToCenter(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapScreenCoordinateBean?,
        callback: IHBMapApiCallback
    ) {
        HLFMapOpt.setPointToCenter(view.getHLMap(), params)
    }

    override fun setUserLocationIcon(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapIConBean?,
        callback: IHBMapApiCallback
    ) {
        HLFMapOpt.setLocationIcon(context, view.getHLMap(), params)
    }

    override fun drawHeatmap(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapHeatmapBean?,
        callback: IHBMapApiCallback
    ) {
        // The old overlay is cleared before the null checks, so a call with null params or null
        // points still removes the current heatmap.
        clearHeatmap(context, map, method, callback)
        params ?: return
        val points = params.points ?: return
        // The intensity of each point becomes the weight of its WeightedLatLng, and the order of
        // the input list is kept.
        val weightedPoints = points.map {
            WeightedLatLng(
                LatLng(it.latitude, it.longitude),
                it.intensity
            )
        }
        val overlayOptions = TileOverlayOptions()
        // The default gradient is used unless both lists are present and the same length; 3 colors
        // with 2 start points keep the default.
        var gradient = HeatmapTileProvider.DEFAULT_GRADIENT
        val colorList = params.gradientColor
        val pointList = params.gradientStartPoints
        if (colorList != null && pointList != null && colorList.size == pointList.size) {
            // A bad color string does not reject the gradient; convertColor turns that entry black
            // and the other colors stay.
            val colorInt = colorList.map { convertColor(it) }
            gradient = Gradient(colorInt.toIntArray(), pointList.toFloatArray())
        }
        // Radius and transparency go to the builder exactly as given, with no range check here.
        val tileOverlay =
            HeatmapTileProvider.Builder().weightedData(weightedPoints).radius(params.radius)
                .opacity(params.transparency).gradient(gradient).build()
        overlayOptions.tileProvider(tileOverlay)
        // The overlay is stored on the view so that the next clearHeatmap, or the clear at the
        // start of drawHeatmap, can remove it.
        val tile: TileOverlay = view.getHLMap().addTileOverlay(overlayOptions)
        view.setHeatmapOverlay(tile)
    }

    // Parses an "AARRGGBB" hex string; falls back to black.
    private fun convertColor(colorStr: String): Int {
        // Exactly eight hex digits are required. A six-digit RRGGBB string with no alpha gives
        // black. "FF0000FF" gives a=255, r=0, g=0, b=255, which is opaque blue.
        if (colorStr.length != 8) {
            return Color.BLACK
        }
        return try {
            // Each two-character pair is decoded as hex through the "0x" prefix. A non-hex pair
            // throws NumberFormatException, which the catch below turns into black.
            val a = Integer.decode("0x" + colorStr.substring(0, 2))
            val r = Integer.decode("0x" + colorStr.substring(2, 4))
            val g = Integer.decode("0x" + colorStr.substring(4, 6))
            val b = Integer.decode("0x" + colorStr.substring(6, 8))
            Color.argb(a, r, g, b)
        } catch (e: Exception) {
            Color.BLACK
        }
    }

    override fun clearHeatmap(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        // A failure while clearing is printed and swallowed. This way drawHeatmap still goes on to
        // add its new overlay.
        try {
            view.clearHeatmapOverlay()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
