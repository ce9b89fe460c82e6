/*
 * Declares two location queries on an HBMap, one of which takes a nullable reverse-geocode bean;
 * both return Unit and answer through IHBMapApiCallback.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context

import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeoCodeBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

interface ILocationOptApi {
    fun getLocationType(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)
    fun getLocationInfo(context: Context, map: HBMap, method: String, params: HBFMapReGeoCodeBean?, callback: IHBMapApiCallback)
}
