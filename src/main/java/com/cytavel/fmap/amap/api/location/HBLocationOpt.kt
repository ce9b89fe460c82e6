/*
 * Answers location queries. getLocationType reads the last known fix from LocationManager and
 * reports its type. getLocationInfo runs a reverse geocode request in a GlobalScope coroutine
 * through requestRegeocodeSearch. It converts the result with HBFMapReGeoCodeUtils and returns it
 * to the caller as a JSON string. Any failure on that path ends in a null address instead of an
 * exception.
 */
package com.cytavel.fmap.amap.api.location

import android.content.Context

import com.cytavel.fmap.amap.api.utils.HBFMapReGeoCodeUtils
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeoCodeBean
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeocodeAddress
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.mapbundle.LocationManager
import com.talrelia.cknetworking.util.JsonUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object HBLocationOpt {

    fun getLocationType(callback: IHBMapApiCallback) {
        val aMapLocation = LocationManager.getInstance().getLastLocation()
        // The value is -1 when there is no last location or its errorCode is not 0.
        val locationType =
            if (aMapLocation != null && aMapLocation.errorCode == 0) aMapLocation.locationType else -1
        callback.onResult(hashMapOf(Pair("locationType", locationType)))
    }

    fun getLocationInfo(context: Context?, reGeoCodeBean: HBFMapReGeoCodeBean?, callback: IHBMapApiCallback) {
        if (reGeoCodeBean == null) {
            // A missing request bean gets an immediate null result, and no coroutine is started.
            callback.onResult(null)
        } else {
            getLocationInfoTest(context, reGeoCodeBean) {
                // The converted address is serialised to JSON before it reaches the protocol
                // callback.
                callback.onResult(JsonUtils.toJson(it))
            }
        }
    }

    fun getLocationInfoTest(context: Context?, reGeoCodeBean: HBFMapReGeoCodeBean, callback: (result: HBFMapReGeocodeAddress?) -> Unit) {
        val lat = reGeoCodeBean.lat
        val lng = reGeoCodeBean.lng
        val appKey = reGeoCodeBean.appKey
        val secretKey = reGeoCodeBean.secretKey
        // A missing query type or coordinate type falls back to the fixed defaults given here.
        val reGeoQueryType = reGeoCodeBean.reGeoQueryType ?: "regeo_query_type_gd"
        val radius = reGeoCodeBean.radius
        val layLonType = reGeoCodeBean.layLonType ?: "autonavi"
        // A null context or a failed request answers the callback with null.
        GlobalScope.launch {
            // The block runs on GlobalScope's default dispatcher, so the callback is invoked off
            // the main thread.
            val address = try {
                val result = requestRegeocodeSearch(
                    context!!,
                    lat,
                    lng,
                    appKey,
                    secretKey,
                    reGeoQueryType,
                    radius,
                    layLonType,
                )
                HBFMapReGeoCodeUtils.convertHLReGeoAddress(result)
            } catch (e: Exception) {
                null
            }
            // This prints to standard output, not to the Android log.
            print("tky::地理编码::结果:: fixRes=$address")
            callback.invoke(address)
        }
    }

}
