/*
 * Callback that BaseMapController gives its marker executor so map-click handling can be
 * reinstalled.
 */
package com.cytavel.mapbundle.map;

public interface RefreshCallback {
    void onRefresh();
}
