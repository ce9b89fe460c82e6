/*
 * Forwards each IPolylineOptApi call to HLPolylineOpt, using the HLMap and cover cache of the
 * wrapped HLMapContainView rather than the HBMap argument. Drawing and clearing pass no callback
 * on, so only getPolylineById reports a result.
 */
package com.cytavel.fmap.amap.hlmap.api.polyline

import android.content.Context

import com.cytavel.fmap.amap.hlmap.HLMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.api.func.IPolylineOptApi
import com.cytavel.fmap.protocol.map.beans.polyline.MopedMapPolylineParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

class HLPolylineOptApiImpl(val view: HLMapContainView) : IPolylineOptApi {

    override fun drawPolyline(context: Context, map: HBMap, method: String, params: MopedMapPolylineParams?, callback: IHBMapApiCallback) {
        HLPolylineOpt.drawPolyline(context, view.getHLMap(), view.cache, params)
    }

    override fun clearPolylineByTag(context: Context, map: HBMap, method: String, params: String, callback: IHBMapApiCallback) {
        HLPolylineOpt.clearPolylineByTag(view.cache, params)
    }

    /**
     * covers holds ids. Both this method and clearPolylineByTag act on the cache that drawPolyline
     * fills.
     */
    override fun clearPolylineById(context: Context, map: HBMap, method: String, covers: List<String>, callback: IHBMapApiCallback) {
        HLPolylineOpt.clearPolylineById(view.cache, covers)
    }


    override fun getPolylineById(context: Context, map: HBMap, method: String, params: String, callback: IHBMapApiCallback) {
        HLPolylineOpt.getPolylineBeanById(view.cache, params, callback)
    }

}
