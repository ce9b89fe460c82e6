/*
 * Hosts an AMap TextureMapView in a fragment. initView finds the view in the layout, creates it
 * with the saved state, installs a CommonInfoWindow adapter and builds a MapManager around its
 * map. Each lifecycle callback forwards to the map view after the superclass call. The getters
 * hand the view and manager to other code.
 */
package com.cytavel.bundlelibrary.business.fragments.map;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.TextureMapView;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.fragments.BaseFragment;
import com.cytavel.mapbundle.MapManager;
import com.cytavel.mapbundle.infowindow.CommonInfoWindow;

public class HBMapFragment extends BaseFragment {

    private TextureMapView mapView;

    private MapManager mapHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.bl_fragment_map;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mapView = (TextureMapView) view.findViewById(R.id.bl_map_view);
        // onCreate is forwarded with the saved state before getMap is used, so the map can restore
        // its state.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().setInfoWindowAdapter(new CommonInfoWindow(getContext()));
        // Built on the same AMap; getMapHelper returns null until initView has run.
        mapHelper = new MapManager(getHostActivity(), mapView.getMap());
    }

    public TextureMapView getMapView() {
        return mapView;
    }

    public MapManager getMapHelper() {
        return mapHelper;
    }


    @Override
    public void onResume() {
        super.onResume();
        // mapView stays null until initView runs, so each forwarding callback skips it in that
        // case.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An exception while saving map state is swallowed, so it does not propagate out of
        // onSaveInstanceState.
        try {
            if (mapView != null) {
                mapView.onSaveInstanceState(outState);
            }
        }
        catch (Exception ex) {

        }
    }
}
