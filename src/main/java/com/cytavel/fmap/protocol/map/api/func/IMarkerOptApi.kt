/*
 * Declares the marker operations on an HBMap: drawing, removal by tag, by id or of everything,
 * keeping one tag, visibility and lookup queries, and selection. All methods return Unit and
 * answer through IHBMapApiCallback. Bean inputs are nullable, while tag, id and id-list inputs are
 * non-null.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context

import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkSelectBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

interface IMarkerOptApi {

    // 标记功能操作
    fun drawMark(context: Context, map: HBMap, method: String,
                 params: List<MopedMapMarkBean>?, callback: IHBMapApiCallback)

    fun clearAllMarkerItem(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)

    fun clearMarkByTag(context: Context, map: HBMap, method: String, tag: String, callback: IHBMapApiCallback)

    /**
     * Removes several markers at once, using a non-null list of ids.
     */
    fun clearMarkById(context: Context, map: HBMap, method: String, ids: List<String>,
                      callback: IHBMapApiCallback)

    /**
     * This is the inverse of clearMarkByTag: markers with this tag stay and all others go, as
     * FK_MARKER_KEEP_BY_TAG describes.
     */
    fun keepMarkerByTag(context: Context, map: HBMap, method: String, tag: String,
                        callback: IHBMapApiCallback)

    fun getHasShowMarker(context: Context, map: HBMap, method: String, id: String,
                         callback: IHBMapApiCallback)

    fun getMarkerById(context: Context, map: HBMap, method: String, id: String,
                      callback: IHBMapApiCallback)

    fun selectMarkById(context: Context, map: HBMap, method: String, params: MopedMapMarkSelectBean?,
                       callback: IHBMapApiCallback)

    fun unSelectMark(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)

    fun unSelectMarkById(context: Context, map: HBMap, method: String,
                         params: MopedMapMarkSelectBean?, callback: IHBMapApiCallback)

    fun updateMarkerByTag(context: Context, map: HBMap, method: String,
                          params: MopedMapMarkBean?, callback: IHBMapApiCallback)
}
