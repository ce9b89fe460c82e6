package com.cytavel.recommend.recommend

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import androidx.lifecycle.MutableLiveData
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.pickupspot.RecommendSpotInfo
import com.amap.pickupspot.RecommendSpotOptions
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.service.MapQueryFacade
import com.cytavel.mapbundle.pickupspot.PickupSpotReader
import com.cytavel.recommend.component.HLRecommendSpotInfo
import com.cytavel.recommend.component.HLRecommendSpotOptions
import com.cytavel.recommend.model.GeocodePoi
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.spotstatus.LocationEnabledChecker
import com.cytavel.recommend.spotstatus.RecommendAbTestConfig
import com.cytavel.recommend.spotstatus.getApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.amap.pickupspot.RecommendSpotManager as AMapSpotManager
import com.cytavel.recommend.component.RecommendSpotManager as SpotLayerManager

/**
 * Turns the spot layer's answers into the point a page picks up from: a spot that the map
 * attached to, the nearest POI or address of a failed attach, or the map centre's address.
 * With the self-recommend grey open the app's own spot layer (component.RecommendSpotManager)
 * runs, otherwise AMap's pickup-spot layer fed by the app's SpotRecommender. Each geocode pass
 * runs as one of the GeoJobs on the main thread; each is handed the one before it to cancel.
 */
class RecommendSpotManager(
    context: Context,
    private val aMap: AMap,
    options: HLRecommendSpotOptions,
    /** The page type that the spot exposure is tracked under. */
    val mapBusiness: Int = 0,
) {
    private val appContext: Context = context.applicationContext

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The last GeoJob; the next one cancels it before it publishes. */
    private var geoJob: Job? = null

    val mainHandler = Handler(Looper.getMainLooper())

    /** Where the camera came to rest last. */
    private var lastLatLng: RecommendLatLng? = null

    /** No spot or address arrived in time: the centre's own address is used. */
    val timeoutRunnable = Runnable {
        updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_TIMEOUT)
        val latLng = lastLatLng
        if (recommendPoi == null && latLng != null) {
            scope.launch { applyPoi(geocodeOnTimeout(latLng)) }
        }
    }

    var recommendPoi: RecommendPoi? = null

    var geocodePoi: GeocodePoi? = null

    val poiLiveData = MutableLiveData<GeocodePoi?>()

    private val status = MutableLiveData(HLIVehicleGeocode.RecommendSpotStatus.STATUS_IDLE)

    var recommendSpotListener: RecommendSpotListener? = null

    /** The user's finger moved the map since the camera last came to rest. */
    var isUserTouched = false

    /** The last camera move came from the user's drag. */
    var lastDragFlag = false

    /** The app's own spot layer, when the self-recommend grey is open. */
    var spotLayer: SpotLayerManager? = null
        private set

    /** AMap's pickup-spot layer, otherwise. */
    var legacyManagerFor: AMapSpotManager? = null
        private set

    /** AMap's layer is on: it reports off only when its key check refuses. */
    private var legacyLayerOn = true

    init {
        if (RecommendAbTestConfig.getSelfRecGrey(appContext).first) {
            spotLayer = SpotLayerManager(appContext, aMap, options).apply {
                setSpotCallback(object : SpotLayerManager.SpotCallback {
                    override fun onSpotSelected(info: HLRecommendSpotInfo) {
                        if (!enabled) return
                        launchGeoJob { AttachedRecommendSpotJob(this@RecommendSpotManager, it, info, info.location).run() }
                    }

                    override fun onRegeo(address: HLReGeoAddress?) {
                        if (!enabled) return
                        val item = address?.pois?.sortedWith(PoiDistanceComparator())?.firstOrNull()
                        val latLng = cameraLatLng()
                        launchGeoJob { AttachFailedRecommendJob(this@RecommendSpotManager, it, item, address, latLng).run() }
                    }
                })
            }
        } else {
            legacyManagerFor = AMapSpotManager(appContext, aMap, RecommendSpotOptions()) { legacyLayerOn = it }.apply {
                setSpotSource(SpotRecommender(getApp()))
                setSpotListener(object : AMapSpotManager.SpotListener {
                    override fun onSpotSelected(spot: RecommendSpotInfo?) {
                        val latLng = RecommendLatLng.fromLatLng(spot?.location) ?: cameraLatLng()
                        launchGeoJob { RecommendSpotLoadJob(this@RecommendSpotManager, spot, latLng).run() }
                    }

                    override fun onRegeocodeAddress(address: RegeocodeAddress?) {
                        address ?: return
                        val poi = address.pois?.sortedWith(PoiItemDistanceComparator())?.firstOrNull()
                        val latLng = cameraLatLng()
                        launchGeoJob { previous ->
                            previous?.cancelAndJoin()
                            invokeWithScope(poi, latLng, address)
                        }
                    }
                })
            }
        }
        aMap.addOnMapTouchListener { event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                isUserTouched = true
            }
        }
        aMap.addOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition?) = Unit

            override fun onCameraChangeFinish(position: CameraPosition?) {
                position?.target ?: return
                lastLatLng = RecommendLatLng.fromLatLng(position.target)
                lastDragFlag = isUserTouched
                isUserTouched = false
                // The spot layer is off (switched off by the page, or AMap's key check refused):
                // nothing attaches, the centre is geocoded on its own.
                if (spotLayer?.enabled == false || (legacyManagerFor != null && !legacyLayerOn)) {
                    launchGeoJob { InvalidMovementGeocodeJob(this@RecommendSpotManager, it, position).run() }
                }
            }
        })
    }

    private fun launchGeoJob(block: suspend (Job?) -> Unit) {
        val previous = geoJob
        geoJob = scope.launch { block(previous) }
    }

    private fun cameraLatLng(): RecommendLatLng =
        RecommendLatLng.fromLatLng(aMap.cameraPosition?.target) ?: lastLatLng ?: RecommendLatLng()

    fun getLogTag(): String = "HLRecommendSpotManager"

    fun getStatus(): MutableLiveData<HLIVehicleGeocode.RecommendSpotStatus> = status

    fun updateStatus(value: HLIVehicleGeocode.RecommendSpotStatus) {
        if (Looper.myLooper() == Looper.getMainLooper()) status.value = value else status.postValue(value)
    }

    /** The point now picked: kept as the geocode result and shown to observers of [poiLiveData]. */
    fun applyPoi(poi: GeocodePoi?) {
        geocodePoi = poi
        poiLiveData.value = poi
    }

    /** Hands the point to the listener. */
    fun postPoi(poi: RecommendPoi?) {
        recommendSpotListener?.onRecommendPoi(poi)
    }

    /** The id of the point now recommended, empty without one. */
    fun getRecommendKey(): String = recommendPoi?.poiId.orEmpty()

    fun isPermissionGranted(): Boolean = LocationEnabledChecker.isLocationAvailable()

    fun isRecommendVisible(): Boolean =
        spotLayer?.visible == true || PickupSpotReader.readSpotList(legacyManagerFor)?.isNotEmpty() == true

    /** The attached spot as the point picked up from. */
    fun buildSpotPoi(lng: RecommendLatLng, info: HLRecommendSpotInfo): RecommendPoi = RecommendPoi(
        mapLat = lng.lat,
        mapLon = lng.lng,
        lat = lng.lat,
        lon = lng.lng,
        longAddr = info.longAddr,
        shortAddr = info.title,
        cityCode = info.cityCode,
        cityName = info.cityName,
        adCode = info.cityAdCode,
        adName = info.countyName,
        poiId = info.id,
        recommend = true,
        originalShortAddr = info.shortAddr,
    )

    /** A reverse geocoded address as the point picked up from. */
    fun buildAddressPoi(lng: RecommendLatLng, address: HLReGeoAddress): GeocodePoi = RecommendPoi(
        mapLat = lng.lat,
        mapLon = lng.lng,
        lat = lng.lat,
        lon = lng.lng,
        longAddr = address.formatAddress,
        shortAddr = address.formatAddress,
        cityCode = address.cityCode,
        cityName = if (TextUtils.isEmpty(address.cityName)) address.district else address.cityName,
        adCode = address.adCode,
        adName = address.district,
        recommend = false,
    )

    /**
     * Reverse geocodes the point through the app's location service; the nearest POI, when there
     * is one, names the point. Null when the service gives no address.
     */
    suspend fun geocodeInner(lng: RecommendLatLng, tag: String): GeocodePoi? {
        val address = withContext(Dispatchers.IO) {
            try {
                val query = HLReGeoCodeQuery().apply {
                    appKey = SpotLayerManager.APP_KEY
                    secretKey = SpotLayerManager.SECRET_KEY
                    reGeoQueryType = HLReGeoCodeQuery.REGEO_QUERY_TYPE_HELLO
                    point = HLLatLonPoint(lng.lat, lng.lng)
                    radius = SpotLayerManager.REGEO_RADIUS
                    businessIdentify = tag
                }
                MapQueryFacade.reverseGeocode(appContext, query)?.reGeoAddress
            } catch (e: Exception) {
                Log.e(getLogTag(), "geocode $tag", e)
                null
            }
        } ?: return null
        val poi = buildAddressPoi(lng, address)
        address.pois.sortedWith(PoiDistanceComparator()).firstOrNull()?.let {
            poi.shortAddr = it.name
            poi.poiType = it.typeDes
        }
        return poi
    }


    /**
     * Fills the recommended POI from the attached POI when there is one, otherwise from a reverse
     * geocode, then restarts the timeout runnable.
     */
    private suspend fun invokeWithScope(
        poi: PoiItem?,
        latLng: RecommendLatLng,
        address: RegeocodeAddress,
    ) {
        if (poi != null) {
            val poiModel = RecommendPoi()
            poiModel.mapLat = latLng.lat
            poiModel.mapLon = latLng.lng
            poiModel.lat = latLng.lat
            poiModel.lon = latLng.lng
            poiModel.longAddr = address.formatAddress
            poiModel.shortAddr = address.formatAddress
            poiModel.adCode = address.adCode
            poiModel.cityCode = address.cityCode
            // Uses the district when the city is null or empty.
            poiModel.cityName =
                if (TextUtils.isEmpty(address.city)) address.district else address.city
            poiModel.recommend = false
            // Replaces the formatAddress value set above, so the short address is the POI title.
            poiModel.shortAddr = poi.title
            poiModel.poiType = poi.typeDes
            recommendPoi = poiModel
            // Safe cast: null is stored when the recommended POI is not a GeocodePoi.
            geocodePoi = recommendPoi as? GeocodePoi
            updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
            // Removing first keeps only one timeout runnable queued, fired after 100 ms here and
            // 150 ms in the fallback branch.
            mainHandler.removeCallbacks(timeoutRunnable)
            mainHandler.postDelayed(timeoutRunnable, 100)
        } else {
            val poiModel = geocodeInner(latLng, "HLRecommendAttachedFailNull")
            recommendPoi = poiModel as? RecommendPoi
            geocodePoi = recommendPoi as? GeocodePoi
            updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
            mainHandler.removeCallbacks(timeoutRunnable)
            mainHandler.postDelayed(timeoutRunnable, 150)
        }
    }

    /**
     * Reverse geocodes the point with its own tag and returns the result as is.
     */
    private suspend fun geocodeOnTimeout(latLng: RecommendLatLng): GeocodePoi? {
        return geocodeInner(latLng, "HLRecommendTimeout")
    }
}
