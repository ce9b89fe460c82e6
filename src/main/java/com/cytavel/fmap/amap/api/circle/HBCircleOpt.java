/*
 * Static entry points for circle overlays, tying a circle cover item to the shared cover cache.
 * Drawing builds an item on the current map, applies the params, draws it and stores it under the
 * params id. Clearing and lookup then reach the stored item through the same cache by tag. Lookup
 * answers through the callback with the item's object as JSON, or with null.
 */
package com.cytavel.fmap.amap.api.circle;

import android.content.Context;

import com.cytavel.fmap.amap.api.cache.MopedMapCache;
import com.cytavel.fmap.amap.api.cache.base.IMopedMapCoverItem;
import com.cytavel.fmap.amap.api.cache.base.MopedMapCoverType;
import com.cytavel.fmap.amap.api.circle.item.MopedMapCoverCircleItem;
import com.cytavel.fmap.protocol.map.beans.circle.MopedMapCircleParams;
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback;
import com.cytavel.mapbundle.MapManager;
import com.talrelia.cknetworking.util.JsonUtils;

public class HBCircleOpt {

    public static void drawCircle(Context mContext, MapManager mMapManager,
                                  MopedMapCache coverCache, MopedMapCircleParams params) {
        // Null params return before any item is created, so nothing is drawn or cached.
        if (params == null) {
            return;
        }
        MopedMapCoverCircleItem circleItem = new MopedMapCoverCircleItem(mContext, mMapManager.getMap());
        circleItem.setParams(params);
        circleItem.draw();
        // Cached under params.id, so getCircleBeanById finds this item only when it is passed that
        // same id as its tag.
        coverCache.putCover(params.id, circleItem);
    }

    public static void clearCircleByTag(MopedMapCache coverCache, String tag) {
        coverCache.clearCoverItem(tag, MopedMapCoverType.COVER_CIRCLE);
    }

    public static void getCircleBeanById(MopedMapCache coverCache, String tag,
                                         final IHBMapApiCallback netCall) {
        IMopedMapCoverItem coverItem = coverCache.getCover(tag);
        if (coverItem == null) {
            netCall.onResult(null);
        } else {
            // An item of another overlay type under this tag also answers null, so the caller
            // cannot tell it apart from a missing one.
            if (coverItem instanceof MopedMapCoverCircleItem) {
                netCall.onResult(JsonUtils.toJson(((MopedMapCoverCircleItem) coverItem).getObject()));
            }else{
                netCall.onResult(null);
            }
        }
    }
}
