/*
 * Draws circle covers from parameter beans and records each one in the shared cover cache under
 * the bean's id. The same id later lets a circle be removed, or looked up so that its parameters
 * are returned as JSON through a callback.
 */
package com.cytavel.fmap.amap.hlmap.api.circle;

import android.content.Context;

import com.cytavel.fmap.amap.hlmap.api.cache.HLFMapCache;
import com.cytavel.fmap.amap.hlmap.api.cache.base.HLFMapCoverType;
import com.cytavel.fmap.amap.hlmap.api.cache.base.IHLFMapCoverItem;
import com.cytavel.fmap.amap.hlmap.api.circle.item.HLFMapCoverCircleItem;
import com.cytavel.fmap.protocol.map.beans.circle.MopedMapCircleParams;
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback;
import com.cytavel.map.maps.HLMap;
import com.talrelia.cknetworking.util.JsonUtils;

public class HLCircleOpt {
    public static void drawCircle(Context context, HLMap aMap, HLFMapCache coverCache, MopedMapCircleParams params) {
        // A null params bean draws nothing and adds nothing to the cache.
        if(params == null){
            return;
        }
        HLFMapCoverCircleItem itemCircle = new HLFMapCoverCircleItem(context, aMap);
        itemCircle.setParams(params);
        itemCircle.draw();
        // Registering under params.id is what lets clearCircleByTag and getCircleBeanById find
        // this circle later by the same id.
        coverCache.putCover(params.id, itemCircle);
    }

    public static void clearCircleByTag(HLFMapCache lineCache, String id) {
        lineCache.clearCoverItem(id, HLFMapCoverType.COVER_CIRCLE);
    }

    public static void getCircleBeanById(HLFMapCache lineCache, String id, IHBMapApiCallback callback) {
        IHLFMapCoverItem cover = lineCache.getCover(id);
        if(cover == null){
            callback.onResult(null);
        }else{
            // A cover stored under the id that is not a circle yields null, the same as a missing
            // id, so the caller cannot tell the two cases apart.
            if(cover instanceof HLFMapCoverCircleItem){
                MopedMapCircleParams bean = ((HLFMapCoverCircleItem)cover).getObject();
                String json = JsonUtils.toJson(bean);
                callback.onResult(json);
            }else{
                callback.onResult(null);
            }
        }
    }
}
