/*
 * The map activates a source with its listener while my-location is on and deactivates it
 * afterwards.
 */
package com.cytavel.map.maps;

import android.location.Location;

/**
 * Feeds the user's position to {@link HLMap} once its my-location layer is on.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
