/*
 * Answers two location queries: the current location type, read from LocationManager's last fix,
 * and a reverse-geocoded address for a given point. getLocationInfo checks the request bean and
 * hands it to getLocationInfoTest. That method fills in default query and coordinate types,
 * launches a coroutine that calls requestRegeocodeSearch, and converts the returned address.
 * getLocationInfo then serializes the converted address to JSON for the callback. Both paths
 * report through IHBMapApiCallback, but only the geocoding result arrives asynchronously.
 */
package com.cytavel.fmap.amap.hlmap.api.location

import android.content.Context

import com.cytavel.fmap.amap.hlmap.api.utils.HLFMapReGeoCodeUtils
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeoCodeBean
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeocodeAddress
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.service.MapQueryFacade
import com.cytavel.mapbundle.LocationManager
import com.talrelia.cknetworking.util.JsonUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object HLLocationOpt {

    //定位错误时定位类型为-1
    fun getLocationType(callback: IHBMapApiCallback) {

        val lastLocation = LocationManager.getInstance().getLastLocation()

        // A missing last fix or a nonzero errorCode both yield -1; for example, errorCode 12 gives
        // -1 whatever locationType the fix carries.
        val locationType =
            if (lastLocation != null && lastLocation.errorCode == 0) lastLocation.locationType else -1

        // The result is a one-entry map keyed "locationType", delivered synchronously on the
        // caller's thread.
        val result = hashMapOf<String, Any>("locationType" to locationType)

        callback.onResult(result)
    }

    fun getLocationInfo(context: Context?, reGeoCodeBean: HBFMapReGeoCodeBean?, callback: IHBMapApiCallback) {
        // A null bean is answered at once with null, without starting any coroutine.
        if (reGeoCodeBean == null) {
            callback.onResult(null)
            return
        }
        getLocationInfoTest(context, reGeoCodeBean) {
            // The converted address, or null when the request failed, is serialized by JsonUtils
            // before reaching the caller's callback.
            val json = JsonUtils.toJson(it)
            callback.onResult(json)
        }
    }

    fun getLocationInfoTest(
        context: Context?,
        reGeoCodeBean: HBFMapReGeoCodeBean,
        callback: (result: HBFMapReGeocodeAddress?) -> Unit
    ) {
        val lat = reGeoCodeBean.lat
        val lng = reGeoCodeBean.lng
        val appKey = reGeoCodeBean.appKey
        val secretKey = reGeoCodeBean.secretKey
        // Null query and coordinate types fall back to fixed defaults here; radius and keys pass
        // through unchanged, and requestRegeocodeSearch later turns null keys into empty strings.
        val reGeoQueryType = reGeoCodeBean.reGeoQueryType ?: "regeo_query_type_gd"
        val radius = reGeoCodeBean.radius
        val layLonType = reGeoCodeBean.layLonType ?: "autonavi"

        // The callback runs on a GlobalScope worker, not the caller's thread; callers must switch
        // threads themselves before touching UI. A null context or a failed request answers the
        // callback with null.
        GlobalScope.launch {
            // Any exception from the request or the conversion is swallowed and becomes a null
            // result.
            val fixRes = try {
                val res = requestRegeocodeSearch(
                    context!!,
                    lat,
                    lng,
                    appKey,
                    secretKey,
                    reGeoQueryType,
                    radius,
                    layLonType,
                )

                HLFMapReGeoCodeUtils.convertHLReGeoAddress(res)
            } catch (e: Exception) {
                null
            }
            System.out.print("tky::地理编码::结果:: fixRes=${fixRes}")
            callback(fixRes)
        }
    }


}

// Runs the reverse geocode query in the global scope and waits for its address
suspend fun requestRegeocodeSearch(
    context: Context,
    lat: Double,
    lon: Double,
    appKey: String? = "",
    secretKey: String? = "",
    reGeoQueryType: String,
    radius: Float,
    layLonType: String
): HLReGeoAddress? {
    // The query is built inside the async block; a null response from reverseGeocode yields a null
    // address rather than an exception.
    return GlobalScope.async {
        MapQueryFacade.reverseGeocode(context, HLReGeoCodeQuery().apply {
            this.appKey = appKey ?: ""
            this.secretKey = secretKey ?: ""
            this.reGeoQueryType = reGeoQueryType
            this.point = HLLatLonPoint(lat, lon)
            this.radius = radius
            this.layLonType = layLonType
        })?.reGeoAddress
    }.await()
}
