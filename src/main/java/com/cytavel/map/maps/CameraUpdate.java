package com.cytavel.map.maps;

import com.cytavel.map.maps.model.CameraPosition;

/**
 * A change of the camera of {@link HLMap}, worked out against the current camera and the size of
 * the map view.
 */
public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition current, HLMap.Projection projection);
}
