/*
 * Carries out the polygon operations of the map protocol. It casts the supplied view to
 * MopedMapContainView and hands each call to HBPolygonOpt, together with the container's cover
 * cache and, when drawing, its map manager. None of the methods use the context, map or method
 * arguments. The callback is passed on only for the lookup by id and the point-inclusion check, so
 * draw, clear and keep calls never report back through it.
 */
package com.cytavel.fmap.amap.api.polygon

import android.content.Context

import com.cytavel.fmap.amap.MopedMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.api.func.IPolygonOptApi
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapCoverBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointIncludeBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

/**
 * 围栏操作
 */
class HBPolygonOptApiImpl(val view: IHBFMapBaseView) : IPolygonOptApi {

    /**
     * Every method goes through this cast, so a view of any other IHBFMapBaseView type fails with
     * ClassCastException on the first call.
     */
    private fun getContainView(): MopedMapContainView {
        return view as MopedMapContainView
    }

    /**
     * A null params list is passed on unchanged, and this method does not invoke the callback.
     */
    override fun drawPolygon(context: Context, map: HBMap, method: String, params: List<MopedMapCoverBean>?, callback: IHBMapApiCallback) {
        HBPolygonOpt.drawPolygon(context, getContainView().mapManager, getContainView().getCache(), params)
    }

    override fun clearAllPolygonItem(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        HBPolygonOpt.clearAllPolygonItem(getContainView().getCache())
    }

    override fun clearPolygonById(context: Context, map: HBMap, method: String, covers: List<String>, callback: IHBMapApiCallback) {
        HBPolygonOpt.clearPolygonById(getContainView().getCache(), covers)

    }

    override fun clearPolygonByTag(context: Context, map: HBMap, method: String, params: String, callback: IHBMapApiCallback) {
        HBPolygonOpt.clearPolygonByTag(getContainView().getCache(), params)
    }

    override fun keepPolygonByTag(context: Context, map: HBMap, method: String, params: String, callback: IHBMapApiCallback) {
        HBPolygonOpt.keepPolygonByTag(getContainView().getCache(), params)
    }

    override fun getPolygonById(context: Context, map: HBMap, method: String, params: String, callback: IHBMapApiCallback) {
        HBPolygonOpt.getPolygonBeanById(getContainView().getCache(), params, callback)

    }

    /**
     * The callback goes on to checkServiceAreaRelation, which is the only path here that answers
     * an inclusion query.
     */
    override fun isPolygonIncludePoint(context: Context, map: HBMap, method: String, params: MopedMapPointIncludeBean?, callback: IHBMapApiCallback) {
        HBPolygonOpt.checkServiceAreaRelation(getContainView().getCache(), params, callback)
    }
}
