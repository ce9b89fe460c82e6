/*
 * The contract a business page fragment offers its host. Besides the dialog, error, intent, cancel
 * and lifecycle views it inherits, it covers top-bar setup, result passing, and map binding,
 * visibility and cleanup. BaseBusinessFragment gives default bodies for the top-bar, result and
 * map methods.
 */
package com.cytavel.bundlelibrary.business.fragments.business;

import android.content.Intent;

import com.amap.api.maps.TextureMapView;
import com.cytavel.bundlelibrary.business.presenter.common.CancelableView;
import com.cytavel.bundlelibrary.business.presenter.common.DialogView;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorView;
import com.cytavel.bundlelibrary.business.presenter.common.IntentView;
import com.cytavel.bundlelibrary.business.presenter.common.LifecycleView;
import com.cytavel.bundlelibrary.business.view.TopBar;

/**
 * 业务型页面抽象出来的方法，包括设置titlebar、返回等方法
 */
public interface BusinessFragmentApi extends DialogView, ErrorView, IntentView, CancelableView, LifecycleView {

    void closeModule();

    /**
     * 设置titlebar
     */
    void setTopBar(TopBar topBar);

    /**
     * 设置title 文字,设置topBar 的标题
     */
    void setTitle(String title);

    /**
     * In BaseBusinessFragment this does nothing while no top bar is set.
     */
    void setTitleImageRes(int titleImageId);

    /**
     * 显示隐藏TopBar中的image button
     */
    void setRightImageVisible(boolean visible);

    /**
     * 显示隐藏TopBar中的other image button
     */
    void setRightOtherImageVisible(boolean visible);

    /*返回给上一页结果*/
    void setResultListener(FragmentResultListener listener, boolean startRootForResultMode);

    /*自身状态改变*/
    void onResultCodeChanged(int resultCode);

    /*从子页面返回*/
    void onActivityResultForward(int resultCode, Intent intent);

    //绑定mapView
    void bindMapView(TextureMapView mapView);

    /**
     * In BaseBusinessFragment this just calls onVisibilityChanged(true).
     */
    void refreshMap();

    /**
     * In BaseBusinessFragment the value is stored and sent to the presenter on the next start.
     */
    void setMapEnabled(boolean enabled);

    /**
     * 回到显示地图状态
     */
    void backToMap();

    /**
     * 显示，隐藏地图
     */
    @Deprecated
    void onVisibilityChanged(boolean show);

    /**
     * 显示，隐藏地图
     */
    void setMapVisible(boolean show);

    /*暂停地图*/
    void onPauseMap();

    /*停止地图*/
    void onStopMap();

    /*清除地图覆盖物*/
    void clearMap();

}
