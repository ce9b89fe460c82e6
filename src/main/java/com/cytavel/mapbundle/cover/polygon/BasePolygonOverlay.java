/*
 * Holds position data, visibility, a tag, a group name and a points listener for a polygon, and
 * adds the AMap polygon built by the subclass's createOptions() when it is drawn. setMap stores
 * the map; addToMap() calls remove(), which adds the polygon once; removeElements() calls
 * isRemovable(), which removes the polygon and clears the field. contains and getPoints read the
 * drawn polygon, so they give false and null before drawing. toLatLngList converts the stored
 * position data for subclasses that build options.
 */
package com.cytavel.mapbundle.cover.polygon;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.cytavel.mapbundle.cover.PointsListener;
import com.cytavel.mapbundle.cover.data.CoverType;
import com.cytavel.mapbundle.cover.data.PositionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class BasePolygonOverlay implements PolygonLayer {

    protected PointsListener listener;

    //Polygon对象
    protected Polygon polygon;
    protected PositionData[] points;

    //用户可自定义tag
    private Object tag;

    //Polygon图层组名
    protected String name = "Polygon";

    protected AMap map;
    /**
     * Remembered even before drawing; setVisible pushes it only to a polygon that is already
     * drawn.
     */
    protected boolean visible = true;

    public void addToMap(AMap map) {
        this.map = map;
    }

    /**
     * Draws rather than removes: throws if no map is stored, and does nothing when a polygon
     * already exists.
     */
    public void remove() {
        if (polygon == null) {
            if (map == null) {
                throw new RuntimeException("call draw before you need to call init");
            }

            PolygonOptions polylineOptions = createOptions();
            polygon = map.addPolygon(polylineOptions);
        }
    }

    public abstract PolygonOptions createOptions();

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (polygon != null) {
            polygon.setVisible(visible);
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setPositions(PositionData[] positions) {
        this.points = positions;
    }

    @Override
    public boolean isRemovable() {
        if (polygon != null) {
            polygon.remove();
            polygon = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean contains(LatLng point) {
        if (polygon != null) {
            return polygon.contains(point);
        }
        return false;

    }

    @Override
    public List<LatLng> getPoints() {
        if (polygon != null) {
            return polygon.getPoints();
        }
        return null;
    }

    /**
     * Throws NullPointerException with a message when no positions were set; an empty array gives
     * an empty list. The local list shadows the field, hence this.points in the loop.
     */
    protected List<LatLng> toLatLngList() {
        Objects.requireNonNull(points, "polygon position data is null");
        List<LatLng> points = new ArrayList<>();
        for (int index = 0; index < this.points.length; index++) {
            PositionData item = this.points[index];
            points.add(new LatLng(item.lat, item.lng));
        }
        return points;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public void setPointsListener(PointsListener listener) {
        this.listener = listener;
    }

    /**
     * Editing ends here only by dropping the listener.
     */
    public void stopEditing() {
        listener = null;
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
        return CoverType.newPolygon();
    }
}
