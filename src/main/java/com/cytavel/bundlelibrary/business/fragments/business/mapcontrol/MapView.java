/*
 * Contract a map presenter offers its host: receiving the map and intents, toggling location and
 * interaction, reporting its top margin, and reacting to show, hide and refresh.
 */
package com.cytavel.bundlelibrary.business.fragments.business.mapcontrol;

import android.content.Intent;

import com.amap.api.maps.AMap;
import com.cytavel.bundlelibrary.business.presenter.base.ActivityPresenter;

/**
 * 地图的核心方法
 */
public interface MapView extends ActivityPresenter {
    void onNewIntent(Intent intent);

    void setMap(AMap map);

    void setLocationEnabled(boolean locationEnabled);

    void setInteractive(boolean interactive);

    int getTopMargin();

    void onShow();

    void onHide();

    void onRefresh();
}
