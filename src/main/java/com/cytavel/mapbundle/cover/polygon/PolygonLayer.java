/*
 * Adds visibility, hit testing and vertex access to an interactive cover drawn as a polygon.
 */
package com.cytavel.mapbundle.cover.polygon;

import com.amap.api.maps.model.LatLng;
import com.cytavel.mapbundle.cover.InteractiveCover;

import java.util.List;

public interface PolygonLayer extends InteractiveCover {

    void setVisible(boolean visible);

    boolean contains(LatLng point);

    boolean isVisible();

    List<LatLng> getPoints();

}
