/*
 * Routes each marker request from the map protocol to the static helpers in HBMarkOpt, with no
 * logic of its own. Each call except unSelectMark first casts the held view to MopedMapContainView
 * and hands its cache to the helper, so that cache is the marker state the operations share. Only
 * drawing, fetching by id and the shown check pass the callback on. The other methods, including
 * context, map and method, pass none of their parameters to the helper.
 */
package com.cytavel.fmap.amap.api.mark

import android.content.Context

import com.cytavel.fmap.amap.MopedMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.api.func.IMarkerOptApi
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkSelectBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

class HBMarkerOptApiImpl(val view: IHBFMapBaseView) :IMarkerOptApi {

    /**
     * The view must be a MopedMapContainView. Any other IHBFMapBaseView makes this cast throw
     * ClassCastException on the first marker call.
     */
    private fun getContainView(): MopedMapContainView {
        return view as MopedMapContainView
    }

    /**
     * Drawing is the only call that also needs the view's mapManager. The nullable params list
     * goes to the helper unchanged, so an empty or null list is handled there.
     */
    override fun drawMark(context: Context, map: HBMap, method: String, params: List<MopedMapMarkBean>?, callback: IHBMapApiCallback) {
        val view = getContainView()
        HBMarkOpt.drawMarkTask(context, view.mapManager, view.getCache(), params, callback)
    }

    override fun updateMarkerByTag(context: Context, map: HBMap, method: String, params: MopedMapMarkBean?, callback: IHBMapApiCallback) {
        val view = getContainView()
        HBMarkOpt.updateMarkByTag(view.getCache(),params)
    }

    override fun selectMarkById(context: Context, map: HBMap, method: String, params: MopedMapMarkSelectBean?, callback: IHBMapApiCallback) {
        val view = getContainView()
        HBMarkOpt.selectMarkById(view.getCache(),params)
    }

    /**
     * Unlike every other method, this one does not touch the view or its cache.
     */
    override fun unSelectMark(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        HBMarkOpt.unSelectMarker()
    }

    override fun unSelectMarkById(context: Context, map: HBMap, method: String, params: MopedMapMarkSelectBean?, callback: IHBMapApiCallback) {
        val view = getContainView()
        HBMarkOpt.unSelectMarkById(view.getCache(),params)
    }

    /**
     * The lookup result is delivered only through the callback, so the caller must read it there.
     */
    override fun getMarkerById(context: Context, map: HBMap, method: String, id: String, callback: IHBMapApiCallback) {
        val view = getContainView()
        HBMarkOpt.getMarkBeanById(view.getCache(),id,callback)
    }

    override fun clearAllMarkerItem(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback) {
        val view = getContainView()
        HBMarkOpt.clearAllMarkerItem(view.getCache())
    }

    override fun clearMarkByTag(context: Context, map: HBMap, method: String, tag: String, callback: IHBMapApiCallback) {
        val view = getContainView()
        HBMarkOpt.clearMarkerByTag(view.getCache(),tag)
    }

    override fun clearMarkById(context: Context, map: HBMap, method: String, params: List<String>, callback: IHBMapApiCallback) {
        val view = getContainView()
        HBMarkOpt.clearMarkerById(view.getCache(),params)
    }

    override fun keepMarkerByTag(context: Context, map: HBMap, method: String, tag: String, callback: IHBMapApiCallback) {
        val view = getContainView()
        HBMarkOpt.keepMarkerByTag(view.getCache(),tag)
    }

    /**
     * As with getMarkerById, the answer goes back through the callback and is not returned.
     */
    override fun getHasShowMarker(context: Context, map: HBMap, method: String, id: String, callback: IHBMapApiCallback) {
        val view = getContainView()
        HBMarkOpt.hasShowMarker(view.getCache(),id,callback)
    }

}
