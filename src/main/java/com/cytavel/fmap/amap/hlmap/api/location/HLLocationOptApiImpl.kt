/*
 * Adapts the ILocationOptApi interface to HLLocationOpt by forwarding each call to it.
 */
package com.cytavel.fmap.amap.hlmap.api.location

import android.content.Context

import com.cytavel.fmap.amap.hlmap.HLMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.api.func.ILocationOptApi
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeoCodeBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

class HLLocationOptApiImpl(val view: HLMapContainView) : ILocationOptApi {
    /**
     * The map and method arguments and the held view are unused; only context and params are
     * forwarded.
     */
    override fun getLocationInfo(
        context: Context,
        map: HBMap,
        method: String,
        params: HBFMapReGeoCodeBean?,
        callback: IHBMapApiCallback
    ) {
        HLLocationOpt.getLocationInfo(context, params, callback)
    }

    /**
     * The context is dropped here because the location type comes only from LocationManager's last
     * fix.
     */
    override fun getLocationType(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        HLLocationOpt.getLocationType(callback)
    }
}
