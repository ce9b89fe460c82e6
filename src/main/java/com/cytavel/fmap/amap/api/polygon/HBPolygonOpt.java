/*
 * Static helpers that draw, remove, keep and query polygons held in a MopedMapCache keyed by bean
 * id. Drawing is replace-only: any polygon cached under the id is taken off the map, and a new
 * MopedMapPolygonItem is drawn and stored. Queries answer through IHBMapApiCallback with strings
 * serialized by JsonUtils, and one of them is a point-in-polygon test against a cached polygon.
 */
package com.cytavel.fmap.amap.api.polygon;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.cytavel.fmap.amap.api.cache.MopedMapCache;
import com.cytavel.fmap.amap.api.cache.base.IMopedMapCoverItem;
import com.cytavel.fmap.amap.api.cache.base.MopedMapCoverType;
import com.cytavel.fmap.amap.api.polygon.item.MopedMapPolygonItem;
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapCoverBean;
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointIncludeBean;
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback;
import com.cytavel.mapbundle.MapManager;
import com.cytavel.publicbundle.logger.AppLogger;
import com.talrelia.cknetworking.util.JsonUtils;

import java.util.List;
import java.util.UUID;

public class HBPolygonOpt {

    public static void drawPolygon(Context context,MapManager mapManager,MopedMapCache cache, List<MopedMapCoverBean> polygonBeens) {
        if (polygonBeens == null || polygonBeens.size() == 0) {
            return;
        }
        for (MopedMapCoverBean polyBean : polygonBeens) {
            if (!polyBean.isLegal()) {
                AppLogger.e("", "经纬度参数不合法！");
                return;
            }
            // A generated id is written back into the caller's bean and used as the cache key.
            if (polyBean.id == null || polyBean.id.isEmpty()) {
                polyBean.id = UUID.randomUUID().toString();
            }

            MopedMapPolygonItem polygonItem = null;

            if (cache != null) {
                polygonItem = (MopedMapPolygonItem) cache.getCover(polyBean.id);
            }

            // Removing the old shape first keeps a redraw under the same id from leaving two
            // polygons on the map.
            if (polygonItem != null) polygonItem.removeFromMap();

            // Nothing is drawn when cache is null.
            if (cache != null) {
                polygonItem = new MopedMapPolygonItem(context,mapManager.getMap());
                polygonItem.setObject(polyBean);
                polygonItem.draw();
                cache.putCover(polyBean.id, polygonItem);
            }

        }
    }

    public static void clearAllPolygonItem(MopedMapCache cache) {
        if (cache != null) {
            cache.clearAllPolygonItem();
        }
    }

    /**
     * A null cache is a no-op, and clearItem is not limited to polygons.
     */
    public static void clearPolygonById(MopedMapCache cache,List<String> ids) {
        if (cache != null) {
            for (String id : ids) {
                cache.clearItem(id);
            }
        }
    }

    /**
     * COVER_POLYGON limits removal to polygons carrying this tag.
     */
    public static void clearPolygonByTag(MopedMapCache cache,String tag) {
        cache.clearCoverItem(tag, MopedMapCoverType.COVER_POLYGON);
    }

    /**
     * Polygons whose tag differs are taken off the map, and matching ones are left as they are.
     */
    public static void keepPolygonByTag(MopedMapCache cache,String tag) {
        List<MopedMapPolygonItem> polygonItems = cache.getCoverForPolygon();
        for (MopedMapPolygonItem item : polygonItems) {
            if (!item.getTag().equals(tag)) {
                item.removeFromMap();
            }
        }
    }

    /**
     * A null cache counts as not found and delivers plain null. A found polygon's bean is
     * delivered as a JSON string, and a non-polygon cover delivers JsonUtils.toJson(null).
     */
    public static void getPolygonBeanById(MopedMapCache cache,String id, final IHBMapApiCallback callback) {
        final IMopedMapCoverItem mopedMapCoverItem = (cache != null) ? cache.getCover(id) : null;
        if (mopedMapCoverItem == null) {
            callback.onResult(null);
        } else if (mopedMapCoverItem instanceof MopedMapPolygonItem) {
            callback.onResult(JsonUtils.toJson((MopedMapCoverBean) ((MopedMapPolygonItem) mopedMapCoverItem).getObject()));
        } else {
            callback.onResult(JsonUtils.toJson(null));
        }
    }

    /**
     * Looks up the polygon by polygonId and tests the bean's point with isPointInclude, then
     * delivers the JSON of the result. A null bean or a missing polygon delivers plain null.
     */
    public static void checkServiceAreaRelation(MopedMapCache cache,MopedMapPointIncludeBean mopedMapPointIncludeBean,
                                                IHBMapApiCallback callback) {
        if (mopedMapPointIncludeBean == null) {
            callback.onResult(null);
            return;
        }
        final IMopedMapCoverItem mopedMapCoverItem = cache.getCover(mopedMapPointIncludeBean.polygonId);
        if (mopedMapCoverItem == null) {
            callback.onResult(null);
        } else if (mopedMapCoverItem instanceof MopedMapPolygonItem) {
            callback.onResult(JsonUtils.toJson(((MopedMapPolygonItem) mopedMapCoverItem).isPointInclude(
                    new LatLng(mopedMapPointIncludeBean.point.latitude,
                            mopedMapPointIncludeBean.point.longitude))));
        } else {
            callback.onResult(JsonUtils.toJson(null));
        }
    }
}
