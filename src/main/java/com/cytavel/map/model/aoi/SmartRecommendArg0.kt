/*
 * Carries the inputs of a smart recommendation request around a location; only location and
 * mapSessionId may be null, and radius defaults to 500f with abType "V1".
 */
package com.cytavel.map.model.aoi

import com.cytavel.map.model.base.HLLatLonPoint

data class SmartRecommendArg0(
    var location: HLLatLonPoint? = null,
    var radius: Float = 500f,
    var abType: String = "V1",
    var userActionFeature: String = "",
    var batchRet: Boolean = false,
    var userGuid: String = "",
    var cityCode: String = "",
    var adCode: String = "",
    var mapSessionId: String? = null
)
