/*
 * Styling and query contract for a polyline cover on top of Cover. BasePolylineCover implements
 * every method here except setClickable.
 */
package com.cytavel.mapbundle.cover.polyline;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.cytavel.mapbundle.cover.Cover;

import java.util.List;

public interface PolylineCover extends Cover {

    public void setWidth(float width);

    public void setColor(int color);

    public void setIcon(BitmapDescriptor icon);

    public void setDotted(boolean isDotted);

    public void setVisible(boolean isVisible);

    public void setClickable(boolean isClickable);

    public List<LatLng> getPoints();

    public boolean isVisible();
}
