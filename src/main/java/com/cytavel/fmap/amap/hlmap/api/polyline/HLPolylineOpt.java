/*
 * Static helpers that create, remove and look up polyline covers held in an HLFMapCache. Drawing
 * builds an HLFMapPolylineItem from the params and registers it under the params' id. Removal
 * works by tag or by a list of ids. Lookup turns a stored item's params into JSON and passes it to
 * a callback.
 */
package com.cytavel.fmap.amap.hlmap.api.polyline;

import android.content.Context;

import com.cytavel.fmap.amap.hlmap.api.cache.HLFMapCache;
import com.cytavel.fmap.amap.hlmap.api.cache.base.HLFMapCoverType;
import com.cytavel.fmap.amap.hlmap.api.cache.base.IHLFMapCoverItem;
import com.cytavel.fmap.amap.hlmap.api.polyline.item.HLFMapPolylineItem;
import com.cytavel.fmap.protocol.map.beans.polyline.MopedMapPolylineParams;
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback;
import com.cytavel.map.maps.HLMap;
import com.talrelia.cknetworking.util.JsonUtils;

import java.util.List;

public class HLPolylineOpt {

    public static void drawPolyline(Context context, HLMap mapController, HLFMapCache camp, final MopedMapPolylineParams bean) {
        // A null bean draws nothing and leaves the cache untouched.
        if (bean == null) {
            return;
        }
        HLFMapPolylineItem item = new HLFMapPolylineItem(context, mapController);
        item.setParams(bean);
        // The item is registered under bean.id before drawing, so later clearPolylineById or
        // getPolylineBeanById calls with that id reach this item.
        camp.putCover(bean.id, item);
        item.draw();
    }

    /**
     * 根据tag清除该tag下所有的polyline
     *
     * @param mCache
     * @param tag
     */
    public static void clearPolylineByTag(HLFMapCache mCache, String tag) {
        mCache.clearCoverItem(tag, HLFMapCoverType.COVER_POLYLINE);
    }

    /**
     * 根据id删除polyline
     *
     * @param mCache
     * @param list
     */
    public static void clearPolylineById(HLFMapCache mCache, List<String> list) {
        // Only the cache is null-checked here, so the id list must be non-null or the loop throws.
        if (mCache == null) {
            return;
        }

        for (String polylineId : list) {
            mCache.clearItem(polylineId);
        }
    }

    /**
     * 外部需要通过id获取polyline内容
     *
     * @param mCache
     * @param id
     */
    public static void getPolylineBeanById(HLFMapCache mCache, String id, final IHBMapApiCallback callback) {
        IHLFMapCoverItem item = mCache.getCover(id);
        // An unknown id reports null through the callback rather than skipping it, so the caller
        // always gets exactly one result.
        if (item == null) {
            callback.onResult(null);
            return;
        }

        // An id that maps to a cover of another type also yields null, so from the result alone a
        // caller cannot tell it apart from a missing id.
        if (item instanceof HLFMapPolylineItem) {
            // The item's stored object is cast to the params type and serialised with JsonUtils,
            // so the callback receives a JSON string.
            MopedMapPolylineParams bean = (MopedMapPolylineParams) ((HLFMapPolylineItem) item).getObject();
            callback.onResult(JsonUtils.toJson(bean));
        } else {
            callback.onResult(null);
        }
    }

}
