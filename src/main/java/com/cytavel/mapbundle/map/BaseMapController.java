/*
 * Connects an AMap to a reverse-geocoding controller and a marker click executor, both built by
 * subclass factories in the constructor. Until init() stores the map, the map listeners are
 * skipped. updateLocation() forwards a point to the geocoder and installs listeners that pass
 * marker clicks to the executor. setCameraTracking() feeds finished camera moves to the geocoder.
 * When the executor fires its refresh callback, a one-shot map click listener ends the selection
 * by selecting tab -1.
 */
package com.cytavel.mapbundle.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.cytavel.mapbundle.cover.CoverManager;
import com.cytavel.mapbundle.map.geocode.RegeocodeController;
import com.cytavel.mapbundle.map.marker.MarkerClickExecutor;

import java.util.Objects;

abstract public class BaseMapController implements MapController {
    protected AMap map;
    protected CoverManager coverManager;
    protected TabManager tabManager;
    protected Context context;
    protected MarkerClickExecutor markerClickExecutor;
    protected RegeocodeController regeocodeController;
    protected String title;
    /**
     * Handed to the executor in init(); each refresh replaces camera-change handling with a map
     * click listener.
     */
    private RefreshCallback refreshCallback = new RefreshCallback() {
        @Override
        public void onRefresh() {
            installMapClickListener();
        }
    };

    public BaseMapController() {
        // The factories run here, before the subclass's own field initializers and constructor
        // body, so they cannot rely on subclass state.
        this.coverManager = new CoverManager();

        this.regeocodeController = this.createRegeocodeController();
        this.markerClickExecutor = this.createMarkerClickExecutor();
        // The executor may also act as the AMap marker and info-window listeners. A failed cast is
        // swallowed, leaving that listener and any later one null. A null executor casts to null
        // and is rejected just below.
        try {
            userMarkerClickListener = (AMap.OnMarkerClickListener) markerClickExecutor;
            userInfoWindowClickListener = (AMap.OnInfoWindowClickListener) markerClickExecutor;
        } catch (Exception e) {
        }
        Objects.requireNonNull(regeocodeController, "map execute impl initCameraChangeExecute is null");
        Objects.requireNonNull(markerClickExecutor, "map execute impl initMarkerClickExecute is null");
    }

    public abstract RegeocodeController createRegeocodeController();

    public abstract MarkerClickExecutor createMarkerClickExecutor();

    public CoverManager getCoverManager() {
        return this.coverManager;
    }

    @Override
    public void setStateListener(MapStateListener listener) {
        if (regeocodeController != null) regeocodeController.setStateListener(listener);
    }

    @Override
    public void setTabManager(TabManager tabManager) {
        this.tabManager = tabManager;
        if (markerClickExecutor != null) markerClickExecutor.setTabManager(tabManager);
    }

    @Override
    public void init(Context context, AMap map) {
        this.context = context;
        this.map = map;
        if (regeocodeController != null) regeocodeController.init(context, map);
        if (markerClickExecutor != null) {
            markerClickExecutor.init(context, map);
            markerClickExecutor.setRefreshCallback(refreshCallback);
        }
    }

    /**
     * Removing the camera listener ends camera tracking while a selection is pending. Any map tap
     * then closes the selection with position -1.
     */
    protected void installMapClickListener() {
        if (map != null) {
            map.setOnCameraChangeListener(null);
            map.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    finishSelection(-1);
                }
            });

        }
    }

    /**
     * Does nothing without a tab manager. Otherwise the map click listener is removed and the
     * executor cleared before the tab is selected.
     */
    protected void finishSelection(int pos) {
        if (tabManager == null) return;
        if (map != null) map.setOnMapClickListener(null);
        if (markerClickExecutor != null) markerClickExecutor.clear();
        tabManager.selectTab(pos);
    }

    public void clearMapClick() {
        if (map != null) {
            map.setOnMapClickListener(null);
        }
        if (markerClickExecutor != null) markerClickExecutor.clear();
    }

    @Override
    public void updateLocation(LatLng latLng, String title, boolean refreshCoverPoint) {
        // The geocoder cannot be null here because the constructor rejected null. Both listeners
        // are re-created on every call, replacing earlier ones.
        regeocodeController.update(latLng, title, refreshCoverPoint);
        if (map != null) {
            map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // The user listener runs first and its return value is ignored. Only markers
                    // carrying an object are dispatched, with the marker title as the group.
                    if (userMarkerClickListener != null) {
                        userMarkerClickListener.onMarkerClick(marker);
                    }
                    Object object = marker.getObject();
                    if (object != null) {
                        String group = marker.getTitle();
                        markerClickExecutor.dispatchClick(group, object);
                    }
                    // Returning true marks every marker click as handled by this listener.
                    return true;
                }
            });
            map.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (userInfoWindowClickListener != null) {
                        userInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
        }
    }

    @Override
    public void setCameraTracking(boolean isTracking, String title) {
        if (map == null) return;
        // Tracking drops the map click listener and re-geocodes each finished camera move with
        // force false, so the geocoder decides whether a request is made.
        if (isTracking) {
            map.setOnMapClickListener(null);
            map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    regeocodeController.update(cameraPosition.target, title, false);
                }
            });
        } else {
            map.setOnCameraChangeListener(null);
        }
    }

    @Override
    public void clear() {
        // Covers are removed before map.clear(), then the geocoder and executor state are reset.
        if (coverManager != null) coverManager.removeRemovable();
        if (map != null) map.clear();
        if (regeocodeController != null) regeocodeController.reset();
        if (markerClickExecutor != null) markerClickExecutor.clear();
    }

    private AMap.OnMarkerClickListener userMarkerClickListener;

    private AMap.OnInfoWindowClickListener userInfoWindowClickListener;
}
