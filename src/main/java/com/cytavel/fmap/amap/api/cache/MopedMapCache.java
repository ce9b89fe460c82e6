/*
 * Keeps map cover items (markers, polygons, polylines, circles, routes) in a key-to-item map and
 * removes them in bulk by key, tag or type. Each removal first asks the item to take itself off
 * the map through removeFromMap, and drops the cache entry only when that returns true. An item
 * that fails to detach therefore stays cached and is tried again on the next clear. The map is
 * created lazily by putCover and set to null by release, and every other method treats a null map
 * as an empty cache.
 */
package com.cytavel.fmap.amap.api.cache;

import android.text.TextUtils;

import com.cytavel.fmap.amap.api.cache.base.IMopedMapCoverItem;
import com.cytavel.fmap.amap.api.cache.base.MopedMapCoverType;
import com.cytavel.fmap.amap.api.circle.item.MopedMapCoverCircleItem;
import com.cytavel.fmap.amap.api.mark.item.MopedMapMarkerItem;
import com.cytavel.fmap.amap.api.polygon.item.MopedMapPolygonItem;
import com.cytavel.fmap.amap.api.polyline.item.MopedMapPolylineItem;
import com.cytavel.fmap.amap.api.router.item.MopedMapRouterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MopedMapCache {
	
    /**
     * Null until the first putCover and again after release, so every reader checks for null
     * first.
     */
    private HashMap<String, IMopedMapCoverItem> itemCacheMap;

    public void release() {
        // Items are detached from the map before the reference is dropped; entries whose
        // removeFromMap failed are discarded here anyway.
        clearAll();
        itemCacheMap = null;
    }

    /**
     * 存入cover实例在缓存中
     * @param coverKey 标识实例的key
     * @param item cover实例
     */
    public void putCover(String coverKey, IMopedMapCoverItem item) {
        if (itemCacheMap == null) {
            itemCacheMap = new HashMap<>();
        }
        // An existing item under the same key is detached first so that the replaced cover does
        // not stay drawn. If that detach fails, put still overwrites the entry, and the old item
        // is no longer tracked.
        if (itemCacheMap.containsKey(coverKey)) {
            clearItem(coverKey);
        }
        itemCacheMap.put(coverKey, item);
    }

    /**
     * 为给定的key查找对应的cover实例
     * @param coverKey 标识cover实例的key
     * @return cover实例
     */
    public <T extends IMopedMapCoverItem> T getCover(String coverKey) {
        if (itemCacheMap == null) {
            return null;
        }
        if (!itemCacheMap.containsKey(coverKey)) {
            return null;
        }
        // Unchecked cast: a caller asking for the wrong subtype gets a ClassCastException at its
        // own assignment, not here.
        return (T) itemCacheMap.get(coverKey);
    }

    /**
     * 获取所有的Marker的Cover实例
     */
    public <T extends MopedMapMarkerItem> ArrayList<T> getCoverForMarker() {
        return getCoverForType(MopedMapCoverType.COVER_MARKER);
    }

    /**
     * 获取所有的polygon的实例
     */
    public <T extends MopedMapPolygonItem> ArrayList<T> getCoverForPolygon(){
        return getCoverForType(MopedMapCoverType.COVER_POLYGON);
    }

    /**
     * 获取所有的circle的实例
     */
    public <T extends MopedMapCoverCircleItem> ArrayList<T> getCoverForCircle(){
        return getCoverForType(MopedMapCoverType.COVER_CIRCLE);
    }

    /**
     * 根据返回类型获取cover的集合
     * @param coverType cover的类型see {@link MopedMapCoverType}
     */
    public <T extends IMopedMapCoverItem> ArrayList<T> getCoverForType(MopedMapCoverType coverType){
        if (itemCacheMap == null) {
            // Returns null rather than an empty list when nothing has been cached yet, so callers
            // must handle both.
            return null;
        }
        ArrayList resultArray = new ArrayList();
        for (Map.Entry<String, IMopedMapCoverItem> entry : itemCacheMap.entrySet()) {
            IMopedMapCoverItem item = entry.getValue();
            // Only polygon, marker, polyline and circle are matched. Any other type, such as
            // COVER_ROUTER, yields an empty list.
            if (coverType == MopedMapCoverType.COVER_POLYGON) {
                if (item instanceof MopedMapPolygonItem) {
                    resultArray.add(item);
                }
            }
            else if (coverType == MopedMapCoverType.COVER_MARKER) {
                if (item instanceof MopedMapMarkerItem) {
                    resultArray.add(item);
                }
            } else if (coverType == MopedMapCoverType.COVER_POLYLINE) {
                if (item instanceof MopedMapPolylineItem) {
                    resultArray.add(item);
                }
            } else if (coverType == MopedMapCoverType.COVER_CIRCLE) {
                if (item instanceof MopedMapCoverCircleItem) {
                    resultArray.add(item);
                }
            }
        }
        return resultArray;
    }

    /**
     * 根据Tag获取cover的集合
     * @param coverTag cover的Tag
     */
    public <T extends IMopedMapCoverItem> ArrayList<T> getCoverForTag(String coverTag){
        // An empty or null tag returns null, not every item.
        if (itemCacheMap == null || TextUtils.isEmpty(coverTag)) {
            return null;
        }
        ArrayList resultArray = new ArrayList();
        for (Map.Entry<String, IMopedMapCoverItem> entry : itemCacheMap.entrySet()) {
            IMopedMapCoverItem item = entry.getValue();
            // Items with a null tag never match, because equalsIgnoreCase returns false for null.
            if (coverTag.equalsIgnoreCase(item.getTag())) {
                resultArray.add(item);
            }
        }
        return resultArray;
    }

    /**
     * 清除所有缓存
     */
    public void clearAll() {
        if (itemCacheMap == null) {
            return;
        }
        Iterator it = itemCacheMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IMopedMapCoverItem> entry = (Map.Entry<String, IMopedMapCoverItem>) it.next();
            IMopedMapCoverItem item = entry.getValue();
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the map.
            if (item.removeFromMap()) {
                it.remove();
            }
        }
    }

    /**
     * 清除对应key的缓存
     * @param coverKey cover的key
     */
    public void clearItem(String coverKey) {
        if (itemCacheMap == null) {
            return;
        }
        if (itemCacheMap.containsKey(coverKey)) {
            // The key stays cached if the item could not be detached.
            if (itemCacheMap.get(coverKey).removeFromMap()) {
                itemCacheMap.remove(coverKey);
            }
        }
    }

    /**
     * 清除已经不用了缓存
     * @param coverTag cover的Tag
     * @param validArray 有效的cover集合
     * @param coverType cover的类型
     */
    public void clearSurplusCover(String coverTag, ArrayList<String> validArray, MopedMapCoverType coverType) {
        if (itemCacheMap == null) {
            return;
        }
        Iterator it = itemCacheMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IMopedMapCoverItem> entry = (Map.Entry<String, IMopedMapCoverItem>) it.next();
            String key = entry.getKey();
            IMopedMapCoverItem item = entry.getValue();
            // Null values are skipped, so they survive every surplus clear.
            if (item == null) {
                continue;
            }
            // An empty argument tag or an untagged item matches everything. For example, with
            // coverTag "a": an item tagged "A" matches, one tagged "b" does not, and one with an
            // empty tag matches.
            boolean tagMatched = TextUtils.isEmpty(coverTag) || TextUtils.isEmpty(item.getTag()) || coverTag.equalsIgnoreCase(item.getTag());
            boolean delete = true;
            // Only items whose key is missing from validArray are candidates; keys listed there
            // are always kept.
            if (tagMatched && !validArray.contains(key)) {
                switch (coverType) {
                case COVER_POLYGON:
                    delete = item instanceof MopedMapPolygonItem;
                    break;
                case COVER_MARKER:
                    delete = item instanceof MopedMapMarkerItem;
                    break;
                case COVER_POLYLINE:
                    delete = item instanceof MopedMapPolylineItem;
                    break;
                case COVER_CIRCLE:
                    delete = item instanceof MopedMapCoverCircleItem;
                    break;
                case COVER_ROUTER:
                    delete = item instanceof MopedMapRouterItem;
                    break;
                // Any other type leaves delete true, so a matching item is removed whatever its
                // class.
                default:
                    break;
                }
            } else {
                delete = false;
            }
            if (delete) {
                if (item.removeFromMap()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 清除对应类型的Cover对应的缓存
     * @param coverTag cover的Tag
     * @param coverType cover的类型
     */
    public void clearCoverItem(String coverTag, MopedMapCoverType coverType) {
        if (itemCacheMap == null) {
            return;
        }
        Iterator it = itemCacheMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IMopedMapCoverItem> entry = (Map.Entry<String, IMopedMapCoverItem>) it.next();
            IMopedMapCoverItem item = entry.getValue();
            // The tag test is computed before the type test, but only items of the requested class
            // act on it. A null or empty coverTag selects every item of that class.
            boolean delete = TextUtils.isEmpty(coverTag) || coverTag.equalsIgnoreCase(item.getTag()) || TextUtils.isEmpty(item.getTag());
            // Types not listed here, including COVER_ROUTER, remove nothing.
            if (coverType == MopedMapCoverType.COVER_MARKER) {
                if (!(item instanceof MopedMapMarkerItem)) {
                    continue;
                }
                if (delete) {
                    if (item.removeFromMap()) {
                        it.remove();
                    }
                }
            } else if (coverType == MopedMapCoverType.COVER_POLYGON) {
                if (!(item instanceof MopedMapPolygonItem)) {
                    continue;
                }
                if (delete) {
                    if (item.removeFromMap()) {
                        it.remove();
                    }
                }
            } else if (coverType == MopedMapCoverType.COVER_POLYLINE) {
                if (!(item instanceof MopedMapPolylineItem)) {
                    continue;
                }
                if (delete) {
                    if (item.removeFromMap()) {
                        it.remove();
                    }
                }
            } else if (coverType == MopedMapCoverType.COVER_CIRCLE) {
                if (!(item instanceof MopedMapCoverCircleItem)) {
                    continue;
                }
                if (delete) {
                    if (item.removeFromMap()) {
                        it.remove();
                    }
                }
            }
        }
    }

    public void clearAllMarkerItem() {
        // A null tag turns clearCoverItem into "remove every marker".
        clearCoverItem(null, MopedMapCoverType.COVER_MARKER);
    }

    public void clearAllPolygonItem() {
        clearCoverItem(null, MopedMapCoverType.COVER_POLYGON);
    }

    /**
     * Ignores tag and type: every cached item whose key is absent from validArray is detached.
     */
    public void clearAllSurplusCover(ArrayList<String> validArray) {
        if (itemCacheMap == null) {
            return;
        }
        Iterator it = itemCacheMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IMopedMapCoverItem> entry = (Map.Entry<String, IMopedMapCoverItem>) it.next();
            String key = entry.getKey();
            IMopedMapCoverItem item = entry.getValue();
            if (!validArray.contains(key)) {
                if (item.removeFromMap()) {
                    it.remove();
                }
            }
        }
    }

    public void clearSurplusMarkerCover(ArrayList<String> validArray) {
        clearSurplusCover(null, validArray, MopedMapCoverType.COVER_MARKER);
    }

    public void clearSurplusMarkerCover(String coverTag,ArrayList<String> validArray) {
        clearSurplusCover(coverTag, validArray, MopedMapCoverType.COVER_MARKER);
    }

    public void clearSurplusPolygonCover(ArrayList<String> validArray) {
        clearSurplusCover(null, validArray, MopedMapCoverType.COVER_POLYGON);
    }

    public void clearSurplusPolygonCover(String coverTag,ArrayList<String> validArray) {
        clearSurplusCover(coverTag, validArray, MopedMapCoverType.COVER_POLYGON);
    }


    public void clearSurplusPolylineCover(String coverTag,ArrayList<String> validArray) {
        clearSurplusCover(coverTag, validArray, MopedMapCoverType.COVER_POLYLINE);
    }

    public void clearSurplusCircleCover(String coverTag,ArrayList<String> validArray) {
        clearSurplusCover(coverTag, validArray, MopedMapCoverType.COVER_CIRCLE);
    }

    /**
     * There is no valid list here. It removes every polygon whose tag equals coverTag or is empty,
     * or all polygons when coverTag is empty.
     */
    public void clearSurplusPolygonCover(String coverTag) {
        clearCoverItem(coverTag, MopedMapCoverType.COVER_POLYGON);
    }

    public void clearSurplusPolylineCover(String coverTag) {
        clearCoverItem(coverTag, MopedMapCoverType.COVER_POLYLINE);
    }

    /**
     * Same as the polygon form: this removes all matching markers, not only those missing from a
     * list.
     */
    public void clearSurplusMarkerCover(String coverTag) {
        clearCoverItem(coverTag, MopedMapCoverType.COVER_MARKER);
    }
}
