/*
 * Builds a reverse geocode query from coordinates, credentials, query type, radius and coordinate
 * type. It sends the query through MapQueryFacade and returns the address part of the answer.
 */
@file:JvmName("HBLocationOptKt")

package com.cytavel.fmap.amap.api.location

import android.content.Context

import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.service.MapQueryFacade

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

suspend fun requestRegeocodeSearch(
    context: Context,
    lat: Double,
    lon: Double,
    appKey: String = "",
    secretKey: String = "",
    reGeoQueryType: String,
    radius: Float,
    layLonType: String,
): HLReGeoAddress? {
    // The async job is awaited at once, so the caller suspends until reverseGeocode returns, and
    // any exception it throws is rethrown to the caller.
    return GlobalScope.async {
        val query = HLReGeoCodeQuery().apply {
            this.appKey = appKey
            this.secretKey = secretKey
            this.reGeoQueryType = reGeoQueryType
            point = HLLatLonPoint(lat, lon)
            this.radius = radius
            this.layLonType = layLonType
        }
        val result = MapQueryFacade.reverseGeocode(context, query)
        // The value is null when the facade returns no result.
        result?.reGeoAddress
    }.await()
}
