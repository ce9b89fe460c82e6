/*
 * Routes circle requests from the map protocol to HBCircleOpt. Each call casts the wrapped view to
 * MopedMapContainView and passes on its map manager and cover cache. Drawing and clearing work by
 * tag or params alone, while the id lookup answers through the protocol callback.
 */
package com.cytavel.fmap.amap.api.circle

import android.content.Context

import com.cytavel.fmap.amap.MopedMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.api.func.ICircleOptApi
import com.cytavel.fmap.protocol.map.beans.circle.MopedMapCircleParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

class HBCircleOptApiImpl(val view: IHBFMapBaseView) : ICircleOptApi {

    /**
     * This cast throws ClassCastException when the view given to the constructor is not a
     * MopedMapContainView.
     */
    private fun getContainView(): MopedMapContainView {
        return view as MopedMapContainView
    }

    override fun drawCircle(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapCircleParams?,
        callback: IHBMapApiCallback,
    ) {
        // The callback is not passed on, so drawing a circle sends nothing back to the caller; the
        // map, method and callback arguments go unused.
        getContainView().let {
            HBCircleOpt.drawCircle(context, it.mapManager, it.getCache(), params)
        }
    }

    override fun clearCircleByTag(
        context: Context,
        map: HBMap,
        method: String,
        params: String,
        callback: IHBMapApiCallback,
    ) {
        getContainView().let {
            // The string params is taken as the tag of the circles to clear from the cache.
            HBCircleOpt.clearCircleByTag(it.getCache(), params)
        }
    }

    override fun getCircleById(
        context: Context,
        map: HBMap,
        method: String,
        params: String,
        callback: IHBMapApiCallback,
    ) {
        getContainView().let {
            // The lookup result is delivered only through the callback handed to HBCircleOpt.
            HBCircleOpt.getCircleBeanById(it.getCache(), params, callback)
        }
    }

}
