/*
 * Static helpers that draw, remove and look up polyline covers, keeping each drawn line in a
 * MopedMapCache under its id. drawPolyline builds an item from the params, stores it in the cache
 * and then draws it. The clear methods remove cached covers by tag or by a list of ids.
 * getPolylineBeanById hands a cached line's params to the callback as JSON, or null when nothing
 * usable is found.
 */
package com.cytavel.fmap.amap.api.polyline;

import android.content.Context;

import com.cytavel.fmap.amap.api.cache.MopedMapCache;
import com.cytavel.fmap.amap.api.cache.base.IMopedMapCoverItem;
import com.cytavel.fmap.amap.api.cache.base.MopedMapCoverType;
import com.cytavel.fmap.amap.api.polyline.item.MopedMapPolylineItem;
import com.cytavel.fmap.protocol.map.beans.polyline.MopedMapPolylineParams;
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback;
import com.cytavel.mapbundle.MapManager;
import com.talrelia.cknetworking.util.JsonUtils;

import java.util.List;

/**
 * 类描述：折线操作类
 *
 */
public class HBPolylineOpt {
    /**
     * 画折线
     * @param context
     * @param mapManager
     * @param mapCache
     * @param polylineBean  折线参数
     * @see MopedMapPolylineParams
     */
    public static void drawPolyline(Context context, MapManager mapManager, MopedMapCache mapCache, MopedMapPolylineParams polylineBean) {
        // A null params object draws nothing and caches nothing.
        if (polylineBean == null) {
            return;
        }

        MopedMapPolylineItem pl = new MopedMapPolylineItem(context, mapManager.getMap());
        pl.setParams(polylineBean);
        mapCache.putCover(polylineBean.id, pl);
        pl.draw();
    }

    /**
     * 按tag清除折线图层
     * @param mapCache
     * @param type
     */
    public static void clearPolylineByTag(MopedMapCache mapCache, String type) {
        mapCache.clearCoverItem(type, MopedMapCoverType.COVER_POLYLINE);
    }

    /**
     * 按id清除折线图层
     * @param mapCache
     * @param ids
     */
    public static void clearPolylineById(MopedMapCache mapCache, List<String> ids) {
        if (mapCache == null) {
            return;
        }
        // ids must be non-null. Each id is passed to clearItem on its own, so ids with no cover
        // are passed along too.
        for (String id : ids) {
            mapCache.clearItem(id);
        }
    }

    /**
     * 按id获取折线属性
     * @param mapCache
     * @param id
     * @param callback   返回JSON格式的折线参数
     * @see MopedMapPolylineParams
     */
    public static void getPolylineBeanById(MopedMapCache mapCache, String id, final IHBMapApiCallback callback) {
        IMopedMapCoverItem cover = mapCache.getCover(id);
        if (cover == null) {
            callback.onResult(null);
            return;
        }
        // A cover stored under this id that is not a polyline, such as a marker sharing the id,
        // gives null rather than a cast failure.
        if (cover instanceof MopedMapPolylineItem) {
            // The stored object is cast to MopedMapPolylineParams and serialized back to JSON for
            // the callback.
            MopedMapPolylineParams polyline = (MopedMapPolylineParams) ((MopedMapPolylineItem) cover).getObject();
            callback.onResult(JsonUtils.toJson(polyline));
        } else {
            callback.onResult(null);
        }
    }

}
