/*
 * Static operations over polygon items in an HLFMapCache keyed by bean id. drawPolygon always
 * replaces: any cached item with the same id is taken off the map, and a new item is drawn and
 * cached in its place. The remaining calls remove items by id or tag, keep one tag on the map, or
 * answer lookups, returning beans and point-inclusion results as JSON strings through
 * IHBMapApiCallback.
 */
package com.cytavel.fmap.amap.hlmap.api.polygon;

import android.content.Context;

import com.cytavel.fmap.amap.hlmap.api.cache.HLFMapCache;
import com.cytavel.fmap.amap.hlmap.api.cache.base.HLFMapCoverType;
import com.cytavel.fmap.amap.hlmap.api.cache.base.IHLFMapCoverItem;
import com.cytavel.fmap.amap.hlmap.api.polygon.item.HLFMapPolygonItem;
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapCoverBean;
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointIncludeBean;
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback;
import com.cytavel.map.maps.HLMap;
import com.cytavel.map.maps.model.LatLng;
import com.cytavel.publicbundle.logger.AppLogger;
import com.talrelia.cknetworking.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HLPolygonOpt {

    public static void drawPolygon(Context context, HLMap map, HLFMapCache mapCache, List<MopedMapCoverBean> coverBeans) {

        if (coverBeans == null || coverBeans.size() == 0) return;

        for (MopedMapCoverBean coverBean : coverBeans) {
            // An illegal bean ends the whole call: beans before it stay drawn, and beans after it
            // are not processed.
            if (!coverBean.isLegal()) {
                AppLogger.e("", "经纬度参数不合法！");
                return;
            }


            //对传入的item进行id判定，默认无ID不进行UUID走自动创建
            //如有更新，可以重复传入ID进行更新
            if (coverBean.id == null || coverBean.id.isEmpty()) {
                // The generated id is written into the caller's bean, so passing it again replaces
                // the same polygon.
                coverBean.id = UUID.randomUUID().toString();
            }

            //原Item判定
            HLFMapPolygonItem polygonItem = null;
            if (mapCache != null) {
                // The cast assumes the id belongs to a polygon item.
                polygonItem = (HLFMapPolygonItem) mapCache.getCover(coverBean.id);
            }
            //原Item已存在且需要更新
            if (polygonItem != null) {
                // Removing first keeps the old shape from staying visible once the new item takes
                // its id in the cache.
                polygonItem.removeFromMap();
            }
            // Without a cache nothing is drawn, unlike markers, which still draw.
            if (mapCache != null) {
                polygonItem = new HLFMapPolygonItem(context, map);
                polygonItem.setObject(coverBean);
                polygonItem.draw();
                //添加到缓存
                mapCache.putCover(coverBean.id, polygonItem);
            }
        }


    }

    public static void clearAllPolygonItem(HLFMapCache mapCache) {
        if (mapCache != null)
            mapCache.clearAllPolygonItem();
    }

    public static void clearPolygonById(HLFMapCache mapCache, List<String> ids) {
        if (mapCache != null) {
            // Each id is removed whatever cover type it has.
            for (String id : ids) {
                mapCache.clearItem(id);
            }

        }
    }

    public static void clearPolygonByTag(HLFMapCache mapCache, String tag) {
        mapCache.clearCoverItem(tag, HLFMapCoverType.COVER_POLYGON);
    }

    public static void keepPolygonByTag(HLFMapCache mapCache, String tag) {
        // Items with other tags are only taken off the map and remain in the cache.
        ArrayList<HLFMapPolygonItem> polygonItems = mapCache.getCoverForPolygon();
        for (HLFMapPolygonItem polygonItem : polygonItems) {
            //清楚非选定的Tag
            if (!polygonItem.getTag().equals(tag)) {
                polygonItem.removeFromMap();
            }
        }
    }

    public static void getPolygonBeanById(HLFMapCache mapCache, String id, IHBMapApiCallback apiCallback) {
        IHLFMapCoverItem icm = null;
        if (mapCache != null) icm = mapCache.getCover(id);
        if (icm == null) {
            apiCallback.onResult(null);
            return;
        }
        if (icm instanceof HLFMapPolygonItem) {
            MopedMapCoverBean coverBean = (MopedMapCoverBean) (((HLFMapPolygonItem) icm).getObject());
            // The bean is returned as a JSON string, not as an object as getMarkBeanById does.
            apiCallback.onResult(JsonUtils.toJson(coverBean));
        } else {
            apiCallback.onResult(JsonUtils.toJson(null));
        }
    }


    public static void checkServiceAreaRelation(HLFMapCache mapCache, MopedMapPointIncludeBean bean, IHBMapApiCallback apiCallback) {
        if (bean == null) {
            apiCallback.onResult(null);
            return;
        }
        IHLFMapCoverItem icm = mapCache.getCover(bean.polygonId);
        if (icm == null) {
            apiCallback.onResult(null);
            return;
        }
        if (icm instanceof HLFMapPolygonItem) {
            // The inclusion result is sent as JSON, while a null bean or an unknown polygon id
            // sends a plain null.
            apiCallback.onResult(JsonUtils.toJson(((HLFMapPolygonItem) icm).isPointInclude(new LatLng(bean.point.latitude, bean.point.longitude))));
        } else {
            apiCallback.onResult(JsonUtils.toJson(null));
        }
    }
}
