/*
 * Declares polyline drawing from nullable MopedMapPolylineParams, removal by tag or id, and lookup
 * by id on an HBMap, all answering through IHBMapApiCallback.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context

import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.polyline.MopedMapPolylineParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

interface IPolylineOptApi {

    // 折线功能操作
    fun drawPolyline(context: Context, map: HBMap, method: String,
                     params: MopedMapPolylineParams?, callback: IHBMapApiCallback)

    fun clearPolylineByTag(context: Context, map: HBMap, method: String,
                           tag: String, callback: IHBMapApiCallback)

    /**
     * Accepts several ids at once; unlike the polygon and marker interfaces, this one has no
     * clear-all or keep-by-tag operation.
     */
    fun clearPolylineById(context: Context, map: HBMap, method: String,
                          ids: List<String>, callback: IHBMapApiCallback)

    fun getPolylineById(context: Context, map: HBMap, method: String,
                        id: String, callback: IHBMapApiCallback)

}
