/*
 * Builds an HBAdRequest from the map and ad unit ids, then, when the device geo has a city but
 * latitude 0.0, fills lat and lon from AdsManager's location override; any exception is ignored.
 */
package com.cytavel.ads.widget.splash

import android.text.TextUtils
import com.cytavel.ads.dataservice.datafetcher.request.HBAdRequest
import com.cytavel.ads.util.AdsManager

object AdRequestFactory {
  fun buildAdRequest(map: Map<String, Any>?, vararg adUnitIds: String): HBAdRequest {
    val hbAdRequest = HBAdRequest(map, *adUnitIds)
    try {
      val geo = hbAdRequest.device?.geo
      if (!TextUtils.isEmpty(geo?.city) && geo?.lat == 0.0) {
        AdsManager.instance.locationOverride?.run {
          geo.lat = this["lat"]?.toDouble() ?: 0.0
          geo.lon = this["lng"]?.toDouble() ?: 0.0
        }
      }
    } catch (e: Exception) {
    }
    return hbAdRequest
  }
}
