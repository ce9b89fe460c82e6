/*
 * Forwards each IPolygonOptApi call to HLPolygonOpt, using the HLMap and cover cache from the
 * wrapped HLMapContainView instead of the HBMap argument. Drawing, clearing, keeping by tag,
 * lookup and the point check all work on the same view.cache. A polygon drawn here is therefore
 * the one that later calls clear, find or hit-test.
 */
package com.cytavel.fmap.amap.hlmap.api.polygon

import android.content.Context

import com.cytavel.fmap.amap.hlmap.HLMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.api.func.IPolygonOptApi
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapCoverBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointIncludeBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

class HLPolygonOptApiImpl(val view: HLMapContainView) : IPolygonOptApi {

    /**
     * The context and the view's HLMap go to HLPolygonOpt, but the callback is not passed on, so
     * nothing is reported through it for a draw.
     */
    override fun drawPolygon(context: Context, map: HBMap, method: String, params: List<MopedMapCoverBean>?, callback: IHBMapApiCallback) {
        HLPolygonOpt.drawPolygon(context, view.getHLMap(), view.cache, params)
    }

    override fun clearAllPolygonItem(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        HLPolygonOpt.clearAllPolygonItem(view.cache)
    }

    override fun clearPolygonById(context: Context, map: HBMap, method: String, covers: List<String>, callback: IHBMapApiCallback) {
        HLPolygonOpt.clearPolygonById(view.cache, covers)
    }

    override fun clearPolygonByTag(context: Context, map: HBMap, method: String, params: String, callback: IHBMapApiCallback) {
        HLPolygonOpt.clearPolygonByTag(view.cache, params)
    }

    override fun keepPolygonByTag(context: Context, map: HBMap, method: String, params: String, callback: IHBMapApiCallback) {
        HLPolygonOpt.keepPolygonByTag(view.cache, params)
    }

    /**
     * This lookup and isPolygonIncludePoint are the only methods here that hand the callback to
     * HLPolygonOpt.
     */
    override fun getPolygonById(context: Context, map: HBMap, method: String, params: String, callback: IHBMapApiCallback) {
        HLPolygonOpt.getPolygonBeanById(view.cache, params, callback)
    }

    override fun isPolygonIncludePoint(context: Context, map: HBMap, method: String, params: MopedMapPointIncludeBean?, callback: IHBMapApiCallback) {
        HLPolygonOpt.checkServiceAreaRelation(view.cache, params, callback)
    }

}
