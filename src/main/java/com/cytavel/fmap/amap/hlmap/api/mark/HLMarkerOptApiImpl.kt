/*
 * Forwards each marker request from the map protocol to HLMarkOpt, passing the view's marker cache
 * and, for drawing, its hlMap. No method here reads the context, map or method arguments. Only
 * drawing, lookup by id and the shown-marker query pass the callback on; the other operations
 * return without using it.
 */
package com.cytavel.fmap.amap.hlmap.api.mark

import android.content.Context
import com.cytavel.fmap.amap.hlmap.HLMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.api.func.IMarkerOptApi
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkSelectBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

/**
 * Every call reads view.cache or view.hlMap when it runs, so all operations act on whatever the
 * view holds at that moment.
 */
class HLMarkerOptApiImpl(val view: HLMapContainView) : IMarkerOptApi {

    override fun drawMark(
        context: Context,
        map: HBMap,
        method: String,
        params: List<MopedMapMarkBean>?,
        callback: IHBMapApiCallback
    ) {
        // Drawing is the only operation given the map as well as the cache, and the nullable list
        // is passed through unchecked.
        HLMarkOpt.drawMarkTask(context, view.hlMap, view.cache, params, callback)
    }

    override fun updateMarkerByTag(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapMarkBean?,
        callback: IHBMapApiCallback
    ) {
        HLMarkOpt.updateMarkByTag(view.cache, params)
    }

    override fun selectMarkById(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapMarkSelectBean?,
        callback: IHBMapApiCallback
    ) {
        HLMarkOpt.selectMarkById(view.cache, params)
    }

    override fun unSelectMark(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        // Unlike the id-based variant, clearing the selection is given neither the cache nor a
        // bean.
        HLMarkOpt.unSelectMarker()
    }

    override fun unSelectMarkById(
        context: Context,
        map: HBMap,
        method: String,
        params: MopedMapMarkSelectBean?,
        callback: IHBMapApiCallback
    ) {
        HLMarkOpt.unSelectMarkById(view.cache, params)
    }

    override fun getMarkerById(
        context: Context,
        map: HBMap,
        method: String,
        id: String,
        callback: IHBMapApiCallback
    ) {
        // The found marker reaches the caller only through the callback, not as a return value.
        HLMarkOpt.getMarkBeanById(view.cache, id, callback)
    }

    override fun clearAllMarkerItem(
        context: Context,
        map: HBMap,
        method: String,
        callback: IHBMapApiCallback
    ) {
        HLMarkOpt.clearAllMarkerItem(view.cache)
    }

    override fun clearMarkByTag(
        context: Context,
        map: HBMap,
        method: String,
        tag: String,
        callback: IHBMapApiCallback
    ) {
        HLMarkOpt.clearMarkerByTag(view.cache, tag)
    }

    override fun clearMarkById(
        context: Context,
        map: HBMap,
        method: String,
        params: List<String>,
        callback: IHBMapApiCallback
    ) {
        HLMarkOpt.clearMarkerById(view.cache, params)
    }

    override fun keepMarkerByTag(
        context: Context,
        map: HBMap,
        method: String,
        tag: String,
        callback: IHBMapApiCallback
    ) {
        // Takes a tag string in the same form as clearMarkByTag; HLMarkOpt decides how each treats
        // the matching markers.
        HLMarkOpt.keepMarkerByTag(view.cache, tag)
    }

    override fun getHasShowMarker(
        context: Context,
        map: HBMap,
        method: String,
        id: String,
        callback: IHBMapApiCallback
    ) {
        // Like getMarkerById, answers through the callback, using the same cache and id.
        HLMarkOpt.hasShowMarker(view.cache, id, callback)
    }

}
