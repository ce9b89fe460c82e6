/*
 * Declares circle drawing, tag-based removal and id lookup against an HBMap. Every method returns
 * Unit and hands its outcome to the IHBMapApiCallback, and only the draw parameters may be null.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context

import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.circle.MopedMapCircleParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

interface ICircleOptApi {

    fun drawCircle(context: Context, map: HBMap, method: String, params: MopedMapCircleParams?,
                   callback: IHBMapApiCallback)

    fun clearCircleByTag(context: Context, map: HBMap, method: String, tag: String,
                         callback: IHBMapApiCallback)

    fun getCircleById(context: Context, map: HBMap, method: String, id: String,
                      callback: IHBMapApiCallback)

}
