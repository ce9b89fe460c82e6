/*
 * Static operations over marker items held in an HLFMapCache keyed by bean id. drawMarkTask
 * creates an item for a new id or reuses the cached one, then draws it; the other calls find items
 * by id or tag to select, hide, remove, query or restyle them. Selection state lives in
 * HLFMapMarkerItem, and query results go back through IHBMapApiCallback.
 */
package com.cytavel.fmap.amap.hlmap.api.mark;

import android.content.Context;

import com.cytavel.fmap.amap.hlmap.api.cache.HLFMapCache;
import com.cytavel.fmap.amap.hlmap.api.cache.base.HLFMapCoverType;
import com.cytavel.fmap.amap.hlmap.api.cache.base.IHLFMapCoverItem;
import com.cytavel.fmap.amap.hlmap.api.mark.item.HLFMapMarkerItem;
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean;
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkSelectBean;
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback;
import com.cytavel.map.maps.HLMap;
import com.cytavel.publicbundle.logger.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HLMarkOpt {

    /**
     * Beans failing isLegal are logged and skipped while the rest still draw; a missing id is
     * written into the caller's bean, so drawing it again updates the same item.
     */
    public static void drawMarkTask(Context context, HLMap map, HLFMapCache mapCache, List<MopedMapMarkBean> markInfoBeans, IHBMapApiCallback apiCallback) {


        if (markInfoBeans == null || markInfoBeans.size() == 0) return;

        for (MopedMapMarkBean markInfoBean : markInfoBeans) {
            // Used only for the timing line printed before drawing.
            double startTime = System.currentTimeMillis();
            if (!markInfoBean.isLegal()) {
                AppLogger.e("", "经纬度参数不合法！");
                continue;
            }
            //对传入的item进行id判定，默认无ID不进行UUID走自动创建
            //如有更新，可以重复传入ID进行更新
            if (markInfoBean.id == null || markInfoBean.id.isEmpty()) {
                markInfoBean.id = UUID.randomUUID().toString();
            }

            HLFMapMarkerItem markItem = null;

            //原Item判定
            if (mapCache != null) {
                // The cast assumes the id belongs to a marker item, so marker ids must not be
                // shared with other cover types.
                markItem = (HLFMapMarkerItem) mapCache.getCover(markInfoBean.id);
            }
            //原Item已存在且需要更新
            if (markItem != null) {
                //把原Item复用
                markItem.setObject(markInfoBean);

            } else {
                //新Item
                markItem = new HLFMapMarkerItem(context, map);
                markItem.setObject(markInfoBean);
                //添加到缓存
                if (mapCache != null) {
                    mapCache.putCover(markInfoBean.id, markItem);
                }
            }

            //调用绘制Draw
            System.out.println(   "dev -----> :: drawMarkTask" + "一个marker:: " +(System.currentTimeMillis()-startTime));
            // With a null cache no item is stored or reused, so each call draws a fresh item.
            markItem.drawWithCallback(apiCallback);
        }

    }

    /**
     * isSelect picks between click and unclick effects; unknown ids and non-marker items are
     * ignored, and the cache must not be null here.
     */
    public static void selectMarkById(HLFMapCache mapCache, MopedMapMarkSelectBean bean) {
        if (bean == null) {
            return;
        }
        IHLFMapCoverItem iecm = mapCache.getCover(bean.id);
        if (iecm != null && iecm instanceof HLFMapMarkerItem) {
            if (bean.isSelect) {
                //调用点击效果
                ((HLFMapMarkerItem) iecm).onClick();
            } else {
                //调用取消效果
                ((HLFMapMarkerItem) iecm).unClick();
            }
        }
    }

    /**
     * Always removes the effect, ignoring the bean's isSelect flag.
     */
    public static void unSelectMarkById(HLFMapCache mapCache, MopedMapMarkSelectBean bean) {
        if (bean == null) {
            return;
        }
        IHLFMapCoverItem iecm = mapCache.getCover(bean.id);
        if (iecm != null && iecm instanceof HLFMapMarkerItem) {
            //调用取消效果
            ((HLFMapMarkerItem) iecm).unClick();
        }
    }

    /**
     * Acts on the single selected marker tracked statically by HLFMapMarkerItem, without the
     * cache.
     */
    public static void unSelectMarker() {
        if (HLFMapMarkerItem.getSelectMarker() != null) {
            HLFMapMarkerItem.getSelectMarker().unClick();
        }
    }

    public static void clearAllMarkerItem(HLFMapCache mapCache) {
        if (mapCache != null) {
            mapCache.clearAllMarkerItem();
        }
    }

    public static void clearMarkerByTag(HLFMapCache mapCache, String tag) {

        // Restricts removal to marker covers, so polygons sharing the tag stay.
        mapCache.clearCoverItem(tag, HLFMapCoverType.COVER_MARKER);
    }

    public static void clearMarkerById(HLFMapCache mapCache, List<String> ids) {
        // A null list does nothing; each id is removed whatever cover type it has.
        if (ids != null) {
            for (String id : ids) {
                mapCache.clearItem(id);
            }
        }
    }

    /**
     * Items with other tags are only taken off the map; the cache is not changed here, so they can
     * still be found by id.
     */
    public static void keepMarkerByTag(HLFMapCache mapCache, String tag) {
        ArrayList<HLFMapMarkerItem> markers = mapCache.getCoverForMarker();
        for (HLFMapMarkerItem markerItem : markers) {
            //清楚非选定的Tag
            if (!markerItem.getTag().equals(tag)) {
                markerItem.removeFromMap();
            }
        }
    }

    public static void hasShowMarker(HLFMapCache mapCache, String id, IHBMapApiCallback apiCallback) {
        IHLFMapCoverItem baseMarker = mapCache.getCover(id);
        // Reports false both for an unknown id and for an id held by a non-marker item.
        if (baseMarker == null) {
            apiCallback.onResult(false);
            return;
        }
        if (baseMarker instanceof HLFMapMarkerItem) {
            apiCallback.onResult(((HLFMapMarkerItem) baseMarker).isVisible());
        } else {
            apiCallback.onResult(false);
        }
    }

    public static void getMarkBeanById(HLFMapCache mapCache, String id, IHBMapApiCallback apiCallback) {
        IHLFMapCoverItem baseMarker = mapCache.getCover(id);
        if (baseMarker == null) {
            apiCallback.onResult(null);
            return;
        }
        if (baseMarker instanceof HLFMapMarkerItem) {
            // The cached bean object itself is returned, so changes the caller makes to it affect
            // the item.
            MopedMapMarkBean markBean = (MopedMapMarkBean)(((HLFMapMarkerItem) baseMarker).getObject());
            apiCallback.onResult(markBean);
        } else {
            apiCallback.onResult(null);
        }
    }

    /**
     * Every marker sharing markBean's tag gets a copy of its bean merged through cloneBean, then
     * redraws without a callback; an illegal bean or an unknown tag changes nothing.
     */
    public static void updateMarkByTag(HLFMapCache mapCache, MopedMapMarkBean markBean) {
        if (markBean == null) {
            return ;
        }
        if (!markBean.isLegal()) {
            AppLogger.e("", "经纬度参数不合法！");
            return;
        }
        ArrayList<IHLFMapCoverItem> icl = mapCache.getCoverForTag(markBean.tag);
        if (icl == null || icl.isEmpty()) {
            return;
        }
        for (IHLFMapCoverItem iecm : icl) {
            if (iecm instanceof HLFMapMarkerItem) {
                HLFMapMarkerItem item = (HLFMapMarkerItem) iecm;
                item.setObject(item.getObject().cloneBean(markBean));
                item.draw();
            }
        }
    }
}
