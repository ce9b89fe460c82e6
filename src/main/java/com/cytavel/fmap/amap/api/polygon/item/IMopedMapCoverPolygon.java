/*
 * Declares what a polygon cover on the AMap map must offer: point containment checks, visibility,
 * its vertex list and a points listener that can be set or removed.
 */
package com.cytavel.fmap.amap.api.polygon.item;

import com.amap.api.maps.model.LatLng;
import com.cytavel.mapbundle.cover.PointsListener;

import java.util.List;

public interface IMopedMapCoverPolygon {

    boolean contains(LatLng latLng);

    void setVisible(boolean visible);

    List<LatLng> getPoints();

    void setShowListener(PointsListener listener);

    void removeShowListener();

    boolean isPointInclude(LatLng latLng);
}
