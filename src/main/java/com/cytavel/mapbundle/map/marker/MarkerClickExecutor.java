/*
 * Contract for a marker click handler: init supplies the context and map, the refresh callback and
 * tab manager are injected, dispatchClick routes one click by group and payload, and clear resets
 * it.
 */
package com.cytavel.mapbundle.map.marker;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.cytavel.mapbundle.map.MapController.TabManager;
import com.cytavel.mapbundle.map.RefreshCallback;

/**
 * Handles a click on a map marker: the marker's title names its group and its object carries the
 * marker's data.
 */
public interface MarkerClickExecutor {
    void init(Context context, AMap map);

    void setRefreshCallback(RefreshCallback callback);

    void setTabManager(TabManager tabManager);

    void dispatchClick(String group, Object object);

    void clear();
}
