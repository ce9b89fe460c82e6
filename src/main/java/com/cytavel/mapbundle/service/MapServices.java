/*
 * Static factories that build the location, route search, navigation and pickup-spot objects used
 * with an AMap map. The location client, route search and AMapNavi creators catch construction
 * exceptions, print the stack trace and return null, so callers must null-check those results. The
 * four factories that take a spot listener each receive a fresh EmptySpotListener.
 */
package com.cytavel.mapbundle.service;

import android.content.Context;

import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.route.RouteSearch;
import com.amap.pickupspot.RecommendSpotManager;
import com.amap.pickupspot.RecommendSpotOptions;
import com.amap.sctx.SCTXNaviView;
import com.amap.sctx.c_2;
import com.amap.sctx.f;
import com.amap.sctx.i;
import com.cytavel.mapbundle.listener.EmptySpotListener;

public class MapServices {

    public static LocationClient createLocationClient(Context context) {

        LocationClient locationClient = null;

        try {
            // Uses the application context so the client holds no reference to an activity or
            // other short-lived context.
            locationClient = new LocationClient(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locationClient;
    }

    public static AMapLocationClientOption createLocationOption(long interval) {

        AMapLocationClientOption option = new AMapLocationClientOption();

        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(interval);
        // setLocationProtocol is static, so choosing HTTPS here applies to every location option
        // in the process, not only the one returned.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);

        return option;
    }

    /**
     * The view and map variants differ only in passing an SCTXNaviView or an AMap, and in argument
     * order.
     */
    public static c_2 createNaviViewController(Context context, SCTXNaviView naviView, i sendSpotData) {
        return new c_2(context, sendSpotData, naviView, new EmptySpotListener());
    }

    public static c_2 createNaviMapController(Context context, AMap aMap, i sendSpotData) {
        return new c_2(context, aMap, sendSpotData, new EmptySpotListener());
    }

    public static RouteSearch createRouteSearch(Context context) {

        RouteSearch routeSearch = null;

        try {
            routeSearch = new RouteSearch(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return routeSearch;
    }

    public static RecommendSpotManager createRecommendSpot(Context context, AMap aMap, RecommendSpotOptions recommendSpotOptions) {

        return new RecommendSpotManager(context, aMap, recommendSpotOptions, new EmptySpotListener());
    }

    public static f createNavigator(Context context, AMap map, i options){

        return new f(context, map, options, new EmptySpotListener());
    }

    /**
     * 创建AMapNavi
     */
    public static AMapNavi createAMapNavi(Context context){

        AMapNavi navi = null;
        try {
            navi = AMapNavi.getInstance(context);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        return navi;
    }

}
