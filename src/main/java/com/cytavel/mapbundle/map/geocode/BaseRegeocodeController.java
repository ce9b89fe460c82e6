/*
 * Decides when a reverse-geocode lookup is needed and runs it through the LocationManager
 * singleton. update() compares the point with the last accepted one and the title with the last
 * seen one. It reports the decision to the state listener, then either requests a lookup or calls
 * onUnchanged(). The subclass's onRegeocoded() receives the point and title that started the
 * lookup.
 */
package com.cytavel.mapbundle.map.geocode;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.mapbundle.RegeocodeCallback;
import com.cytavel.mapbundle.cover.CoverManager;
import com.cytavel.mapbundle.map.MapController.MapStateListener;

abstract public class BaseRegeocodeController implements RegeocodeController {

    protected AMap map; // 地图实例
    protected Context context;
    protected MapStateListener stateListener; // 状态改变监听器
    protected int distanceThreshold = 100; // 距离改变阈值，用于刷新逆地理编码（单位米）
    protected CoverManager coverManager;
    private LatLng lastLatLng;
    private String lastTitle;

    public BaseRegeocodeController(CoverManager coverManager) {
        this.coverManager = coverManager;
    }

    @Override
    public void init(Context context, AMap map) {
        this.context = context;
        this.map = map;
        // setup() runs after the context and map are stored, so subclasses can use both.
        setup();
    }

    protected abstract void setup();

    @Override
    public void setStateListener(MapStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void update(LatLng latLng, String title, boolean force) {
        boolean isChange = false;
        if (!force) {
            // The first unforced update always counts as a change. After that, lastLatLng moves
            // only when the distance reaches the threshold, so small steps add up: with a 100 m
            // threshold, two 60 m moves in one direction trigger on the second, at 120 m.
            if (lastLatLng == null) {
                lastLatLng = latLng;
                isChange = true;
            } else {
                final double distance = Math.abs(AMapUtils.calculateLineDistance(lastLatLng, latLng));
                if (distance >= distanceThreshold) { // 根据与上次经纬度的距离判断是否需要重新获取地址
                    lastLatLng = latLng;
                    isChange = true;
                }
            }
        } else {
            // A forced update requests without moving lastLatLng.
            isChange = true;
        }
        // 如果标题发生改变
        if (!isChange && title != null && !title.equals(lastTitle)) {
            isChange = true;
        }
        // lastTitle is overwritten even with null, so a title that returns after a null one counts
        // as changed.
        lastTitle = title;
        if (stateListener != null) {
            stateListener.onLoadingChanged(isChange);
        }
        if (isChange) {
            requestRegeocode(latLng, title);
        } else {
            onUnchanged();
        }
    }

    protected void onUnchanged() {

    }

    @Override
    public void requestRegeocode(final LatLng latLng, final String title) {
        onStatus("");
        // The callback's result is not passed on; the subclass gets the latLng and title captured
        // from this call.
        LocationManager.getInstance().requestRegeocode(context, new RegeocodeCallback() {
            @Override
            public void onRegeocoded(RegeocodeResult r) {
                onStatus("2");
                BaseRegeocodeController.this.onRegeocoded(latLng, title);
            }
        });
    }

    protected void onStatus(String status) {

    }

    @Override
    public void reset() {
        // Only the point is forgotten, so the next unforced update always requests; lastTitle is
        // kept.
        lastLatLng = null;
        onUnchanged();
    }

    @Override
    public void destroy() {

    }


    protected abstract void onRegeocoded(LatLng latLng, String title);
}
