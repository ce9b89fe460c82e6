/*
 * Declares the callbacks a navigation listener receives: route calculation results and failures,
 * location and guidance updates, path and segment changes, GPS signal loss, and start, stop and
 * destroy events for navigation and the service. No implementation, threading or call order is set
 * here.
 */
package com.amap.sctx.driver.listener;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

public interface NaviListener {
    void onAlarmType(int i);

    void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult);

    void onCalculateRouteResult(AMapCalcRouteResult aMapCalcRouteResult);

    void onDestroy();

    void onGpsSignalLost();

    void onInnerNaviInfos(InnerNaviInfo[] innerNaviInfoArr);

    void onLocationUpdate(AMapNaviLocation aMapNaviLocation);

    void onNaviInfoUpdate(NaviInfo naviInfo);

    void onNaviStart();

    void onNaviStatusChange(int i);

    void onNaviStop();

    void onPathsUpdated(NaviPath[] naviPathArr);

    void onSegmentChanged(int i);

    void onServiceStart();

    void onServiceStop();

    void onStateChanged(boolean state);
}
