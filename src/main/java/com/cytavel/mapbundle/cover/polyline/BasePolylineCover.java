/*
 * Skeleton for a polyline drawn on an AMap. A subclass supplies createOptions(), typically from
 * toLatLngs(), and this class keeps the drawn Polyline. The map must be set through setMap() or
 * addToMap(AMap) first. addToMap() then draws the polyline and removeElements() takes it off, and
 * either can be repeated because each checks the polyline reference. Style setters act only on a
 * drawn polyline, while visibility, icon, group and tag are kept in fields.
 */
package com.cytavel.mapbundle.cover.polyline;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.cytavel.mapbundle.cover.data.CoverType;
import com.cytavel.mapbundle.cover.data.PositionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class BasePolylineCover implements PolylineCover {
    /**
     * Null until the polyline is drawn and again after removal; the setters and getPoints() test
     * it to decide whether to act.
     */
    protected Polyline polyline;
    protected PositionData[] positions;
    protected String name = "Polyline";
    protected boolean visible = true;
    protected BitmapDescriptor icon;
    private Object tag;
    private AMap map;

    public BasePolylineCover() {
    }

    /**
     * Only stores the map; nothing is drawn until addToMap() calls remove().
     */
    public void addToMap(AMap map) {
        this.map = map;
    }

    /**
     * Draws rather than removes. With no polyline yet, it builds options from the subclass and
     * adds them to the stored map, throwing RuntimeException if no map was set. Once a polyline
     * exists it does nothing, so no duplicate is drawn.
     */
    public void remove() {
        if (polyline == null) {
            if (map == null) {
                throw new RuntimeException("call draw before you need to call init");
            }
            PolylineOptions options = createOptions();
            polyline = map.addPolyline(options);
        }
    }

    public abstract PolylineOptions createOptions();

    /**
     * 声明所需要的坐标数据
     *
     * @param positions coordinate of point
     */
    @Override
    public void setPositions(PositionData[] positions) {
        this.positions = positions;
    }

    /**
     * Copies positions in order into new LatLng objects. An empty array gives an empty list and a
     * null array throws NullPointerException.
     */
    protected List<LatLng> toLatLngs() {
        Objects.requireNonNull(positions, "polyline position data is null");
        List<LatLng> latLngList = new ArrayList<>();
        for (int i = 0; i < positions.length; i++) {
            PositionData point = positions[i];
            latLngList.add(new LatLng(point.lat, point.lng));
        }
        return latLngList;
    }

    @Override
    public boolean isRemovable() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
            return true;
        }
        return false;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public void setGroup(String name) {
        this.name = name;
    }

    @Override
    public String getGroup() {
        return name;
    }

    @Override
    public List<LatLng> getPoints() {
        // Returns null, not an empty list, before drawing and after removal.
        if (polyline != null) {
            return polyline.getPoints();
        }
        return null;
    }

    @Override
    public void setColor(int color) {
        if (polyline != null) {
            polyline.setColor(color);
        }
    }

    @Override
    public void setDotted(boolean isDotted) {
        if (polyline != null) {
            polyline.setDottedLine(isDotted);
        }
    }

    @Override
    public void setWidth(float width) {
        if (polyline != null) {
            polyline.setWidth(width);
        }
    }

    @Override
    public void setVisible(boolean isVisible) {
        this.visible = isVisible;
        if (polyline != null) {
            polyline.setVisible(isVisible);
        }
    }

    @Override
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setMap(AMap aMap) {
        addToMap(aMap);
    }

    /** Draws the cover on the map set with setMap. */
    @Override
    public void addToMap() {
        remove();
    }

    @Override
    public void removeElements() {
        isRemovable();
    }

    @Override
    public Object getCoverType() {
        return CoverType.newPolyline();
    }
}
