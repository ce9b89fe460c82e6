/*
 * Carries out the polyline operations of the map protocol by casting the view to
 * MopedMapContainView and forwarding each call to HBPolylineOpt with the container's cover cache.
 * Drawing also passes the map manager. The callback reaches only the lookup by id, and the
 * context, map and method arguments go unused.
 */
package com.cytavel.fmap.amap.api.polyline

import android.content.Context

import com.cytavel.fmap.amap.MopedMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.api.func.IPolylineOptApi
import com.cytavel.fmap.protocol.map.beans.polyline.MopedMapPolylineParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

/**
 * 线操作
 */
class HBPolylineOptApiImpl(val view: IHBFMapBaseView) : IPolylineOptApi {

    /**
     * Every method depends on this cast, so any other view type fails with ClassCastException.
     */
    private fun getContainView() : MopedMapContainView{
        return view as MopedMapContainView
    }

    /**
     * params may be null and is passed on as is; the callback is not invoked.
     */
    override fun drawPolyline(context: Context, map: HBMap, method: String, params: MopedMapPolylineParams?, callback: IHBMapApiCallback) {
        HBPolylineOpt.drawPolyline(context, getContainView().mapManager, getContainView().getCache(), params)
    }

    override fun clearPolylineByTag(context: Context, map: HBMap, method: String, params: String, callback: IHBMapApiCallback) {
        HBPolylineOpt.clearPolylineByTag(getContainView().getCache(), params)
    }

    override fun clearPolylineById(context: Context, map: HBMap, method: String, covers: List<String>, callback: IHBMapApiCallback) {
        HBPolylineOpt.clearPolylineById(getContainView().getCache(), covers)
    }

    /**
     * This is the only method here that hands the callback on.
     */
    override fun getPolylineById(context: Context, map: HBMap, method: String, params: String, callback: IHBMapApiCallback) {
        HBPolylineOpt.getPolylineBeanById(getContainView().getCache(), params, callback)
    }


}
