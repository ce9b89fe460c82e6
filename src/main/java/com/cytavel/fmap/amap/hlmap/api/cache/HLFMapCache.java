/*
 * Keeps the covers drawn on the map in one HashMap keyed by id. The map is created on the first
 * putCover and set back to null by release. Lookups filter the entries by cover class or by tag.
 * Every removal path asks the item to take itself off the map through removeFromMap and drops the
 * cache entry only when that returns true, so a cover that fails to remove stays cached and can be
 * cleared again later. The many clearSurplus and clearAll wrappers pass a fixed type and an
 * optional tag to clearSurplusCover or clearCoverItem.
 */
package com.cytavel.fmap.amap.hlmap.api.cache;

import android.text.TextUtils;

import com.cytavel.fmap.amap.hlmap.api.cache.base.HLFMapCoverType;
import com.cytavel.fmap.amap.hlmap.api.cache.base.IHLFMapCoverItem;
import com.cytavel.fmap.amap.hlmap.api.circle.item.HLFMapCoverCircleItem;
import com.cytavel.fmap.amap.hlmap.api.mark.item.HLFMapMarkerItem;
import com.cytavel.fmap.amap.hlmap.api.polygon.item.HLFMapPolygonItem;
import com.cytavel.fmap.amap.hlmap.api.polyline.item.HLFMapPolylineItem;
import com.cytavel.fmap.amap.hlmap.api.router.item.HLFMapRouterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <b>Description</b>
 * 类描述：自定义图层缓存类
 * 功能 1. 存储显示在地图上的自定义图层
 * 2. 提供查询某个自定义图层
 * 3. 提供清除某个自定义图层
 */
public class HLFMapCache {

    /**
     * Null until the first putCover and again after release. Every method checks it for null
     * before use.
     */
    private HashMap<String, IHLFMapCoverItem> itemCacheMap;

    /**
     * Covers whose removeFromMap returned false are still dropped here, because the whole map is
     * discarded.
     */
    public void release() {
        clearAll();
        itemCacheMap = null;
    }

    /**
     * 缓存自定义图层
     *
     * @param fentity 图层id
     * @param item    要缓存的自定义图层
     */
    public void putCover(String fentity, IHLFMapCoverItem item) {
        if (itemCacheMap == null) {
            itemCacheMap = new HashMap<>();
        }
        // An existing cover with this id is first taken off the map. If that removal fails, the
        // put below still overwrites the entry, and the cache no longer holds the old cover.
        if (itemCacheMap.containsKey(fentity)) {
            clearItem(fentity);
        }
        itemCacheMap.put(fentity, item);
    }

    /**
     * 查询某个图层
     *
     * @param entity 图层id
     * @return 返回图层
     */
    public <T extends IHLFMapCoverItem> T getCover(String entity) {

        if (itemCacheMap == null) {
            return null;
        }

        if (!itemCacheMap.containsKey(entity)) {
            return null;
        }
        // The cast to T is unchecked, so asking for the wrong subtype fails at the caller's
        // assignment, not here.
        return (T) itemCacheMap.get(entity);
    }

    /**
     * 查询地图上已有的marker
     *
     * @return
     */
    public <T extends HLFMapMarkerItem> ArrayList<T> getCoverForMarker() {
        return getCoverForType(HLFMapCoverType.COVER_MARKER);
    }

    /**
     * 查询地图上已有的Polygon
     *
     * @return
     */
    public <T extends HLFMapPolygonItem> ArrayList<T> getCoverForPolygon() {
        return getCoverForType(HLFMapCoverType.COVER_POLYGON);
    }

    /**
     * 查找圆圈图层
     *
     * @param <T>
     * @return
     */
    public <T extends HLFMapCoverCircleItem> ArrayList<T> getCoverForCircle() {
        return getCoverForType(HLFMapCoverType.COVER_CIRCLE);
    }

    /**
     * 查询地图上已有的某个类型图层
     *
     * @return
     */
    public <T extends IHLFMapCoverItem> ArrayList<T> getCoverForType(HLFMapCoverType type) {
        // Returns null, not an empty list, when nothing has been cached yet, so callers must check
        // for null.
        if (itemCacheMap == null) {
            return null;
        }

        ArrayList<T> list = new ArrayList<>();
        Set<Map.Entry<String, IHLFMapCoverItem>> entries = itemCacheMap.entrySet();
        for (Map.Entry<String, IHLFMapCoverItem> entry : entries) {
            IHLFMapCoverItem i = entry.getValue();
            // Only polygon, marker, polyline and circle are handled. COVER_ROUTER or any other
            // type matches nothing and gives an empty list.
            if (type == HLFMapCoverType.COVER_POLYGON) {
                if (i instanceof HLFMapPolygonItem) {
                    list.add((T) i);
                }
            } else if (type == HLFMapCoverType.COVER_MARKER) {
                if (i instanceof HLFMapMarkerItem) {
                    list.add((T) i);
                }
            } else if (type == HLFMapCoverType.COVER_POLYLINE) {
                if (i instanceof HLFMapPolylineItem) {
                    list.add((T) i);
                }
            } else if (type == HLFMapCoverType.COVER_CIRCLE) {
                if (i instanceof HLFMapCoverCircleItem) {
                    list.add((T) i);
                }
            }
        }
        return list;
    }

    /**
     * 查询出指定tag 的所有cover
     */
    public <T extends IHLFMapCoverItem> ArrayList<T> getCoverForTag(String tag) {
        // A null or empty tag returns null. Matching ignores case, and covers with a null tag
        // never match because equalsIgnoreCase(null) is false.
        if (itemCacheMap == null || TextUtils.isEmpty(tag)) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>();
        Set<Map.Entry<String, IHLFMapCoverItem>> entries = itemCacheMap.entrySet();
        for (Map.Entry<String, IHLFMapCoverItem> entry : entries) {
            IHLFMapCoverItem i = entry.getValue();
            if (tag.equalsIgnoreCase(i.getTag())) {
                list.add((T) i);
            }
        }
        return list;
    }

    /**
     * 清除地图上所有自定义图层
     */
    public void clearAll() {
        if (itemCacheMap == null) {
            return;
        }
        Iterator<Map.Entry<String, IHLFMapCoverItem>> iterator = itemCacheMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IHLFMapCoverItem> entry = iterator.next();
            IHLFMapCoverItem value = entry.getValue();
            // Entries whose removal fails stay cached, so the cache can still hold items after
            // clearAll.
            if (value.removeFromMap()){
                iterator.remove();
            }
        }
    }

    /**
     * 清除某个图层
     *
     * @param entity 要清除图层的id
     */
    public void clearItem(String entity) {
        if (itemCacheMap == null) {
            return;
        }
        if (itemCacheMap.containsKey(entity)) {
            IHLFMapCoverItem remove = itemCacheMap.get(entity);

            // A failed removal leaves the entry in place, so a later clearItem on the same id
            // tries again.
            boolean removeFromMap = remove.removeFromMap();
            if (removeFromMap) {
                itemCacheMap.remove(entity);
            }

        }
    }

    /**
     * Removes covers of one type whose ids are not in addIds, limited to a tag when one is given;
     * addIds must be non-null. Example with tag "a" and addIds [1]: cover 1 stays whatever its
     * type. Cover 2, tagged "A" or untagged, is removed if it has the type's class. Cover 3,
     * tagged "b", stays.
     */
    public void clearSurplusCover(String tag, ArrayList<String> addIds, HLFMapCoverType type) {
        if (itemCacheMap == null) return;
        Iterator<Map.Entry<String, IHLFMapCoverItem>> iterator = itemCacheMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IHLFMapCoverItem> entry = iterator.next();
            String key = entry.getKey();
            IHLFMapCoverItem coverItem = entry.getValue();
            if (coverItem == null) {
                continue;
            }

            /**
             * 可以根据type 删除 对应的item 也可以根据 tag 删除所有item
             * 1. 如果addIds不包含 当前key 且与之对应的 item 符合要求的 类型和tag 就会清除图层上的item
             * 2. 如果addIds 包含当前的 key 则保留该图层
             * 3. coverItem 为null 这个不明确 应该清除这个图层还是保留 暂时定为不做处理
             */
            boolean canRemove = !addIds.contains(key) && (TextUtils.isEmpty(tag) || TextUtils.isEmpty(coverItem.getTag()) || tag.equalsIgnoreCase(coverItem.getTag()));

            // The type test runs only for covers not in addIds. A cover in addIds is always kept.
            if (canRemove && !addIds.contains(key)) {
                // An untagged cover counts as matching any tag. COVER_ROUTER is handled in this
                // switch, unlike in getCoverForType and clearCoverItem.
                switch (type) {
                    case COVER_POLYGON: {
                        canRemove = coverItem instanceof HLFMapPolygonItem;
                        break;
                    }
                    case COVER_MARKER: {
                        canRemove = coverItem instanceof HLFMapMarkerItem;
                        break;
                    }
                    case COVER_POLYLINE: {
                        canRemove = coverItem instanceof HLFMapPolylineItem;
                        break;
                    }
                    case COVER_CIRCLE: {
                        canRemove = coverItem instanceof HLFMapCoverCircleItem;
                        break;
                    }
                    case COVER_ROUTER: {
                        canRemove = coverItem instanceof HLFMapRouterItem;
                        break;
                    }
                }
            }

            if (canRemove) {
                boolean removeFromMap = coverItem.removeFromMap();
                if (removeFromMap) {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * 清除指定图层类型的 以及指定tag的图层
     *
     * @param tag
     * @param hlfMapCoverType
     */
    public void clearCoverItem(String tag, HLFMapCoverType hlfMapCoverType) {
        if (itemCacheMap == null) return;
        Iterator<Map.Entry<String, IHLFMapCoverItem>> iterator = itemCacheMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IHLFMapCoverItem> entry = iterator.next();
            IHLFMapCoverItem coverItem = entry.getValue();
            // With tag "Bus", covers tagged "bus" or untagged qualify, while "walk" does not. A
            // null or empty tag lets every cover of the type qualify.
            boolean isTag = (TextUtils.isEmpty(tag) || tag.equalsIgnoreCase(coverItem.getTag()) || TextUtils.isEmpty(coverItem.getTag()));
            if (hlfMapCoverType == HLFMapCoverType.COVER_MARKER) {
                // The && chain calls removeFromMap only for covers that already passed the class
                // and tag checks, so no other cover is touched.
                if ((coverItem instanceof HLFMapMarkerItem) && isTag && coverItem.removeFromMap()) {
                    iterator.remove();
                }
            } else if (hlfMapCoverType == HLFMapCoverType.COVER_POLYGON) {
                if ((coverItem instanceof HLFMapPolygonItem) && isTag && coverItem.removeFromMap()) {
                    iterator.remove();
                }
            } else if (hlfMapCoverType == HLFMapCoverType.COVER_POLYLINE) {
                if ((coverItem instanceof HLFMapPolylineItem) && isTag && coverItem.removeFromMap()) {
                    iterator.remove();
                }
            } else if (hlfMapCoverType == HLFMapCoverType.COVER_CIRCLE) {
                if ((coverItem instanceof HLFMapCoverCircleItem) && isTag && coverItem.removeFromMap()) {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * 清除所有的 marker item
     */
    public void clearAllMarkerItem() {
        // A null tag lets every marker qualify, so each marker whose removal succeeds leaves the
        // cache.
        clearCoverItem(null, HLFMapCoverType.COVER_MARKER);
    }

    /**
     * 清除所有的 polygon item
     */
    public void clearAllPolygonItem() {
        clearCoverItem(null, HLFMapCoverType.COVER_POLYGON);
    }


    /**
     * 清除addIds元素以外的所有图层
     *
     * @param addIds
     */
    public void clearAllSurplusCover(ArrayList<String> addIds) {
        if (itemCacheMap == null) {
            return;
        }
        // Unlike clearSurplusCover, type and tag are ignored: every cover whose id is missing from
        // addIds is removed, whatever its kind.
        Iterator<Map.Entry<String, IHLFMapCoverItem>> iterator = itemCacheMap.entrySet().iterator();
        while (iterator.hasNext()) {

            Map.Entry<String, IHLFMapCoverItem> entry = iterator.next();
            String key = entry.getKey();
            IHLFMapCoverItem value = entry.getValue();

            // 这个地方把相应需要保留的ID 都保留下来
            if (!addIds.contains(key)) {
                if (value.removeFromMap()) {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * 清除addIds元素以外的marker
     *
     * @param addIds
     */
    public void clearSurplusMarkerCover(ArrayList<String> addIds) {
        // A null tag matches every marker, so a marker is kept only when its id is in addIds.
        clearSurplusCover(null, addIds, HLFMapCoverType.COVER_MARKER);
    }

    /**
     * 清除addIds元素以外的marker
     * 加入tag 返回元素
     *
     * @param tag
     * @param addIds
     */
    public void clearSurplusMarkerCover(String tag, ArrayList<String> addIds) {
        clearSurplusCover(tag, addIds, HLFMapCoverType.COVER_MARKER);
    }

    /**
     * 清除addIds元以外的polygon
     *
     * @param addIds
     */
    public void clearSurplusPolygonCover(ArrayList<String> addIds) {
        clearSurplusCover(null, addIds, HLFMapCoverType.COVER_POLYGON);
    }

    /**
     * 清除addIds元以外的polygon
     * 加入tag 返回元素
     *
     * @param tag
     * @param addIds
     */
    public void clearSurplusPolygonCover(String tag, ArrayList<String> addIds) {
        clearSurplusCover(tag, addIds, HLFMapCoverType.COVER_POLYGON);
    }

    /**
     * 清除addIds元素以外指定tag 的polyline图层
     *
     * @param tag
     * @param addIds
     */
    public void clearSurplusPolylineCover(String tag, ArrayList<String> addIds) {
        clearSurplusCover(tag, addIds, HLFMapCoverType.COVER_POLYLINE);
    }

    /**
     * 清除addIds元素以外指定tag 的circle图层
     *
     * @param tag
     * @param addIds
     */
    public void clearSurplusCircleCover(String tag, ArrayList<String> addIds) {
        clearSurplusCover(tag, addIds, HLFMapCoverType.COVER_CIRCLE);
    }

    /**
     * 清除指定tag 的全部polygon图层
     *
     * @param tag
     */
    public void clearSurplusPolygonCover(String tag) {
        // No id list is involved: every polygon whose tag matches, or which has no tag, is
        // removed.
        clearCoverItem(tag, HLFMapCoverType.COVER_POLYGON);
    }

    /**
     * 清除指定tag 的全部polyline图层
     *
     * @param tag
     */
    public void clearSurplusPolylineCover(String tag) {
        // Same rule for polylines: a matching or missing tag qualifies the cover for removal.
        clearCoverItem(tag, HLFMapCoverType.COVER_POLYLINE);
    }

    /**
     * 清除指定tag 的全部marker图层
     *
     * @param tag
     */
    public void clearSurplusMarkerCover(String tag) {
        // Same rule for markers; a null tag here behaves like clearAllMarkerItem.
        clearCoverItem(tag, HLFMapCoverType.COVER_MARKER);
    }

}
