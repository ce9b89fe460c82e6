/*
 * Declares polygon operations on an HBMap: drawing from a nullable list, removal, keeping one tag,
 * lookup by id and a point-in-polygon test. Every method returns Unit and reports through
 * IHBMapApiCallback.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context

import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapCoverBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointIncludeBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

interface IPolygonOptApi {
    // 多边形功能操作
    fun drawPolygon(context: Context, map: HBMap, method: String,
                    params: List<MopedMapCoverBean>?, callback: IHBMapApiCallback)

    fun clearAllPolygonItem(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)

    fun clearPolygonByTag(context: Context, map: HBMap, method: String,
                          tag: String, callback: IHBMapApiCallback)

    /**
     * Removal takes a list of ids, while getPolygonById below takes a single id.
     */
    fun clearPolygonById(context: Context, map: HBMap, method: String,
                         ids: List<String>, callback: IHBMapApiCallback)

    fun keepPolygonByTag(context: Context, map: HBMap, method: String,
                         tag: String, callback: IHBMapApiCallback)

    fun getPolygonById(context: Context, map: HBMap, method: String,
                       id: String, callback: IHBMapApiCallback)

    /**
     * Gets its input from one nullable MopedMapPointIncludeBean, and the yes-or-no answer arrives
     * through the callback.
     */
    fun isPolygonIncludePoint(context: Context, map: HBMap, method: String,
                              params: MopedMapPointIncludeBean?, callback: IHBMapApiCallback)

}
