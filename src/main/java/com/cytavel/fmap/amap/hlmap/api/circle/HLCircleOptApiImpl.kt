/*
 * Adapts the circle calls of ICircleOptApi to this map implementation. Each call casts the stored
 * view to HLMapContainView and forwards that view's HLMap and cover cache, together with the
 * incoming params, to HLCircleOpt. The context, map and method arguments are not read here.
 */
package com.cytavel.fmap.amap.hlmap.api.circle

import android.content.Context
import com.cytavel.fmap.amap.hlmap.HLMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.api.func.ICircleOptApi
import com.cytavel.fmap.protocol.map.beans.circle.MopedMapCircleParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

class HLCircleOptApiImpl(view: IHBFMapBaseView) : ICircleOptApi {

    val view = view

    private fun getContainView(): HLMapContainView {
        // The cast throws ClassCastException if the view given to the constructor is not an
        // HLMapContainView.
        return view as HLMapContainView
    }

    override fun drawCircle(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapCircleParams?,
        callback: IHBMapApiCallback
    ) {
        val containView = getContainView()
        HLCircleOpt.drawCircle(context, containView.hlMap, containView.cache, params)
    }

    override fun clearCircleByTag(
        context: Context,
        map: HBMap,
        method: String,
        params: String,
        callback: IHBMapApiCallback
    ) {
        val containView = getContainView()
        HLCircleOpt.clearCircleByTag(containView.cache, params)
    }

    override fun getCircleById(
        context: Context,
        map: HBMap,
        method: String,
        params: String,
        callback: IHBMapApiCallback
    ) {
        val containView = getContainView()
        // This is the only one of the three calls that passes callback on to HLCircleOpt.
        HLCircleOpt.getCircleBeanById(containView.cache, params, callback)
    }
}
