/*
 * Shows recommended pickup spots and area polygons on an AMap and moves the camera onto them. When
 * a camera move ends, either through the internal listener or through onCameraMoved, attachNearby
 * first tries an area overlay and then a visible marker near the new target. If neither attaches,
 * requestSpots fetches fresh data on an IO coroutine, stores the area and spot fields, rebuilds
 * overlays and markers on Main, and then selects a spot or falls back to reverse geocoding.
 * suppressCameraChange is raised before programmatic camera moves so the camera event they cause
 * is skipped once. Exposure and selection events go to RecommendTracker.
 */
package com.cytavel.recommend.component

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.pickupspot.AreaInfo
import com.amap.pickupspot.ErrorListener
import com.amap.pickupspot.RecommendSpotManager.AreaInfoListener
import com.amap.pickupspot.RecommendSpotManager.SpotListener
import com.autonavi.base.amap.mapcore.Rectangle
import com.cytavel.map.model.aoi.AoiInfo
import com.cytavel.map.model.aoi.AoiStoreyRecommendPoint
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.service.MapQueryFacade
import com.cytavel.publicbundle.util.DeviceUtils
import com.cytavel.recommend.config.ResultCode
import com.cytavel.recommend.model.LatLngCoordinate
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.model.StickSource
import com.cytavel.recommend.recommend.SpotRecommender
import com.cytavel.recommend.spotstatus.RecommendAbTestConfig
import com.cytavel.recommend.spotstatus.RecommendTracker
import com.cytavel.recommend.spotstatus.getApp
import com.cytavel.recommend.ubt.HLRecExposeShowUbt
import com.cytavel.recommend.ubt.HLRecExposeStickUbt
import com.cytavel.recommend.ubt.HLRecExtraUbt
import com.cytavel.recommend.ubt.HLRecSpotUbt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * The context is used only for its application context and the A/B config reads. The marker click
 * listener is always registered; the camera listener is registered only when isGdMap is false.
 */
class RecommendSpotManager(
    context: Context,
    private val aMap: AMap,
    hlRecommendSpotOption: HLRecommendSpotOptions,
) {

    companion object {
        /**
         * Both keys are copied into every reverse-geocode query built by requestRegeo.
         */
        const val APP_KEY = "YOUR_APP_KEY"
        const val SECRET_KEY = "YOUR_SECRET_KEY"

        /**
         * Search radius passed to the reverse-geocode query in requestRegeo.
         */
        const val REGEO_RADIUS = 100f

        /**
         * MODE_SINGLE is only the initial searchType. Each successful fetch overwrites searchType
         * with the response page, and a value of 2 turns off automatic spot selection.
         */
        const val MODE_SINGLE = 1

        const val MODE_MULTI = 2

        /**
         * Zoom level used by moveToPoint.
         */
        const val DEFAULT_ZOOM = 17f
    }

    /**
     * 停靠点回调，重复设置会覆盖
     */
    interface SpotCallback {
        /** 选中停靠点  */
        fun onSpotSelected(info: HLRecommendSpotInfo)

        /** 吸附失败时回调逆地理编码结果  */
        fun onRegeo(address: HLReGeoAddress?)
    }

    /** 当前区域  */
    private var currentArea: RecommendAreaOverlay? = null
    /**
     * The overlay currently shown as selected. selectAreaOverlay compares against it to decide
     * between re-picking a spot and rebuilding markers; notifyAreas resets it to currentArea.
     */
    private var lastSelectedArea: RecommendAreaOverlay? = null
    /**
     * Primary area from the last fetch whose first element was non-null. A non-empty shape sends
     * requestSpots down the area branch.
     */
    private var areaInfo: AoiInfo? = null
    /**
     * Other areas from the same response; each one with a non-empty shape becomes an overlay in
     * areaViews.
     */
    private var areaList: MutableList<AoiInfo>? = ArrayList()
    /**
     * Overlays built from areaList. currentArea is kept separately and is not in this list.
     */
    private var areaViews: MutableList<RecommendAreaOverlay> = ArrayList()

    /** 附近停靠点列表  */
    private var spotInfos: MutableList<HLRecommendSpotInfo>? = null

    /** 附近停靠点标记  */
    private var spotMarkers: MutableList<SpotMarkerController> = ArrayList()

    /** 当前选中的停靠点  */
    private var selectedSpot: SpotMarkerController? = null

    /**
     * Markers are created only when this is non-null; otherwise addSpotMarkers builds nothing but
     * still refreshes.
     */
    private val appContext: Context?
    private val spotOption: HLRecommendSpotOptions

    /**
     * Filled from the response requestId. When it equals "81", selectNearbyOrFirst picks the first
     * marker without any distance check.
     */
    private var cityCode: String? = ""

    var visible = false

    /** 吸附失败时是否请求逆地理编码  */
    var listEnabled: Boolean = true

    var enabled: Boolean = true

    /** 同时显示的停靠点数量上限  */
    var minSpotCount: Int = 3

    /**
     * When this is 2 after a fetch, requestSpots skips selection and goes straight to the
     * reverse-geocode fallback.
     */
    var searchType: Int? = MODE_SINGLE

    var autoAttach: Boolean = true

    /** 半径  */
    private var searchRadius = 500

    /** 距离阈值  */
    private var distanceThreshold = 150

    /** 算距离方式 */
    private var distanceMode = 1

    /** 相机位置与上次记录的位置相同  */
    var cameraIdle: Boolean = false

    /** 下次相机移动结束不处理  */
    private var suppressCameraChange = false

    /** 最近一次吸附是否成功  */
    private var cameraUnchanged = false

    /** 上次相机位置  */
    private var lastCameraTarget: LatLng? = null

    var tapMode: Int = MODE_MULTI

    private var spotCallback: SpotCallback? = null

    var errorListener: ErrorListener? = null

    private var markerListener: SpotListener? = null

    private var areaListener: AreaInfoListener? = null

    /**
     * Read once, lazily. When true, no camera listener is registered, so the host must call
     * onCameraMoved, and focusSpot delegates to selectSpot, which finishes the selection only
     * after the camera animation ends.
     */
    private val isGdMap: Boolean by lazy {
        RecommendAbTestConfig.isOptimizeHLRecEnabled(context)
    }
    private val cameraListener = object : AMap.OnCameraChangeListener {
        override fun onCameraChange(cameraPosition: CameraPosition) = Unit

        // cameraIdle is cleared on every finished move and is set again only by a later
        // isSameLocation call. A suppressed event consumes the flag once and records the target
        // without trying to attach.
        override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
            Log.d("HLRecommendSpotManager", "onCameraChangeFinish: 自研内部")
            Log.d(
                "HLRecommendSpotManager",
                "onCameraChangeFinish:" + cameraPosition.target + " "
            )
            cameraIdle = false
            if (suppressCameraChange) {
                suppressCameraChange = false
                lastCameraTarget = cameraPosition.target
                return
            }
            handleCameraMoved(cameraPosition)
            // The target is recorded after handling because handleCameraMoved compares the new
            // target with the previous one.
            lastCameraTarget = cameraPosition.target
        }
    }

    private var provider: SpotRecommender
    var stickSource: StickSource

    init {
        appContext = context.getApplicationContext()
        spotOption = hlRecommendSpotOption
        // SpotRecommender receives searchRadius as it is at construction time.
        provider = SpotRecommender(getApp(), searchRadius)
        stickSource = StickSource.LOCATION
        // The second value of the grey config replaces the default cap of 3 visible markers.
        minSpotCount = RecommendAbTestConfig.getSelfRecGrey(context).second

        //监听地图变化
        if (!isGdMap) {
            aMap.addOnCameraChangeListener(cameraListener)
        }
        //地图点击
        aMap.addOnMarkerClickListener { marker: Marker ->
            onMarkerClicked(marker)
            // Returning true marks the click as consumed, so AMap skips its default marker click
            // handling.
            return@addOnMarkerClickListener true
        }
    }

    /**
     * Entry point for hosts that forward camera events themselves. Unlike handleCameraMoved, it
     * does not compare targets; it relies on cameraIdle as left by the most recent isSameLocation
     * call, for example the one in focusSpot.
     */
    fun onCameraMoved(pos: CameraPosition) {
        if (suppressCameraChange) {
            // The skipped event only clears the flag; lastCameraTarget is not updated on this
            // path.
            resetSuppressCameraChange()
            return
        }
        if (cameraIdle && spotMarkers.isNotEmpty()) {
            refreshMarkers()
        } else {
            val target = pos.target
            if (target != null && attachNearby(target)) {
                return
            }
            requestSpots(pos.target)
        }
        lastCameraTarget = pos.target
    }

    fun resetSuppressCameraChange() {
        suppressCameraChange = false
    }

    /**
     * 处理相机移动事件
     * - 相机位置未变且已有停靠点标记时，重新计算标记
     * - 否则根据当前位置尝试吸附(区域、停靠点)，失败则重新请求
     */
    private fun handleCameraMoved(position: CameraPosition) {
        // The targets count as the same when both coordinates differ by less than 5e-6 degrees. In
        // that case only the marker layout is recalculated for the new zoom or projection, with no
        // attach and no request.
        if (isSameLocation(lastCameraTarget, position.target) && spotMarkers.isNotEmpty()) {
            refreshMarkers()
            return
        }
        val target = position.target
        // attachNearby returns false whenever no markers exist, so the first move after clearing
        // always leads to a fetch.
        if (target != null && attachNearby(target)) {
            return
        }
        requestSpots(position.target)
    }

    /**
     * 尝试吸附到当前位置
     *
     * 停靠点列表不为空时，先尝试吸附到所在区域；
     * 不在任何区域内时清理区域，再尝试吸附到附近的停靠点
     */
    private fun attachNearby(lng: LatLng): Boolean {
        // Areas are tried only while markers exist. When the point is outside every area, the
        // overlays are removed but the markers stay, and a nearby marker may still be chosen.
        if (spotMarkers.isNotEmpty()) {
            var attached = selectAreaAt(lng)
            if (!attached) {
                clearAreas()
                attached = selectNearbySpot(lng)
            }
            return attached
        }
        return false
    }

    /**
     * currentArea is checked first. Otherwise areaViews are scanned in list order, and the first
     * overlay that contains the point is selected with animate set to true.
     */
    private fun selectAreaAt(lng: LatLng): Boolean {
        if (currentArea == null || !currentArea!!.containsPoint(lng)) {
            for (area in areaViews) {
                if (area.containsPoint(lng)) {
                    selectAreaOverlay(area, area.storeyName, true)
                    return true
                }
            }
            return false
        }
        // Re-selecting the area that is already current does not rebuild markers when the storey
        // is unchanged; selectAreaOverlay then only picks a spot again.
        selectAreaOverlay(currentArea!!, currentArea!!.storeyName, true)
        return true
    }

    private fun selectAreaOverlay(
        overlay: RecommendAreaOverlay,
        storey: String?,
        animate: Boolean
    ) {
        // Same area and storey as before: no marker rebuild, only a spot is picked again.
        if (overlay == lastSelectedArea && storey == lastSelectedArea?.storeyName) {
            // With animate set, the nearest visible marker is focused at any distance. Without it,
            // only a marker within distanceThreshold is focused, so nothing may be selected.
            aMap.cameraPosition?.target?.let { lng ->
                if (animate) {
                    selectNearestSpotOnMap(lng)
                } else {
                    selectNearbySpot(lng)
                }
            }
            return
        }
        // Switching overlays hides the previous polygon and shows the new one; the same overlay
        // with another storey keeps its visibility.
        if (lastSelectedArea != overlay) {
            lastSelectedArea?.setVisible(false)
            lastSelectedArea = overlay
            overlay.setVisible(true)
        }
        lastSelectedArea?.storeyName = storey
        // The spot list is replaced by the spots of this storey, and addSpotMarkers clears the old
        // markers and lays out the new ones before a spot is selected.
        spotInfos = lastSelectedArea?.getSpotsByStorey(storey)?.toMutableList()
        addSpotMarkers(spotInfos)
        aMap.cameraPosition?.target?.let { center ->
            cameraUnchanged = selectNearbyOrFirst(center)
            if (!cameraUnchanged) {
                fetchRegeoFallback(center)
            }
        }
        val listener = areaListener
        if (listener != null) {
            // Parent name comes from the overlay's area data, and the storey is used as both name
            // and id.
            val areaInfo = AreaInfo()
            areaInfo.setParentName(overlay.spotInfo?.showName)
            areaInfo.setName(storey)
            areaInfo.setId(storey)
            listener.onAreaSelected(areaInfo)
        }
    }

    /**
     * Walks the visible markers that have a location. Index 0 seeds the minimum and each smaller
     * distance replaces it, with no threshold. Returns false when no marker is kept.
     */
    private fun selectNearestSpotOnMap(lng: LatLng): Boolean {
        var minDistance = 0.0
        var nearest: SpotMarkerController? = null
        for ((index, spot) in spotMarkers.withIndex()) {
            if (spot.isVisible() && spot.getLocation() != null) {
                val spotLatLng = spot.getLocation()!!.toALatLng()
                val distance = distanceBetween(lng, spotLatLng)
                if (index == 0 || distance < minDistance) {
                    nearest = spot
                    minDistance = distance
                }
            }
        }
        if (nearest == null) return false
        focusSpot(nearest, false)
        return true
    }

    /**
     * Returns on the first visible marker within the threshold in list order, not on the closest
     * one. The threshold defaults to distanceThreshold and is in meters or pixels depending on
     * distanceMode. Example: with the default 150, a marker 120 m away is focused; with a
     * threshold of 100 it is skipped.
     */
    private fun selectNearbySpot(lng: LatLng, threshold: Int? = null): Boolean {
        for (spot in spotMarkers) {
            if (spot.isVisible() && spot.getLocation() != null) {
                val spotLatLng = spot.getLocation()!!.toALatLng()
                val distance = distanceBetween(lng, spotLatLng)
                if (distance <= (threshold ?: distanceThreshold)) {
                    focusSpot(spot, false)
                    return true
                }
            }
        }
        return false
    }

    /**
     * suppressCameraChange is not set here, so the camera event that ends this animation goes
     * through the normal attach-or-fetch path.
     */
    fun moveToPoint(point: LatLngCoordinate) {
        aMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(point.lat, point.lng),
                DEFAULT_ZOOM
            )
        )
    }

    /**
     * When inside an area or when cityCode is "81", the first marker is focused regardless of
     * distance. Otherwise selection uses the distance threshold, optionally overridden by the
     * caller.
     */
    private fun selectNearbyOrFirst(lng: LatLng, threshold: Int? = null): Boolean {
        if (spotMarkers.isNotEmpty()) {
            if (cityCode == "81" || currentArea != null) {
                focusSpot(spotMarkers[0], false)
                return true
            }
            return selectNearbySpot(lng, threshold)
        }
        return false
    }

    fun onSpotIndex(i: Int) {
    }

    /**
     * Markers are compared only by title, so two markers whose titles are both null also count as
     * the same.
     */
    private fun isSameSpot(
        d1: SpotMarkerController,
        d2: SpotMarkerController
    ): Boolean {
        return d1.getSpotInfo()?.title == d2.getSpotInfo()?.title
    }

    /**
     * Checks only the markers at indices below count that are currently visible.
     * updateMarkerStates passes the marker's own index, so each marker is tested only against
     * markers laid out before it.
     */
    private fun hasNearbySpot(spot: SpotMarkerController, count: Int): Boolean {
        if (count > 0) {
            var i = 0
            while (i < count) {
                val other = spotMarkers[i]
                if (other.isVisible() && (overlaps(spot.getBounds(), other.getBounds()) || isSameSpot(
                        spot,
                        other
                    ))
                ) {
                    return true
                }
                i++
            }
        }
        return false
    }

    /**
     * Both inputs must be non-null and each axis must differ by less than 5e-6 degrees. Example: a
     * 0.000003 shift on both axes is the same location, but 0.00001 is not. As a side effect, the
     * result is stored in cameraIdle.
     */
    private fun isSameLocation(
        a: LatLng?,
        b: LatLng?
    ): Boolean {
        var same = false
        if ((a != null) && (b != null)) {
            val durX: Double = java.lang.Math.abs(a.longitude - b.longitude)
            val durY: Double = java.lang.Math.abs(a.latitude - b.latitude)
            if (durX < 5e-06 && durY < 5e-06) {
                same = true
            }
        }
        cameraIdle = same
        return same
    }

    @Synchronized
    private fun overlaps(rectangle: Rectangle?, rectangle1: Rectangle?): Boolean {
        // A null rectangle never overlaps anything.
        return if (rectangle == null || rectangle1 == null) {
            false
        } else {
            // Compares doubled centers with the summed sizes on each axis. Example: x ranges 0..10
            // and 8..20 give |10-28|=18 < 10+12=22, so they overlap; 0..10 and 10..20 give 20 <
            // 20, false, so touching edges do not count.
            kotlin.math.abs((rectangle.left + rectangle.right) - (rectangle1.left + rectangle1.right)) < rectangle.right - rectangle.left + rectangle1.right - rectangle1.left && kotlin.math.abs(
                (rectangle.top + rectangle.bottom) - (rectangle1.top + rectangle1.bottom)
            ) < rectangle.bottom - rectangle.top + rectangle1.bottom - rectangle1.top
        }
    }

    /** 判断两点距离， mode=1, 高德方式，mode=2 屏幕像素方式，默认使用方式1  */
    private fun distanceBetween(lng: LatLng, lng1: LatLng): Double {
        // Only mode 2 measures screen pixels through the current projection, so the result depends
        // on zoom. Every other mode value uses the straight-line distance in meters.
        val mDistance =
            if (distanceMode == 2) run {
                //像素距离算法
                val p1 = aMap.projection.toScreenLocation(lng)
                val p2 = aMap.projection.toScreenLocation(lng1)
                sqrt(
                    (p1.x.toDouble() - p2.x).pow(2.0) + (p1.y.toDouble() - p2.y).pow(
                        2.0
                    )
                )
            } else {
                AMapUtils.calculateLineDistance(lng1, lng).toDouble()
            }
        return mDistance
    }

    /** 请求指定位置附近的停靠点 */
    @Synchronized
    fun requestSpots(lng: LatLng?, poi: RecommendPoi? = null) {
        // A null position does nothing; no callback fires.
        if (lng == null) {
            return
        }
        // Each call starts its own coroutine. @Synchronized covers only the launch, so overlapping
        // requests can finish in any order, and the last one written wins.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val spotResult = provider.fetchSpots(lng)
                // When first is null, the previous area and spot data stay and the failure branch
                // below runs.
                if (spotResult?.first != null) {
                    // Response fields are mapped onto state: aoi and aois become the areas,
                    // requestId becomes cityCode, page becomes searchType, and total == 2 sets
                    // visible.
                    areaInfo = spotResult.first?.aoi
                    areaList = spotResult.first?.aois
                    spotInfos = spotResult.second?.toMutableList()
                    cityCode = spotResult.first?.requestId
                    searchType = spotResult.first?.page
                    visible = spotResult.first?.total == 2
                }
                withContext(Dispatchers.Main) {
                    // A pageCount of 20003 is reported as the error code mapped by ResultCode.
                    // Areas are reset for the listener while existing markers stay on the map.
                    if (spotResult?.first?.pageCount == 20003) {
                        errorListener?.onError(
                            ResultCode.mapToResultCode(spotResult?.first?.pageCount),
                            "请求失败"
                        )
                        areaListener?.onAreasUpdated(null)
                    } else if (spotResult?.first != null && spotInfos != null) {
                        errorListener?.onError(10000, "请求成功")
                        // A primary area with a non-empty shape goes through notifyAreas, which
                        // rebuilds both overlays and markers. Otherwise only markers are drawn and
                        // listeners receive no areas.
                        if (!TextUtils.isEmpty(if (areaInfo != null) areaInfo!!.shape else "")) {
                            notifyAreas(if (areaInfo != null) areaInfo!!.needCard else null)
                        } else {
                            addSpotMarkers(spotInfos)
                            areaListener?.onAreasUpdated(null)
                        }
                        cameraUnchanged = if (searchType == 2) {
                            false
                        } else {
                            // A null or negative pageSize falls back to distanceThreshold.
                            // Example: pageSize 80 only attaches to a spot within 80, while -1
                            // uses the configured threshold.
                            val pageSize = spotResult?.first?.pageSize
                            val limit =
                                if (pageSize == null || pageSize <= -1) null else pageSize
                            selectNearbyOrFirst(lng, limit)
                        }
                        if (!cameraUnchanged) {
                            //吸附失败
                            Log.d("RecommendSpotManagerGD", "requestRecommendSpot: ")
                            fetchRegeoFallback(lng)
                        }
                    } else {
                        errorListener?.onError(-1, "请求失败")
                        areaListener?.onAreasUpdated(null)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun notifyAreas(areas: Boolean?) {
        // When the primary area has an id and storey data, the spot list is replaced by the first
        // storey's points.
        if (areaInfo != null && areaInfo?.id != "" && (areaInfo?.storeyRecommendPoints?.isNotEmpty() == true)) {
            spotInfos = toSpotInfos(areaInfo!!.storeyRecommendPoints[0].recommendPoints, areaInfo!!)
        }
        rebuildAreaViews()
        // Marking currentArea as already selected means a later selectAreaAt on it does not toggle
        // visibility again.
        lastSelectedArea = currentArea
        val list: MutableList<AreaInfo> = ArrayList()
        // One AreaInfo is added per storey, first for the primary area and then for each area in
        // areaList.
        if (areaInfo != null) {
            for (s in areaInfo!!.storeys) {
                val area = AreaInfo()
                area.setParentName(areaInfo!!.showName)
                area.setName(s)
                area.setId(s)
                list.add(area)
            }
        }
        if (areaList != null) {
            for (areaInfo in areaList!!) {
                for (s in areaInfo.storeys) {
                    val area = AreaInfo()
                    area.setParentName(areaInfo.showName)
                    area.setName(s)
                    area.setId(s)
                    list.add(area)
                }
            }
        }
        // The list is delivered only when the needCard flag is true; a false or null flag sends
        // null.
        if (areas == true) {
            areaListener?.onAreasUpdated(list)
        } else {
            areaListener?.onAreasUpdated(null)
        }
    }

    private fun clearAreas() {
        // Polygons are removed from the map and the overlay references are dropped; exceptions are
        // printed and swallowed.
        try {
            if (currentArea != null) {
                currentArea!!.setVisible(false)
                currentArea!!.removePolygon()
                currentArea = null
            }
            for (area in areaViews) {
                area.removePolygon()
            }
            areaViews.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An area with an empty shape gets no overlay. New overlays start hidden until selected.
     */
    private fun createAreaView(area: AoiInfo): RecommendAreaOverlay? {
        if (area.shape != "") {
            val view = RecommendAreaOverlay(aMap, spotOption, area)
            view.setVisible(false)
            return view
        }
        return null
    }

    /**
     * Only the primary overlay is shown right away. spotInfos must already be set, because markers
     * are rebuilt from it at the end.
     */
    private fun rebuildAreaViews() {
        clearAreas()
        if (areaInfo != null) {
            currentArea = createAreaView(areaInfo!!)
            if (currentArea != null) {
                currentArea!!.setVisible(true)
            }
        }
        if (areaList != null) {
            for (info in areaList!!) {
                val overlay: RecommendAreaOverlay = createAreaView(info) ?: continue
                areaViews.add(overlay)
            }
        }
        addSpotMarkers(spotInfos)
    }

    @Synchronized
    private fun addSpotMarkers(list: List<HLRecommendSpotInfo>?) {
        clearSpots()
        if (list != null) {
            if (appContext != null) {
                for (info in list) {
                    spotMarkers.add(
                        SpotMarkerController(
                            appContext,
                            aMap,
                            info,
                            spotOption
                        )
                    )
                }
            }
            refreshMarkers()
        }
    }

    @Synchronized
    fun clearSpots() {
        try {
            selectedSpot = null
            for (spot in spotMarkers) {
                spot.remove()
            }
            spotMarkers.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 刷新所有停靠点标记的显示状态
     *
     * 无论成功或异常，都会调用 reportSnapshot() 上报当前的标记
     */
    private fun refreshMarkers() {
        try {
            updateMarkerStates()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            reportSnapshot()
        }
    }

    private fun reportSnapshot() {
        // Passes a new list of the current markers and areaInfo.copy() to the exposure report.
        reportSpots(ArrayList(spotMarkers), areaInfo?.copy())
    }

    /**
     * 计算所有停靠点标记的显示状态
     *
     * 前两个标记依次尝试两种状态，仍重叠时只显示第一个；
     * 其余标记在数量上限内依次尝试两种状态，与前面已显示的标记重叠则隐藏
     */
    private fun updateMarkerStates() {
        // An empty list returns immediately, and refreshMarkers still reports the empty snapshot.
        if (spotMarkers.isEmpty()) return

        // 隐藏全部标记并刷新屏幕矩形
        for (marker in spotMarkers) {
            marker.updateRect()
            marker.setVisible(false)
        }
        // Exactly one marker here; it is shown in whatever state it already has.
        if (spotMarkers.size < 2) {
            spotMarkers[0].setVisible(true)
            return
        }

        val mParentMarker = spotMarkers[0]
        val mFirstChild = spotMarkers[1]

        // 前两个标记在各种状态组合下是否都重叠
        var instersects = true
        var i = 0
        // Tries parent states 0 and 1, each against child states 0 and 1, and stops at the first
        // pair that neither overlaps nor shares a title. Both markers keep that pair of states.
        while (true) {
            mParentMarker.setState(i)
            mParentMarker.updateRect()
            for (j in 0 until 2) {
                mFirstChild.setState(j)
                mFirstChild.updateRect()
                if (!overlaps(mParentMarker.getBounds(), mFirstChild.getBounds()) &&
                    !isSameSpot(mParentMarker, mFirstChild)
                ) {
                    instersects = false
                    break
                }
            }
            // The loop ends after parent state 1 has been tried, so at most four combinations are
            // checked.
            if (!instersects || i >= 1) {
                break
            }
            i++
        }

        mParentMarker.setVisible(true)
        var count: Int
        // When all four combinations collide, the child is hidden and the parent goes back to
        // state 0 with a fresh rectangle.
        if (instersects) {
            mFirstChild.setVisible(false)
            mParentMarker.setState(0)
            mParentMarker.updateRect()
            count = 1
        } else {
            mFirstChild.setVisible(true)
            mFirstChild.updateRect()
            count = 2
        }

        // 遍历其余停靠点，未超出数量上限且不重叠时显示
        for (index in 2 until spotMarkers.size) {
            val child = spotMarkers[index]
            // minSpotCount caps the total number of visible markers. Example: cap 3 with 5 markers
            // and both leading markers visible means marker 2 is shown if it fits, and markers 3
            // and 4 are hidden.
            if (count < minSpotCount) {
                var hasOverlap = false
                // Each marker is shown in the first state that does not overlap an earlier visible
                // marker; when both states collide, it is hidden and left in state 1.
                for (step in 0..1) {
                    child.setState(step)
                    child.updateRect()
                    hasOverlap = hasNearbySpot(child, index)
                    if (!hasOverlap) {
                        count++
                        break
                    }
                }
                child.setVisible(!hasOverlap)
            } else {
                // 超出数量上限 => 隐藏
                child.setVisible(false)
            }
        }
    }

    /** 释放资源并移除地图监听  */
    fun destroy() {
        // Callbacks are nulled so that later invocations through ?. do nothing, for example when a
        // pending requestSpots coroutine finishes after destroy.
        try {
            clearSpots()
            clearAreas()
            if (spotInfos != null) {
                spotInfos!!.clear()
            }
            if (areaList != null) {
                areaList!!.clear()
            }
            areaInfo = null
            spotCallback = null

            errorListener = null
            markerListener = null
            areaListener = null
            aMap.removeOnCameraChangeListener(cameraListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 清空当前的停靠点与区域数据  */
    fun clear() {
        // Unlike destroy, this keeps listeners and callbacks, so the manager can fetch again on
        // the next camera move.
        clearSpots()
        clearAreas()
        if (spotInfos != null) {
            spotInfos!!.clear()
        }
        if (areaList != null) {
            areaList!!.clear()
        }
        areaInfo = null
    }

    /** 设置距离阈值及模式，mode 1高德两点距离算法, 2像素点距离，distance默认阈值距离 单位米  */
    fun setDistanceConfig(distance: Int, mode: Int) {
        // Any mode other than 2 measures in meters. The distance is used as the default threshold
        // for selectNearbySpot.
        this.distanceMode = mode
        this.distanceThreshold = distance
    }

    /** 设置监听回调  */
    fun setSpotCallback(callback: SpotCallback?) {
        this.spotCallback = callback
    }

    /** 设置吸附半径  */
    fun setSearchRadius(k: Int) {
        // Zero or negative values are ignored.
        if (k > 0) {
            this.searchRadius = k
        }
    }

    fun setAreaListener(listener: AreaInfoListener) {
        this.areaListener = listener
    }

    fun setMarkerListener(listener: SpotListener) {
        this.markerListener = listener
    }

    /**
     * Lets a host that calls onCameraMoved check whether the next event will be skipped.
     */
    val isSuppressCameraChange: Boolean
        get() = suppressCameraChange

    /** 点击停靠点标记  */
    private fun onMarkerClicked(marker: Marker) {
        try {
            val id = marker.getId()
            if (TextUtils.isEmpty(id) || spotMarkers.size <= 0) {
                return
            }
            for (spot in spotMarkers) {
                if (spot.isSpotMarker(id)) {
                    focusSpot(spot, true)
                    markerListener?.onSpotSelected(spot.getSpotInfo().toGD())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 按楼层名选中对应的区域  */
    fun selectSpot(s: String): Boolean {
        if (areaInfo != null) {
            for (storey in areaInfo!!.storeys) {
                if (storey == s && currentArea != null) {
                    selectAreaOverlay(currentArea!!, s, false)
                    return true
                }
            }
        }
        for (area in areaViews) {
            val spot = area.spotInfo ?: continue
            for (storey in spot.storeys) {
                if (storey == s) {
                    selectAreaOverlay(area, s, false)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Selection path used when isGdMap is true. The spot list is copied before the animation so
     * the report reflects the list at selection time.
     */
    private fun selectSpot(spot: SpotMarkerController, fromClick: Boolean = false) {
        selectedSpot = spot
        if (!cameraIdle) {
            // Suppression is raised only when cameraIdle is false, meaning the camera is expected
            // to move.
            suppressCameraChange = true
        }
        val spotInfos: MutableList<HLRecommendSpotInfo> = ArrayList()
        if (this.spotInfos != null) {
            spotInfos.addAll(this.spotInfos!!)
        }
        spot.moveCamera(-1f, object : AMap.CancelableCallback {
            override fun onFinish() {
                report(true)
            }

            override fun onCancel() {
                report(false)
            }

            // Both finish and cancel report the stick event and call onSpotSelected, but only a
            // finished animation updates the pulse. The method always ends with
            // suppressCameraChange cleared.
            private fun report(update: Boolean) {
                reportSpot(
                    spot.getSpotInfo().copy(),
                    spotInfos,
                    if (fromClick) StickSource.SPOT_CLICK else stickSource
                )

                if (update) {
                    updateSelection()
                }
                suppressCameraChange = update
                spotCallback?.onSpotSelected(spot.getSpotInfo())
                resetSuppressCameraChange()
            }
        })
    }

    /**
     * 选中指定停靠点 并移动地图到该点位
     */
    private fun focusSpot(spot: SpotMarkerController, fromClick: Boolean = false) {
        // Selection, pulse and onSpotSelected happen immediately on this path; only the tracking
        // report waits for the animation to finish or be cancelled.
        if (isGdMap) {
            selectSpot(spot, fromClick)
            return
        }
        // When the camera is already on the spot, no move event is expected, so nothing is
        // suppressed. This comparison also refreshes cameraIdle.
        if (!isSameLocation(spot.getLocation()?.toALatLng(), aMap.getCameraPosition().target)) {
            suppressCameraChange = true
        }
        val list: MutableList<HLRecommendSpotInfo> = ArrayList()
        if (spotInfos != null) {
            list.addAll(spotInfos!!)
        }
        spot.moveCamera(-1f, object : AMap.CancelableCallback {
            override fun onFinish() {
                report()
            }

            override fun onCancel() {
                report()
            }

            private fun report() {
                reportSpot(
                    spot.getSpotInfo().copy(),
                    list,
                    if (fromClick) StickSource.SPOT_CLICK else stickSource
                )
            }
        })
        selectedSpot = spot
        updateSelection()
        spotCallback?.onSpotSelected(spot.getSpotInfo())
    }

    /**
     * The selected marker pulses and all others stop animating; when selectedSpot is null, every
     * marker stops.
     */
    private fun updateSelection() {
        try {
            for (marker in spotMarkers) {
                if (marker == selectedSpot) {
                    marker.showPulse()
                } else {
                    marker.endAnimation()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun fetchRegeoFallback(lng: LatLng) {
        // Reports a stick event with no spot, then resolves an address in the background.
        Log.d("HLRecommendSpotManager", "attachFailCallback: 吸附失败")
        val list: MutableList<HLRecommendSpotInfo> = ArrayList()
        if (spotInfos != null) {
            list.addAll(spotInfos!!)
        }
        reportSpot(null, list, stickSource)
        GlobalScope.launch {
            // When listEnabled is false, no query is sent, but onRegeo is still called on Main
            // with null.
            val address = if (!listEnabled) null else requestRegeo(lng)
            withContext(Dispatchers.Main) {
                // 附近无可吸附的停靠点时回调逆地理信息
                spotCallback?.onRegeo(address)
            }
        }
    }

    /**
     * Returns null when appContext is missing or the query throws; otherwise the address from the
     * reverse-geocode result, which may itself be null.
     */
    private suspend fun requestRegeo(lng: LatLng): HLReGeoAddress? {
        return withContext(Dispatchers.IO) {
            try {
                if (appContext == null) {
                    return@withContext null
                }
                val query = HLReGeoCodeQuery()
                query.appKey = APP_KEY
                query.secretKey = SECRET_KEY
                query.reGeoQueryType = "regeo_query_type_gd"
                query.point = HLLatLonPoint(lng.latitude, lng.longitude)
                query.radius = REGEO_RADIUS
                query.layLonType = "autonavi"
                query.businessIdentify = "HLRecommendSpotManagerAttachFail"
                val result = MapQueryFacade.reverseGeocode(appContext, query)
                result?.reGeoAddress
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Builds one spot per storey point, taking the city and county fields from the enclosing area
     * and converting the distance with toInt.
     */
    private fun toSpotInfos(
        list: List<AoiStoreyRecommendPoint>,
        areaInfo: AoiInfo
    ): MutableList<HLRecommendSpotInfo> {
        val spotInfos: MutableList<HLRecommendSpotInfo> = ArrayList()
        for (storeyRecommendPoint in list) {
            spotInfos.add(
                HLRecommendSpotInfo(
                    storeyRecommendPoint.id, storeyRecommendPoint.name,
                    RecommendLatLng(storeyRecommendPoint.lat, storeyRecommendPoint.lon),
                    storeyRecommendPoint.distance.toInt(), areaInfo.cityName,
                    areaInfo.cityCode, areaInfo.countyAdCode, "", "",
                    areaInfo.countyAdName
                )
            )
        }
        return spotInfos
    }

    /**
     * The new provider is used by later requestSpots calls; requests already running keep the old
     * one.
     */
    fun setProviderAt(p: SpotRecommender) {
        this.provider = p
    }

    /**
     * Tags each report with the device id, or an empty string, and the current time in
     * milliseconds.
     */
    private fun buildCaller(): HLRecExtraUbt {
        val millis: Long = System.currentTimeMillis()
        val orderId: String = DeviceUtils.getDeviceId(appContext) ?: ""
        return HLRecExtraUbt(orderId, millis)
    }

    /**
     * The camera target and cameraIdle are read at report time, not at layout time.
     */
    private fun reportSpots(
        spots: List<SpotMarkerController>,
        info: AoiInfo?
    ) {
        val list = buildSpotReports(spots)
        val areaCode = info?.id ?: ""
        val cameraIdle = cameraIdle
        val latitude = aMap.cameraPosition.target.latitude
        val longitude = aMap.cameraPosition.target.longitude
        val caller = buildCaller()
        RecommendTracker.trackHotSpotShow(
            HLRecExposeShowUbt(
                list,
                areaCode,
                cameraIdle,
                latitude,
                longitude,
                caller
            )
        )
    }

    private fun reportSpot(
        info: HLRecommendSpotInfo?,
        spots: List<HLRecommendSpotInfo>,
        source: StickSource
    ) {
        val center: LatLng = aMap.getCameraPosition().target
        val report: HLRecSpotUbt?
        report = if (info == null) {
            null
        } else {
            buildSpotReport(info, spots)
        }
        RecommendTracker.trackHotSpotStick(
            HLRecExposeStickUbt(
                report,
                source,
                center.latitude,
                center.longitude,
                buildCaller()
            )
        )
    }

    /**
     * Stores the position of the last entry with the same id, or -1 when absent. Example: ids [a,
     * b, a] with info a gives 2.
     */
    private fun buildSpotReport(
        info: HLRecommendSpotInfo,
        spots: List<HLRecommendSpotInfo>
    ): HLRecSpotUbt {
        var index = -1
        for ((i, item) in spots.withIndex()) {
            if (info.id == item.id) {
                index = i
            }
        }
        return HLRecSpotUbt(info.location.lat, info.location.lng, index, info.id)
    }

    private fun buildSpotReports(spots: List<SpotMarkerController>): ArrayList<HLRecSpotUbt> {
        val list = ArrayList<HLRecSpotUbt>()
        // Only visible markers are reported, but each keeps its position in the full list.
        // Example: if markers 0 and 2 are visible, the indices are 0 and 2.
        for (i in 0 until spots.size) {
            val marker = spots[i]
            if (marker.isVisible()) {
                val info: HLRecommendSpotInfo = marker.getSpotInfo()
                list.add(HLRecSpotUbt(info.location.lat, info.location.lng, i, info.id))
            }
        }
        return list
    }
}
