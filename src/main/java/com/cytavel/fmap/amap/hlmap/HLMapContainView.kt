/*
 * Builds a TextureMapView inside this container. init adds the view and calls onCreate, then
 * setData reads the parameter map, applies zoom limits, and registers one HLFMapNativeApiListener
 * for clicks, camera changes and the optional touch and my-location events. It also styles the
 * location dot and installs the container as the map's location source. onMapLoaded runs once to
 * place the camera, either at LocationManager's last fix or at the first fix from a temporary
 * listener. activate and deactivate connect the map to LocationManager under the business scene
 * chosen in setData, and dispose releases the cache and destroys the view.
 */
package com.cytavel.fmap.amap.hlmap

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.amap.api.location.AMapLocation
import com.cytavel.fmap.amap.HBMapConfigManager
import com.cytavel.fmap.amap.hlmap.api.cache.HLFMapCache
import com.cytavel.fmap.amap.hlmap.api.listener.HLFMapNativeApiListener
import com.cytavel.fmap.amap.hlmap.api.mark.HLFMapInfoWindowAdapter
import com.cytavel.fmap.amap.hlmap.utils.HLLocationListenerAdapter
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.listener.HBFMapListener
import com.cytavel.map.location.BusinessOption
import com.cytavel.map.location.LocationListener
import com.cytavel.map.location.LocationManager
import com.cytavel.map.maps.CameraUpdateFactory
import com.cytavel.map.maps.HLMap
import com.cytavel.map.maps.LocationSource
import com.cytavel.map.maps.TextureMapView
import com.cytavel.map.maps.model.BitmapDescriptorFactory
import com.cytavel.map.maps.model.CustomMapStyleOptions
import com.cytavel.map.maps.model.LatLng
import com.cytavel.map.maps.model.MyLocationStyle
import com.cytavel.mapbundle.R
import java.util.UUID

/**
 * Hosts one map view, applies the settings passed to setData, and acts as the map's location
 * source through LocationManager.
 */
class HLMapContainView(private val context: Context) : IHBFMapBaseView(context), HLMap.OnMapLoadedListener, LocationSource {


    /**
     * setData reads this with a hard cast, so the channelId key must hold a Double; a missing or
     * other-typed value throws.
     */
    private var _channel_Id = 0.0

    /**
     * -1 means unset for all three zoom fields: setData then skips the min/max limits, and
     * onMapLoaded falls back to zoom 18.
     */
    private var _zoomLevel = -1

    private var _minZoomLevel = -1

    private var _maxZoomLevel = -1

    private var _isMyLocationEnabled = true

    private var _isMoveToCurrLocation = true

    private var _isMyLocationListenerEnabled = false

    private var myLocationType = MyLocationStyle.MyLocationType.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER

    /**
     * Milliseconds, converted with toLong for the style interval; for example 2000.0 becomes 2000.
     */
    private var myLocationInterval = 2000.0

    private var isTouchListenerEnabled = false

    /**
     * Together with removing the load listener, this keeps onMapLoaded's camera positioning to a
     * single run.
     */
    private var isMapLoaded: Boolean = false


    // 独立 Android 系统偏移量使用 begin
    private var dx = 0.0
    /**
     * dispatchTouchEvent subtracts dx and dy from every touch; with dx = 20, a touch at x = 100
     * reaches the map at x = 80.
     */
    private var dy = 0.0
    // 独立 Android 系统偏移量使用 end

    private var listener: HLFMapNativeApiListener? = null

    /**
     * Passed to the HLLocationListenerAdapter that activate creates; the default is 10 seconds.
     */
    private var locationInterval: Long = 10 * 1000L
    // 当前的业务场景，创建地图的时候 实时计算
    private var curBusinessScene: String? = null

    private lateinit var mMapListener: HBFMapListener

    /**
     * The adapter currently registered with LocationManager for this map; activate replaces it and
     * deactivate clears it.
     */
    private var locationChangedListenerWrapper: LocationListener? = null

    /**
     * Holds the one-shot listener waiting for the first fix, so dispose can unregister it if no
     * fix has arrived.
     */
    private var firstFixListener: LocationListener? = null


    private val mapView: TextureMapView = TextureMapView(context)
    private var heatmapOverlay: com.cytavel.map.maps.model.TileOverlay? = null

    fun setData(params: Map<String, Any?>, mapListener: HBFMapListener) {
        mMapListener = mapListener

        // 独立 Android 系统偏移量使用 begin
        if (params.containsKey("androidOffsetX")) {
            // Hard cast: a non-null value must be a Double, and an Int such as 20 throws.
            if (null != params["androidOffsetX"]) dx = params["androidOffsetX"] as Double
        }
        if (params.containsKey("androidOffsetY")) {
            if (null != params["androidOffsetY"]) dy = params["androidOffsetY"] as Double
        }
        // 独立 Android 系统偏移量使用 end


        _channel_Id = params["channelId"] as Double
        // Because of `as? Int`, a present key with another type, for example 15.0 as a Double,
        // resets the field to -1 instead of failing.
        if (params.containsKey("zoomLevel")) _zoomLevel = params["zoomLevel"] as? Int ?: -1
        if (params.containsKey("minZoomLevel")) _minZoomLevel = params["minZoomLevel"] as? Int ?: -1
        if (params.containsKey("maxZoomLevel")) _maxZoomLevel = params["maxZoomLevel"] as? Int ?: -1
        if (params.containsKey("isMoveToCurrLocation")) _isMoveToCurrLocation = params["isMoveToCurrLocation"] as? Boolean ?: true
        if (params.containsKey("isMyLocationEnabled")) _isMyLocationEnabled = params["isMyLocationEnabled"] as? Boolean ?: true
        if (params.containsKey("isMyLocationListenerEnabled")) _isMyLocationListenerEnabled = params["isMyLocationListenerEnabled"] as? Boolean ?: false
        if (params.containsKey("myLocationInterval")) myLocationInterval = params["myLocationInterval"] as? Double ?: 2000.0
        if (params.containsKey("isTouchListenerEnabled")) isTouchListenerEnabled = params["isTouchListenerEnabled"] as? Boolean ?: false
        if (params.containsKey("myLocationType")) myLocationType = HLMapLocationStyle.setMyLocationType(params["myLocationType"] as? Int)

        if (_minZoomLevel != -1) mapView.map.setMinZoomLevel(_minZoomLevel)
        if (_maxZoomLevel != -1) mapView.map.setMaxZoomLevel(_maxZoomLevel)

        // Built only after the params are read, so it gets the final channel id; coverCache is
        // already set during construction.
        listener = HLFMapNativeApiListener(mMapListener, _channel_Id, coverCache)
        if (isTouchListenerEnabled) {
            mapView.map.addOnMapTouchListener(listener) //HBMap Touch监听
        }

        // listener was assigned just above, so this block always runs.
        listener?.let {
            mapView.map.addOnMarkerClickListener(listener)
            mapView.map.addOnMapClickListener(listener)
            mapView.map.addOnCameraChangeListener(listener)
        }
        if (_isMyLocationListenerEnabled) {
            listener?.let {
                mapView.map.addOnMyLocationChangeListener(listener)
            }
        }
        // Removed again at the end of onMapLoaded.
        mapView.map.addOnMapLoadedListener(this)

        // 初始化地图配置
        mapView.map.isMyLocationEnabled = _isMyLocationEnabled
        mapView.map.uiSettings.isZoomControlsEnabled = false
        mapView.map.uiSettings.isMyLocationButtonEnabled = false
        mapView.map.uiSettings.isRotateGesturesEnabled = false
        // setMyLocationStyle installs a new style with the default type, so the type and interval
        // below must come after it or they would be overwritten.
        mapView.map.setMyLocationStyle()
        mapView.map.myLocationStyle?.myLocationType(myLocationType)
        mapView.map.myLocationStyle?.interval(myLocationInterval.toLong())

        //自定义infowindow
        mapView.map.setInfoWindowAdapter(HLFMapInfoWindowAdapter(this.context) { bean ->
            //点击tips
            listener?.onInfoWindowClick(bean)
        })

        if (params.containsKey("isDrawAndroidAsync")) {
            val isDrawAndroidAsync = params["isDrawAndroidAsync"] as? Boolean ?: false
            // Writes a shared singleton, so the flag affects every map that reads
            // HBMapConfigManager, not only this one.
            HBMapConfigManager.getInstance().isDrawAsync = isDrawAndroidAsync
        }

        if (params.containsKey("customMapStyleId")) {
            // An empty or non-String value leaves the default map style in place.
            val customMapStyleId = params["customMapStyleId"] as? String ?: ""
            if (!TextUtils.isEmpty(customMapStyleId)) {
                mapView.map.setCustomMapStyle(
                    CustomMapStyleOptions().apply {
                        styleId = customMapStyleId
                    }
                )
            }
        }

        // Every container shares the scene "FlutterMapSingle" unless the flag is true; then the
        // name includes this view's toString, so activate and deactivate start and stop location
        // under a per-view scene.
        this.curBusinessScene = "FlutterMapSingle"
        if (params.containsKey("isEnableAndroidBizyScene")) {
            if (params["isEnableAndroidBizyScene"] as? Boolean ?: false) {
                this.curBusinessScene = "FlutterMap${this}"
            }
        }
        if (params.containsKey("locationInterval")) {
            // Only a Long value is accepted; any other type, including an Int like 5000, yields
            // 10000.
            this.locationInterval = params["locationInterval"] as? Long ?: 10000L
        }
        // curBusinessScene and locationInterval are assigned above this call, and activate reads
        // both.
        mapView.map.setLocationSource(this)
        mapView.map.isMyLocationEnabled = true

    }

    // 设置定位蓝点样式
    private inline fun HLMap.setMyLocationStyle() {
        // Replaces the map's current style with a new one that uses the cur_position icon centred
        // on the fix (anchor 0.5, 0.5).
        val myLocationStyle = MyLocationStyle()
        BitmapDescriptorFactory.fromResource(R.drawable.cur_position)?.let {
            myLocationStyle.myLocationIcon(it) // 设置当前位置的图标
        }

        myLocationStyle.myLocationType(MyLocationStyle.MyLocationType.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER) // 持续定位的情况下 能在视野中显示
        myLocationStyle.anchor(0.5f, 0.5f)
        myLocationStyle.strokeColor(Color.argb(15, 11, 130, 241)) // 设置定位蓝点精度圆圈的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(30, 68, 165, 255)) // 设置定位圈 填充蓝色
        myLocationStyle.strokeWidth(0.5f) // 设置定位蓝点精度圆圈的边框宽度
        this.myLocationStyle = myLocationStyle
    }

    private val coverCache = HLFMapCache()

    override fun onMapLoaded() {
        Log.e("MopedMapContainView", "onMapLoaded进入地图load1")
        // The map can report loading more than once, so only the first call does the work.
        if (isMapLoaded) return
        Log.e("MopedMapContainView", "onMapLoaded进入地图load2")
        isMapLoaded = true
        // 默认移动至自己位置
        if (_isMoveToCurrLocation) {
            // With a cached fix the camera moves at once, at _zoomLevel or at 18 when _zoomLevel
            // is -1.
            if (LocationManager.getInstance().lastLocation != null){
                val lat = LocationManager.getInstance().lastLocation.latitude
                val lng = LocationManager.getInstance().lastLocation.longitude
                // 移动至自己位置
                    val zoom = if (_zoomLevel > -1) _zoomLevel.toFloat() else 18.0f
                    val update = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), zoom)
                    mapView.map.moveCamera(update)
            }else{
                // With no cached fix, this listener waits for the next one, moves the camera once
                // and unregisters itself. A failure leaves it registered and waiting.
                firstFixListener = object :
                    LocationListener {
                    override fun getBusinessOption(): BusinessOption {
                        // Each call returns a new random id with a 10000 ms interval.
                        return BusinessOption(UUID.randomUUID().toString(), 10000L)
                    }

                    override fun onLocationChanged(location: AMapLocation) {
                            val zoom = if (_zoomLevel > -1) _zoomLevel.toFloat() else 18.0f
                        val update =
                            CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), zoom)
                        mapView.map.moveCamera(update)
                            LocationManager.getInstance().removeLocationListener(this)
                            firstFixListener = null

                    }

                    override fun onLocationFail(errorCode: Int, msg: String) {
                    }
                }
                LocationManager.getInstance().addLocationListener(firstFixListener)
            }

        } else { // 移动至指定放大级别
            // When not following the user, the camera only changes zoom, and only if zoomLevel was
            // given.
            if (_zoomLevel > -1) mapView.map.moveCamera(
                CameraUpdateFactory.zoomTo(_zoomLevel.toFloat())
            )
        }

        // The callback runs after the camera has been positioned.
        listener?.onMapLoaded()
        mapView.map.removeOnMapLoadedListener(this)
    }

    init {
        // This runs after mapView is initialized, because that property is declared earlier.
        addView(mapView)
        mapView.onCreate(Bundle())
    }

    override fun dispose() {
        try {
            // The first-fix listener is removed before the view is destroyed, so a late fix cannot
            // move the camera of a destroyed map. Any exception in this sequence is logged and
            // swallowed.
            firstFixListener?.let { LocationManager.getInstance().removeLocationListener(it) }
            firstFixListener = null
            coverCache.release() // 释放缓存资源
            mapView.onPause()
            mapView.onDestroy()
            Log.e("MopedMapContainView", "dispose地图销毁了")
        } catch (e: Exception) {
            Log.e("MopedMapContainView", "dispose地图销毁过程抛异常")
        }

    }

    val cache: HLFMapCache
        get() = coverCache

    /**
     * Each read wraps the same HLMap in a new HBMap object.
     */
    override val map: HBMap
        get() = HBMap(mapView.map)

    val hlMap: HLMap
        get() = mapView.map

    fun getHLMap(): HLMap {
        return mapView.map
    }

    // 独立 Android 系统偏移量使用 begin
    override fun dispatchTouchEvent(ev: android.view.MotionEvent?): Boolean {
        // Shifting the event before super passes it on means every child, including the map, sees
        // the offset coordinates.
        ev?.offsetLocation(-dx.toFloat(), -dy.toFloat())
        return super.dispatchTouchEvent(ev)
    }
    // 独立 Android 系统偏移量使用 end


    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        // A null listener is ignored. An earlier adapter is removed before the new one is added,
        // so at most one is registered for this view.
        if(listener == null){
            return
        }
        if(locationChangedListenerWrapper != null){
            LocationManager.getInstance().removeLocationListener(locationChangedListenerWrapper)
        }
        locationChangedListenerWrapper = HLLocationListenerAdapter(listener, curBusinessScene, locationInterval)
        LocationManager.getInstance().addLocationListener(locationChangedListenerWrapper)
        LocationManager.getInstance().startLocation(context, curBusinessScene)
    }

    override fun deactivate() {
        if(locationChangedListenerWrapper != null){
            LocationManager.getInstance().removeLocationListener(locationChangedListenerWrapper)
            locationChangedListenerWrapper = null
        }
        // stopLocation is called for the scene even when no adapter was registered.
        LocationManager.getInstance().stopLocation(curBusinessScene)
    }

    internal fun setHeatmapOverlay(heatmapOverlay: com.cytavel.map.maps.model.TileOverlay) {
        // Only the reference is stored; clearHeatmapOverlay removes whichever overlay was stored
        // last.
        this.heatmapOverlay = heatmapOverlay
    }

    internal fun clearHeatmapOverlay() {
        // A second clear finds null and does nothing.
        heatmapOverlay?.remove()
        heatmapOverlay = null
    }

}
