/*
 * Static helpers that create, select, query, update and remove map markers held in a MopedMapCache
 * keyed by each bean's id. Drawing looks each bean up by id, reuses the cached MopedMapMarkerItem
 * or builds and stores a new one, then draws it, and the later calls by id or tag act on those
 * same cached items. Query results go back through an IHBMapApiCallback instead of a return value.
 * Selection runs through the item's onClick and unClick, and unSelectMarker relies on the selected
 * marker that MopedMapMarkerItem tracks statically.
 */
package com.cytavel.fmap.amap.api.mark;

import android.content.Context;

import com.cytavel.fmap.amap.api.cache.MopedMapCache;
import com.cytavel.fmap.amap.api.cache.base.IMopedMapCoverItem;
import com.cytavel.fmap.amap.api.cache.base.MopedMapCoverType;
import com.cytavel.fmap.amap.api.mark.item.MopedMapMarkerItem;
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean;
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkSelectBean;
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback;
import com.cytavel.mapbundle.MapManager;
import com.cytavel.publicbundle.logger.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HBMarkOpt {

    /**
     * A null or empty list does nothing. Each bean is handled on its own: one that fails isLegal
     * is logged and skipped, and the rest of the list is still drawn. The same callback is handed
     * to every marker's drawWithCallback.
     */
    public static void drawMarkTask(Context context, MapManager mapManager, MopedMapCache cache, List<MopedMapMarkBean> tasks, IHBMapApiCallback callback) {
        if (tasks == null || tasks.size() == 0) {
            return;
        }
        for (MopedMapMarkBean markBean : tasks) {
            double startTime = System.currentTimeMillis();
            if (!markBean.isLegal()) {
                AppLogger.e("", "经纬度参数不合法！");
                continue;
            }
            // The generated id is written back into the caller's bean and becomes the cache key,
            // so the caller can address this marker by id later.
            if (markBean.id == null || markBean.id.isEmpty()) {
                markBean.id = UUID.randomUUID().toString();
            }
            MopedMapMarkerItem markerItem = null;
            if (cache != null) {
                // This cast assumes that whatever is cached under this id is a marker, so marker
                // ids must not be shared with other cover types.
                markerItem = (MopedMapMarkerItem) cache.getCover(markBean.id);
            }
            // Reusing the cached item and only swapping its bean means that a repeat call with the
            // same id updates the marker instead of adding a second one.
            if (markerItem != null) {
                markerItem.setObject(markBean);
            } else {
                markerItem = new MopedMapMarkerItem(context, mapManager.getMap());
                markerItem.setObject(markBean);
                // With a null cache the new item is still drawn but never stored, so no lookup by
                // id or tag in this class can reach it.
                if (cache != null) {
                    cache.putCover(markBean.id, markerItem);
                }
            }
            System.out.println("tky -----> :: drawMarkTask一个marker:: "+ (System.currentTimeMillis()-startTime));
            markerItem.drawWithCallback(callback);
        }
    }

    /**
     * isSelect true calls onClick and false calls unClick. Unknown ids and non-marker covers are
     * ignored, and cache must not be null.
     */
    public static void selectMarkById(MopedMapCache cache, MopedMapMarkSelectBean selectBean) {
        if (selectBean == null) {
            return;
        }
        IMopedMapCoverItem mapCoverItem = cache.getCover(selectBean.id);
        if (mapCoverItem != null && mapCoverItem instanceof MopedMapMarkerItem) {
            if (selectBean.isSelect) {
                ((MopedMapMarkerItem) mapCoverItem).onClick();
            } else {
                ((MopedMapMarkerItem) mapCoverItem).unClick();
            }
        }
    }

    /**
     * Always unselects and ignores selectBean.isSelect.
     */
    public static void unSelectMarkById(MopedMapCache cache, MopedMapMarkSelectBean selectBean) {
        if (selectBean == null) {
            return;
        }
        IMopedMapCoverItem mapCoverItem = cache.getCover(selectBean.id);
        if (mapCoverItem != null && mapCoverItem instanceof MopedMapMarkerItem) {
            ((MopedMapMarkerItem) mapCoverItem).unClick();
        }
    }

    /**
     * Works without a cache because it uses the marker that MopedMapMarkerItem tracks as selected.
     */
    public static void unSelectMarker() {
        if (MopedMapMarkerItem.getSelectMarker() != null) {
            MopedMapMarkerItem.getSelectMarker().unClick();
        }
    }

    public static void clearAllMarkerItem(MopedMapCache cache) {
        if (cache != null) {
            cache.clearAllMarkerItem();
        }
    }

    /**
     * The COVER_MARKER type limits removal to markers with this tag, so other cover types that
     * share the tag stay.
     */
    public static void clearMarkerByTag(MopedMapCache cache, String tag) {
        cache.clearCoverItem(tag, MopedMapCoverType.COVER_MARKER);
    }

    /**
     * A null list is a no-op, and clearItem takes no cover type, so any cover with a listed id is
     * cleared.
     */
    public static void clearMarkerById(MopedMapCache cache, List<String> ids) {
        if (ids != null) {
            for (String id : ids) {
                cache.clearItem(id);
            }
        }
    }

    /**
     * Markers whose tag differs are taken off the map with removeFromMap, and markers with a
     * matching tag are left untouched.
     */
    public static void keepMarkerByTag(MopedMapCache cache, String tag) {
        List<MopedMapMarkerItem> markerItems = cache.getCoverForMarker();
        for (MopedMapMarkerItem item : markerItems) {
            if (!item.getTag().equals(tag)) {
                item.removeFromMap();
            }
        }
    }

    /**
     * Reports false for a missing id or a non-marker cover, and otherwise the marker's isVisible.
     */
    public static void hasShowMarker(MopedMapCache cache, String id, final IHBMapApiCallback callback) {
        final IMopedMapCoverItem mopedMapCoverItem = cache.getCover(id);
        if (mopedMapCoverItem == null) {
            callback.onResult(false);
            return;
        } else if (mopedMapCoverItem instanceof MopedMapMarkerItem) {
            callback.onResult(((MopedMapMarkerItem) mopedMapCoverItem).isVisible());
            return;
        } else {
            callback.onResult(false);
        }
    }

    /**
     * Hands back the bean object itself, not JSON, or null when the id is missing or not a marker.
     */
    public static void getMarkBeanById(MopedMapCache cache, String id, IHBMapApiCallback callback) {
        final IMopedMapCoverItem mopedMapCoverItem = cache.getCover(id);
        if (mopedMapCoverItem == null) {
            callback.onResult(null);
        } else if (mopedMapCoverItem instanceof MopedMapMarkerItem) {
            callback.onResult((MopedMapMarkBean) ((MopedMapMarkerItem) mopedMapCoverItem).getObject());
        } else {
            callback.onResult(null);
        }
    }
    /**
     * The incoming bean's tag selects every cover with that tag. Each marker among them gets the
     * result of cloneBean called on its current bean with the incoming bean, and is redrawn with
     * draw, so no callback is involved. Non-marker covers with the tag are skipped.
     */
    public static void updateMarkByTag(MopedMapCache cache, MopedMapMarkBean mopedMapMarkBean) {
        if (mopedMapMarkBean == null) {
            return;
        }
        if (!mopedMapMarkBean.isLegal()) {
            AppLogger.e("", "经纬度参数不合法！");
            return;
        }

        ArrayList<IMopedMapCoverItem> coverForTag = cache.getCoverForTag(mopedMapMarkBean.tag);
        if (coverForTag == null || coverForTag.isEmpty()) return;

        for (IMopedMapCoverItem iMopedMapCoverItem : coverForTag) {
            if (iMopedMapCoverItem instanceof MopedMapMarkerItem) {
                MopedMapMarkerItem markerItem = (MopedMapMarkerItem) iMopedMapCoverItem;
                MopedMapMarkBean markBean = markerItem.getObject();
                markerItem.setObject(markBean.cloneBean(mopedMapMarkBean));
                markerItem.draw();
            }
        }
    }
}
