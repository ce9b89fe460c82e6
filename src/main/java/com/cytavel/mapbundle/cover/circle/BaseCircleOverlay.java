/*
 * Keeps a circle's center, radius, tag and group name, and turns them into an AMap circle on
 * demand. setMap (or addToMap(AMap)) stores the map first; addToMap() then calls remove(), which
 * builds options from the subclass's createOptions() plus the stored center and radius and adds
 * the circle once. removeElements() calls isRemovable(), which takes the circle off the map and
 * clears the field so that a later draw adds a fresh one. contains answers false while nothing is
 * drawn.
 */
package com.cytavel.mapbundle.cover.circle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.cytavel.mapbundle.cover.data.CoverType;
import com.cytavel.mapbundle.cover.data.PositionData;

public abstract class BaseCircleOverlay implements CircleOverlay {

    protected Circle circle;
    protected double radius;
    protected LatLng center;

    private Object tag;
    protected String name = "Circle";

    protected AMap map;

    public void addToMap(AMap map) {
        this.map = map;
    }

    @Override
    public void setRadius(double radius) {
        this.radius = radius;
    }

    @Override
    public boolean contains(LatLng latLng) {
        if (circle != null) {
            return circle.contains(latLng);
        }
        return false;
    }

    @Override
    public void setCenter(LatLng center) {
        this.center = center;
    }

    /**
     * Draws rather than removes: the circle is added only when none exists, so repeated calls keep
     * a single circle, and center or radius set afterwards are not pushed to an existing circle
     * here. Throws if no map was stored.
     */
    public void remove() {
        if (circle == null) {
            if (map == null) {
                throw new RuntimeException("call draw before you need to call init");
            }

            CircleOptions circleOptions = createOptions();
            circleOptions.center(center);
            circleOptions.radius(radius);

            circle = map.addCircle(circleOptions);
        }
    }

    @Override
    public boolean isRemovable() {
        if (circle != null) {
            circle.remove();
            circle = null;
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

    protected abstract CircleOptions createOptions();

    @Override
    public void setPositions(PositionData[] positions) {

    }

    public void show() {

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
        return CoverType.newCircle();
    }
}
