/*
 * Declares the setters and the hit test that a Cover drawn as a circle adds.
 */
package com.cytavel.mapbundle.cover.circle;

import com.amap.api.maps.model.LatLng;
import com.cytavel.mapbundle.cover.Cover;

public interface CircleOverlay extends Cover {

    void setRadius(double radius);

    boolean contains(LatLng latLng);

    void setCenter(LatLng latLng);

}
