/*
 * Contract between a map screen and its controller. init() supplies the Android context and AMap,
 * MapStateListener receives loading and change notices, and TabManager lets the controller switch
 * tabs.
 */
package com.cytavel.mapbundle.map;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

public interface MapController {
    void init(Context context, AMap map);

    public void setTabManager(TabManager tabManager);

    public void setStateListener(MapStateListener listener);

    void updateLocation(LatLng latLng, String title, boolean refreshCoverPoint);

    void setCameraTracking(boolean isTracking, String title);

    void clear();

    public interface MapStateListener {
        /**
         * BaseRegeocodeController passes true only when update() has decided to request a new
         * lookup.
         */
        void onLoadingChanged(boolean isLoading);

        void onChanged();

        boolean shouldHandle(String title);

        boolean isInProgress();
    }

    public interface TabManager {

        void selectTab(int pos);

        void addTab(final int type,
                    final String tag,
                    final Class<? extends Fragment> fragmentClass,
                    final Bundle args);
    }
}
