/*
 * Keeps one process-wide registry of map covers keyed by tag string, reached through the lazily
 * created singleton. Callers use it to fetch, filter and drop covers by tag, by kind or by group.
 * Covers enter through addCover. Lookups then filter the single HashMap, either by instanceof
 * against one of four base classes chosen from a CoverType string, or by group name ignoring case.
 * Every removal path only drops entries from the registry and leaves covers whose isRemovable() is
 * false. Until the first addCover the map is null, so getters return null instead of an empty list
 * and removals do nothing.
 */
package com.cytavel.mapbundle.cover;

import android.text.TextUtils;

import com.cytavel.mapbundle.cover.circle.BaseCircleOverlay;
import com.cytavel.mapbundle.cover.data.CoverType;
import com.cytavel.mapbundle.cover.marker.BaseMarkerOverlay;
import com.cytavel.mapbundle.cover.polygon.BasePolygonOverlay;
import com.cytavel.mapbundle.cover.polyline.BasePolylineCover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CoverManager {


    /**
     * Created on the first getInstance call and never reset here, so the registry lives as long as
     * the process.
     */
    private static CoverManager instance;
    /**
     * Tag-to-cover registry, null until the first addCover; each tag maps to at most one cover.
     */
    private HashMap<String, Cover> covers;

    public static CoverManager getInstance() {

        if (instance == null) {
            instance = new CoverManager();
        }

        return instance;
    }

    /**
     * 添加覆盖物
     */
    public void addCover(String tag, Cover cover) {

        if (covers == null) {
            covers = new HashMap<>();
        }

        // A second add under the same tag first tries removeCover, but the put below replaces the
        // old entry even when it was not removable and so survived removeCover.
        if (covers.containsKey(tag)) {
            removeCover(tag);
        }

        covers.put(tag, cover);
    }

    /**
     * 获取图层
     */
    public <T extends Cover> T getCover(String tag) {

        if (covers == null) return null;

        if (!covers.containsKey(tag)) return null;

        // The cast is unchecked, so asking for the wrong subtype only fails with a
        // ClassCastException where the caller assigns the result.
        return (T) covers.get(tag);
    }

    /**
     * 获取所有标记
     */
    public <T extends BaseMarkerOverlay> ArrayList<T> getMarkers() {
        return getCoversOfType(CoverType.newMarker());
    }

    /**
     * 获得所有Polygon
     */
    public <T extends BasePolygonOverlay> ArrayList<T> getPolygons() {
        return getCoversOfType(CoverType.newPolygon());
    }

    /**
     * 获取所有圆形
     */
    public <T extends BaseCircleOverlay> ArrayList<T> getCircles() {
        return getCoversOfType(CoverType.newCircle());
    }


    /**
     * 获取指定类型的图层
     */
    public <T extends Cover> ArrayList<T> getCoversOfType(CoverType coverType) {

        // Returns null rather than an empty list when nothing has ever been added; getMarkers,
        // getPolygons and getCircles pass that null on.
        if (covers == null) {
            return null;
        }

        ArrayList<T> coverGroups = new ArrayList<>();
        //判断类型
        for (Map.Entry<String, Cover> entry : covers.entrySet()) {

            Cover cover = entry.getValue();

            // The CoverType string is matched ignoring case against four fixed names, each tied to
            // one base class. Any other string leaves the list empty. Order follows HashMap
            // iteration, so it is not stable.
            if (coverType.getType().equalsIgnoreCase("cover.polygon")) {
                if (cover instanceof BasePolygonOverlay) {
                    coverGroups.add((T) cover);
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.marker")) {
                if (cover instanceof BaseMarkerOverlay) {
                    coverGroups.add((T) cover);
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.polyline")) {
                if (cover instanceof BasePolylineCover) {
                    coverGroups.add((T) cover);
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.circle")) {
                if (cover instanceof BaseCircleOverlay) {
                    coverGroups.add((T) cover);
                }
            }
        }

        return coverGroups;
    }

    /**
     * 根据分组获取图层
     */
    public <T extends Cover> ArrayList<T> getCoversByGroup(String group) {

        // Returns null both before any add and for a null or empty group.
        if (covers == null || TextUtils.isEmpty(group)) {
            return null;
        }

        ArrayList<T> groupCovers = new ArrayList<>();

        for (Map.Entry<String, Cover> entry : covers.entrySet()) {

            Cover cover = entry.getValue();

            // Called on the argument, so a cover whose group is null never matches. Case is
            // ignored, e.g. "Route" matches "route".
            if (group.equalsIgnoreCase(cover.getGroup())) {
                groupCovers.add((T) cover);
            }
        }

        return groupCovers;
    }


    /**
     * 清除所有可移除的Cover
     */
    public void removeRemovable() {

        if (covers == null) {
            return;
        }

        // An explicit iterator lets entries be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, Cover>> iterator = covers.entrySet().iterator();

        while (iterator.hasNext()) {

            Cover cover = iterator.next().getValue();
            if (cover.isRemovable()) {
                iterator.remove();
            }
        }
    }

    /**
     * 移除某个图层
     */
    public void removeCover(String tag) {

        if (covers == null) {
            return;
        }

        if (covers.containsKey(tag)) {
            // A cover under this tag that is not removable stays registered.
            if (covers.get(tag).isRemovable()) {
                covers.remove(tag);
            }
        }
    }


    /**
     * 移除指定类型中Tag不在tagArr内的图层
     */
    public void removeExceptIn(String group, ArrayList<String> tagArr, CoverType coverType) {

        if (covers == null) {
            return;
        }

        Iterator<Map.Entry<String, Cover>> iterator = covers.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Cover> entry = iterator.next();
            String key = entry.getKey();
            Cover cover = entry.getValue();

            // Set true when no group is given, when the names match ignoring case, or when the
            // cover has no group. For example, group "A" matches covers in "a" and covers with an
            // empty group, but not covers in "B".
            boolean isGroupY = false;

            //用于判断group的，没有填写group表示默认group的参数
            if (TextUtils.isEmpty(group) || group.equalsIgnoreCase(cover.getGroup()) || TextUtils.isEmpty(cover.getGroup())) {
                isGroupY = true;
            }

            if (coverType.getType().equalsIgnoreCase("cover.marker")) {
                if (cover instanceof BaseMarkerOverlay) {
                    // A cover is dropped only if it is of the chosen class, its tag is outside
                    // tagArr, its group matches and it is removable. tagArr must be non-null once
                    // such a cover is reached.
                    if (!tagArr.contains(key) && isGroupY && cover.isRemovable()) {
                        iterator.remove();
                    }
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.polygon")) {
                if (cover instanceof BasePolygonOverlay) {
                    if (!tagArr.contains(key) && isGroupY && cover.isRemovable()) {
                        iterator.remove();
                    }
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.polyline")) {
                if (cover instanceof BasePolylineCover) {
                    if (!tagArr.contains(key) && isGroupY && cover.isRemovable()) {
                        iterator.remove();
                    }
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.circle")) {
                if (cover instanceof BaseCircleOverlay) {
                    if (!tagArr.contains(key) && isGroupY && cover.isRemovable()) {
                        iterator.remove();
                    }
                }
            }
        }
    }


    /**
     * 根据分组清除指定类型的图层
     */
    public void removeByGroup(String group, CoverType coverType) {

        if (covers == null) {
            return;
        }

        Iterator<Map.Entry<String, Cover>> iterator = covers.entrySet().iterator();

        while (iterator.hasNext()) {
            Cover cover = iterator.next().getValue();

            // Same group rule as removeExceptIn: a null or empty group covers every group, and
            // ungrouped covers match any group.
            boolean isGroupY = false;

            //用于判断group的，没有填写group表示默认group的参数
            if (TextUtils.isEmpty(group) || group.equalsIgnoreCase(cover.getGroup()) || TextUtils.isEmpty(cover.getGroup())) {
                isGroupY = true;
            }

            if (coverType.getType().equalsIgnoreCase("cover.marker")) {
                if (cover instanceof BaseMarkerOverlay) {
                    if (isGroupY && cover.isRemovable()) {
                        iterator.remove();
                    }
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.polygon")) {
                if (cover instanceof BasePolygonOverlay) {
                    if (isGroupY && cover.isRemovable()) {
                        iterator.remove();
                    }
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.polyline")) {
                if (cover instanceof BasePolylineCover) {
                    if (isGroupY && cover.isRemovable()) {
                        iterator.remove();
                    }
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.circle")) {
                if (cover instanceof BaseCircleOverlay) {
                    if (isGroupY && cover.isRemovable()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * A null group matches every cover, so this drops all removable markers, and clearPolygons
     * below does the same for polygons.
     */
    public void clearMarkers() {
        removeByGroup(null, CoverType.newMarker());
    }

    public void clearPolygons() {
        removeByGroup(null, CoverType.newPolygon());
    }

    /**
     * 清除除keys之外的所有可移除图层
     */
    public void removeAllExcept(ArrayList<String> keys) {

        if (covers == null) {
            return;
        }

        Iterator<Map.Entry<String, Cover>> iterator = covers.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Cover> entry = iterator.next();
            String key = entry.getKey();
            Cover cover = entry.getValue();

            // Applies across all cover kinds and groups; keys must be non-null whenever the
            // registry has at least one entry.
            if (!keys.contains(key) && cover.isRemovable()) {
                iterator.remove();
            }
        }
    }

    /**
     * 清除除keys之外的所有坐标点
     */
    public void removeMarkersExcept(ArrayList<String> keys) {
        // A null group makes markers of every group candidates for removal.
        removeExceptIn(null, keys, CoverType.newMarker());
    }


    /**
     * 清除除keys之外的所有坐标点
     */
    public void removeMarkersOfGroupExcept(String group, ArrayList<String> keys) {
        // Markers with no group are also dropped unless their tag is in keys, because ungrouped
        // covers match any group.
        removeExceptIn(group, keys, CoverType.newMarker());
    }

    /**
     * 清除除keys之外的所有多边形
     */
    public void removePolygonsExcept(ArrayList<String> keys) {
        removeExceptIn(null, keys, CoverType.newPolygon());
    }

    /**
     * 清除除keys之外的所有多边形
     */
    public void removePolygonsOfGroupExcept(String group, ArrayList<String> keys) {
        removeExceptIn(group, keys, CoverType.newPolygon());
    }

    /**
     * 清除除keys之外的所有多段线
     */
    public void removePolylinesOfGroupExcept(String group, ArrayList<String> keys) {
        removeExceptIn(group, keys, CoverType.newPolyline());
    }


    /**
     * Circle counterpart of removePolylinesOfGroupExcept, using the same group and tag rules.
     */
    public void removeCirclesOfGroupExcept(String group, ArrayList<String> keys) {
        removeExceptIn(group, keys, CoverType.newCircle());
    }


    /**
     * 清除某组的多边形
     */
    public void removePolygonsOfGroup(String group) {
        removeByGroup(group, CoverType.newPolygon());
    }


    /**
     * 清除某组的多段线
     */
    public void removePolylinesOfGroup(String group) {
        removeByGroup(group, CoverType.newPolyline());
    }

    /**
     * 清除某组的标记点
     */
    public void removeMarkersOfGroup(String group) {
        removeByGroup(group, CoverType.newMarker());
    }


}
