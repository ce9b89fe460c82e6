package com.cytavel.recommend.recommend

import android.text.TextUtils
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.cytavel.recommend.model.GeocodePoi
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.model.RecommendPoi

class RecommendSpotManager {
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
            setRecommendPoi(poiModel)
            // Safe cast: null is stored when the recommended POI is not a GeocodePoi.
            setGeocodePoi(getRecommendPoi() as? GeocodePoi)
            postStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
            // Removing first keeps only one timeout runnable queued, fired after 100 ms here and
            // 150 ms in the fallback branch.
            getMainHandler().removeCallbacks(getTimeoutRunnable())
            getMainHandler().postDelayed(getTimeoutRunnable(), 100)
        } else {
            val poiModel = geocodeInner(latLng, "HLRecommendAttachedFailNull")
            setRecommendPoi(poiModel as? RecommendPoi)
            setGeocodePoi(getRecommendPoi() as? GeocodePoi)
            postStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
            getMainHandler().removeCallbacks(getTimeoutRunnable())
            getMainHandler().postDelayed(getTimeoutRunnable(), 150)
        }
    }

    /**
     * Reverse geocodes the point with its own tag and returns the result as is.
     */
    private suspend fun geocodeOnTimeout(latLng: RecommendLatLng): GeocodePoi? {
        val poiModel = geocodeInner(latLng, "HLRecommendTimeout")
        return poiModel
    }
}
