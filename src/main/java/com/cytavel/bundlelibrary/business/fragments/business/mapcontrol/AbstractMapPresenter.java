/*
 * Base presenter for a map screen that keeps the top margin, map and location and interaction
 * flags passed in through the MapView interface. Its show, hide, refresh and new-intent hooks are
 * empty, for subclasses to override. setMap stores the map before calling checkLifecycleOwner, so
 * an override of that hook can already read map. locateToCurrent moves the camera to the last
 * known location, or waits for the next location update and moves it once.
 */
package com.cytavel.bundlelibrary.business.fragments.business.mapcontrol;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.cytavel.bundlelibrary.business.fragments.business.BusinessFragmentApi;
import com.cytavel.bundlelibrary.business.presenter.base.LoginRedirectPresenter;
import com.cytavel.mapbundle.CameraUtils;
import com.cytavel.mapbundle.LocationManager;

/**
 * 地图的核心方法
 */

public abstract class AbstractMapPresenter extends LoginRedirectPresenter implements MapView {

    /**
     * Fixed at construction and exposed only through getTopMargin.
     */
    private   int topMargin;
    protected AMap map;
    protected boolean locationEnabled;
    protected boolean interactive;


    private BusinessFragmentApi fragment;

    public AbstractMapPresenter(Context context, int topMargin, BusinessFragmentApi fragment) {
        super(context, fragment);
        this.topMargin = topMargin;
        this.fragment = fragment;
    }

    @Override
    public int getTopMargin() {
        return topMargin;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void setMap(AMap map) {
        this.map = map;
        this.checkLifecycleOwner();
    }

    @Override
    public void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    @Override
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }


    protected void checkLifecycleOwner() {}


    @Override
    public void onShow() {}


    @Override
    public void onHide() {}

    protected abstract String getPageName();

    @Override
    public void onRefresh() {

    }

    /**
     * Expects setMap to have run, since the current map field is what the camera animation
     * receives.
     */
    public void locateToCurrent() {
        if (LocationManager.getInstance().getLastLocation() != null) {
            CameraUtils.animateToCoordinatesZoomed(LocationManager.getInstance().getLastLocation().getLatitude(), LocationManager.getInstance().getLastLocation().getLongitude(), map);
        }
        else {

            // With no cached location yet, a listener is registered so the camera moves on the
            // first location update.
            LocationManager.getInstance().addMapLocationListener(new LocationSource.OnLocationChangedListener() {

                @Override
                public void onLocationChanged(Location location) {
                    // Removing itself first makes the listener act once; later updates do not move
                    // the camera, and map is read when the update arrives.
                    LocationManager.getInstance().removeMapLocationListener(this);
                    CameraUtils.animateToCoordinatesZoomed(location.getLatitude(), location.getLongitude(), map);
                }
            });
        }

    }


    @Override
    public void destroy() {
        super.destroy();

    }
}
