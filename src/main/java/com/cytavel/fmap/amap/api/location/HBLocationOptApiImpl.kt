/*
 * Implements the location protocol API by passing each call straight to HBLocationOpt. The map and
 * method arguments are ignored, and results flow back only through the given callback.
 */
package com.cytavel.fmap.amap.api.location

import android.content.Context

import com.cytavel.fmap.amap.MopedMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.api.func.ILocationOptApi
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeoCodeBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

class HBLocationOptApiImpl(val view: IHBFMapBaseView) : ILocationOptApi {

    private fun getContainView(): MopedMapContainView {
        return view as MopedMapContainView
    }

    override fun getLocationInfo(
        context: Context,
        map: HBMap,
        method: String,
        params: HBFMapReGeoCodeBean?,
        callback: IHBMapApiCallback,
    ) {
        // A null params value makes HBLocationOpt answer with null right away.
        HBLocationOpt.getLocationInfo(context, params, callback)
    }

    override fun getLocationType(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback,
    ) {
        // Only the callback is needed, because the type comes from the last cached location.
        HBLocationOpt.getLocationType(callback)
    }

}
