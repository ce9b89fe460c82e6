/*
 * Turns the app's navigation parameters into AMap's page parameters and opens the AMap route page.
 * The caller passes start and end points and a travel mode, and the two helpers map them to AMap
 * Poi and AmapNaviType values before the page is shown with the caller's callback.
 */
package com.cytavel.map.navigator;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.cytavel.map.navigator.model.HelloNaviPoi;

/**
 * Opens AMap's navigation page (served AMap navi SDK) for a walk, ride or drive from start to end.
 */
public final class HelloMapNavigator {

    private HelloMapNavigator() {
    }

    /**
     * @param vehicleType the vehicle kind the caller navigates with (1: moped)
     * @param vehicleName its name, shown to the user
     */
    public static void startNavi(Context context, HelloNaviParams params, HelloNaviType type,
                                 int vehicleType, String vehicleName, INaviInfoCallback callback) {
        // No waypoints are passed (the null in the middle), and a null start or end stays null
        // through toPoi.
        AmapNaviParams naviParams = new AmapNaviParams(toPoi(params.getStart()), null,
                toPoi(params.getEnd()), toAmapType(type));
        // Asks the page to calculate the route when it is presented.
        naviParams.setNeedCalculateRouteWhenPresent(true);
        AmapNaviPage.getInstance().showRouteActivity(context, naviParams, callback);
    }

    /**
     * Any type other than DRIVER or RIDE, null included, maps to WALK.
     */
    static AmapNaviType toAmapType(HelloNaviType type) {
        if (type == HelloNaviType.DRIVER) return AmapNaviType.DRIVER;
        if (type == HelloNaviType.RIDE) return AmapNaviType.RIDE;
        return AmapNaviType.WALK;
    }

    private static Poi toPoi(HelloNaviPoi poi) {
        if (poi == null) return null;
        // LatLng takes latitude before longitude; name and POI id pass through unchanged.
        return new Poi(poi.getName(), new LatLng(poi.getLatitude(), poi.getLongitude()), poi.getPoiId());
    }
}
