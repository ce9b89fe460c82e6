/*
 * Contract for supplying location data, extra request parameters, and the jump, tracking and open
 * listeners to the ad code, each through a setter and getter pair.
 */
package com.cytavel.ads.config

import com.cytavel.ads.base.http.request.info.GeoInfo

interface AdConfigProvider {

    fun setLocationProvider(locationImpl: AdLocationProvider)

    fun getGeoInfo(): GeoInfo?

    fun getExtraParams(): Map<String, String>?

    fun setJumpListener(listener: AdJumpListener)

    fun getJumpListener(): AdJumpListener?

    fun setTrackingListener(ubtReportImpl: AdTrackingListener)

    fun getTrackingListener(): AdTrackingListener?

    fun setOpenListener(handler: AdOpenListener) {

    }

    fun getOpenListener(): AdOpenListener?
}
