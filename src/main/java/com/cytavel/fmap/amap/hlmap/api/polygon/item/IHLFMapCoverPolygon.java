/*
 * Declares what a polygon cover offers: attaching or removing a points listener, two
 * point-inclusion checks, reading its vertices and toggling visibility.
 */
package com.cytavel.fmap.amap.hlmap.api.polygon.item;

import com.cytavel.map.maps.model.LatLng;
import com.cytavel.mapbundle.cover.PointsListener;

import java.util.List;

public interface IHLFMapCoverPolygon {
    public void setShowListener(PointsListener listener);

    public void removeShowListener();

    public boolean isPointInclude(LatLng outLng);

    public boolean contains(LatLng outLng);

    public List<LatLng> getPoints();

    public void setVisible(boolean visible);
}
