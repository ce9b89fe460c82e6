/*
 * Hosts an AMap TextureMapView inside the base map view, configures it from a loosely typed
 * parameter map and forwards its events to a native API listener. setData must run after
 * construction, because the init block is what creates the view and the MapManager. setData reads
 * the parameters into fields, registers listeners and the location style, and starts location.
 * Once the map has loaded, onMapLoaded moves the camera once and then unregisters itself. The
 * cover cache is shared with that listener, and dispose releases it along with the map and
 * location.
 */
package com.cytavel.fmap.amap

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.TileOverlay
import com.cytavel.fmap.amap.api.cache.MopedMapCache
import com.cytavel.fmap.amap.api.listener.MopedMapNativeApiListener
import com.cytavel.fmap.amap.api.mark.MopedMapInfoWindowAdapter
import com.cytavel.fmap.amap.utils.TileOverlayHandler
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.listener.HBFMapListener
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapbundle.MapManager

/**
 * @describe 显示地图
 */
class MopedMapContainView(context: Context) : IHBFMapBaseView(context), AMap.OnMapLoadedListener {

    /**
     * Created at construction; init adds it as a child and calls onCreate before MapManager reads
     * its map.
     */
    private val mapView: TextureMapView = TextureMapView(context)

    /**
     * Assigned once in init and readable from outside, but only this class can reassign it.
     */
    var mapManager: MapManager
        private set

    private var mMapListener: HBFMapListener? = null

    /**
     * Subtracted from every touch coordinate in dispatchTouchEvent; both stay 0.0 unless setData
     * supplies them.
     */
    private var dx = 0.0
    private var dy = 0.0

    /**
     * -1 means unset for the three zoom fields: min and max are then not applied, and onMapLoaded
     * falls back to 18.
     */
    private var _zoomLevel = -1

    private var _channel_Id = 0.0

    private var _minZoomLevel = -1

    private var _maxZoomLevel = -1

    private var _isMoveToCurrLocation = true

    private var _isMyLocationEnabled = true

    private var _isMyLocationListenerEnabled = false
    // 定位上报频率
    private var myLocationInterval =2000.0
    // 定位Style,比如连续定位上报、跟随不移动等
    private var myLocationType = 5

    /**
     * Stays null unless setData enables the business scene, and stopLocation does nothing while it
     * is null.
     */
    private var curBusinessScene: String? = null

    private var isTouchListenerEnabled = false

    private val coverCache: MopedMapCache = MopedMapCache()

    private var listener: MopedMapNativeApiListener? = null

    /**
     * Makes onMapLoaded act only on its first call for this view.
     */
    private var isMapLoaded = false

    init {
        addView(mapView)
        val bundle = Bundle()
        mapView.onCreate(bundle)
        mapManager = MapManager(context.applicationContext, mapView.map)

    }

    private var heatmapOverlay: TileOverlay? = null
    fun setData(params: Map<String, Any?>, mapListener: HBFMapListener) {
        mMapListener = mapListener

        // A hard cast, so a non-null value here must be a Double or setData throws.
        if (params.containsKey("androidOffsetX") && params.get("androidOffsetX") != null) {
            dx = params.get("androidOffsetX") as Double
        }

        if (params.containsKey("androidOffsetY") && params.get("androidOffsetY") != null) {
            dy = params.get("androidOffsetY") as Double
        }

        // Required: a missing key or a null value is cast to a non-null Double and throws before
        // any listener is registered.
        _channel_Id = params.get("channelId") as Double

        if (params.containsKey("zoomLevel")) {
            // The safe cast falls back to -1 on any non-Int, so a Double such as 16.0 leaves the
            // zoom unset.
            _zoomLevel = params["zoomLevel"] as? Int ?: -1
        }

        if (params.containsKey("minZoomLevel")) {
            _minZoomLevel = params["minZoomLevel"] as? Int ?: -1
        }

        if (params.containsKey("maxZoomLevel")) {
            _maxZoomLevel = params["maxZoomLevel"] as? Int ?: -1
        }

        if (params.containsKey("isMoveToCurrLocation")) {
            _isMoveToCurrLocation = params["isMoveToCurrLocation"] as? Boolean ?: true
        }

        if (params.containsKey("isMyLocationEnabled")) {
            _isMyLocationEnabled = params["isMyLocationEnabled"] as? Boolean ?: true
        }

        if (params.containsKey("isMyLocationListenerEnabled")) {
            _isMyLocationListenerEnabled = params["isMyLocationListenerEnabled"] as? Boolean ?: false
        }
        if (params.containsKey("myLocationInterval")) {
            // Only a Double is accepted here; an Int such as 3000 falls back to 2000.0.
            myLocationInterval = params["myLocationInterval"] as? Double?:2000.0
        }


        if (params.containsKey("isTouchListenerEnabled")) {
            isTouchListenerEnabled = params["isTouchListenerEnabled"] as? Boolean ?: false
        }

        if (params.containsKey("myLocationType")) {
            myLocationType = params["myLocationType"] as? Int ?: 5
        }

        // Min and max are pushed to the map only when supplied, which leaves the map's own limits
        // otherwise.
        if (_minZoomLevel != -1) {
            mapManager.map.minZoomLevel = _minZoomLevel.toFloat()
        }

        if (_maxZoomLevel != -1) {
            mapManager.map.maxZoomLevel = _maxZoomLevel.toFloat()
        }
        // 设置地图事件监听
        listener = MopedMapNativeApiListener(mMapListener, _channel_Id, coverCache).also {
            if (isTouchListenerEnabled) {
                mapManager.map.setOnMapTouchListener(it)
            }
            mapManager.map.setOnMarkerClickListener(it)
            mapManager.map.setOnMapClickListener(it)
            mapManager.map.setOnCameraChangeListener(it)
            if (_isMyLocationListenerEnabled) {
                mapManager.map.setOnMyLocationChangeListener(it)
            }

        }

        // The current style is read, changed and written back; the interval is truncated to Long,
        // so 2000.0 becomes 2000.
        mapManager.map.myLocationStyle.run {
            this.myLocationType(HBRideMapLocationStyle.setMyLocationType(myLocationType))
            this.interval(myLocationInterval.toLong())
            mapManager.map.setMyLocationStyle(this)
        }


        // 加载地图完成
        mapManager.map.setOnMapLoadedListener(this)
        // 显示我的位置
        mapManager.map.isMyLocationEnabled = _isMyLocationEnabled

        // The lambda reads listener at click time, so clicks go to whichever listener the latest
        // setData created.
        val adapter = MopedMapInfoWindowAdapter(context) {
            listener?.onInfoWindowClick(it)
        }
        mapManager.map.setInfoWindowAdapter(adapter)

        if (params.containsKey("isDrawAndroidAsync")) {
            val bEnable = params["isDrawAndroidAsync"] as? Boolean ?: false
            HBMapConfigManager.getInstance().setDrawAsync(bEnable)
        }
        if (params.containsKey("customMapStyleId")) {
            val mapStyle = params["customMapStyleId"] as? String ?: ""
            if (!TextUtils.isEmpty(mapStyle)) {
                mapManager.map.setCustomMapStyle(CustomMapStyleOptions().apply {
                })
            }
        }

        // Only a real Boolean true starts location; the scene key embeds this view's toString, so
        // each instance has its own key.
        val isEnableAndroidBizyScene = params["isEnableAndroidBizyScene"]
        if (isEnableAndroidBizyScene is Boolean
                && isEnableAndroidBizyScene) {
            this.curBusinessScene = "FlutterMap${this}"
            startLocation()
        }
    }

    override fun onMapLoaded() {
        Log.e("MopedMapContainView", "onMapLoaded进入地图load1")
        if (isMapLoaded) {
            return
        }
        Log.e("MopedMapContainView", "onMapLoaded进入地图load2")
        isMapLoaded = true
        //定位到当前位置
        if (_isMoveToCurrLocation) {
            // With a known last location the camera moves at once; for example _zoomLevel -1 gives
            // zoom 18f, and 0 gives 0f.
            LocationManager.getInstance().lastLocation?.let {
                val currentLat = it.latitude
                val currentLng = it.longitude
                val newLevel = if (_zoomLevel > -1) _zoomLevel.toFloat() else 18f
                val update: CameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(currentLat, currentLng), newLevel)
                mapManager.map.moveCamera(update)
            } ?: run {
                // Without a last location, this one-shot listener moves the camera on the first
                // fix and then removes itself.
                LocationManager.getInstance().addMapLocationListener(object : LocationSource.OnLocationChangedListener {
                    override fun onLocationChanged(location: Location) {
                        val newLevel = if (_zoomLevel > -1) _zoomLevel.toFloat() else 18f
                        val update: CameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), newLevel)
                        mapManager.map.moveCamera(update)
                        LocationManager.getInstance().removeMapLocationListener(this)
                    }
                })
            }
        } else {
            // When not moving to the current location, only the zoom is applied, and only if one
            // was supplied.
            if (_zoomLevel > -1) {
                mapManager.map.moveCamera(CameraUpdateFactory.zoomTo(_zoomLevel.toFloat()))
            }
        }
        listener?.let {
            it.onMapLoaded()
        }
        // Unregistering matches the isMapLoaded guard, so later loads do not move the camera
        // again.
        mapManager.map.removeOnMapLoadedListener(this)
    }


    override fun dispose() {
        // Location is stopped outside the try; inside it, the first exception skips the remaining
        // release steps and is only logged.
        stopLocation()
        try {
            coverCache.release()
            mapManager.destroy()
            mapView.onPause()
            mapView.onDestroy()
            Log.e("MopedMapContainView", "dispose地图销毁了")
        } catch (e: Exception) {
            Log.e("MopedMapContainView", "dispose地图销毁过程抛异常")
        }
    }

    fun startLocation() {
        // Without a scene, the key is built from MapManager's class hash code, which is the same
        // for every instance.
        LocationManager.getInstance().startLocation(context,
            curBusinessScene ?: "MapManager" + MapManager::class.java.hashCode())

    }

    fun stopLocation() {
        try {
            // Both the scene key and the fallback key are stopped, but only when a scene was set.
            curBusinessScene?.let {
                LocationManager.getInstance().stopLocation(it)
                LocationManager.getInstance().stopLocation("MapManager" + MapManager::class.java.hashCode())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getCache(): MopedMapCache {
        return coverCache
    }

    /**
     * Each read wraps the same AMap in a new HBMap.
     */
    override val map: HBMap
        get() = HBMap(mapManager.map)

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // With dx 10.0, a touch at x 110 reaches the children at x 100.
        ev?.offsetLocation(-dx.toFloat(), -dy.toFloat())
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Created only on the first clearHeatmapOverlay call that has an overlay to release.
     */
    private val tileOverlayHandler by lazy { TileOverlayHandler() }

    /**
     * The overlay is kept only so that clearHeatmapOverlay can release it later.
     */
    internal fun setHeatmapOverlay(heatmapOverlay: TileOverlay) {
        this.heatmapOverlay = heatmapOverlay
    }

    internal fun clearHeatmapOverlay() {
        // The reference is nulled after release, so repeated calls do nothing.
        heatmapOverlay?.let { tileOverlayHandler.release(it) }
        heatmapOverlay = null
    }
}
