/*
 * Adapts AMap callbacks to the app's HBFMapListener, turning SDK LatLng and CameraPosition values
 * into HBLatLng plus zoom, and touch actions into HBTouchAction. Several callbacks throttle before
 * they forward. A camera change is sent only as the first one after each finish, move touches are
 * rate-limited, and location updates are filtered by elapsed time and by distance from the
 * previous fix. Marker clicks are also routed to the cached marker item whose id matches the
 * marker's bean, through the shared cover cache.
 */
package com.cytavel.fmap.amap.api.listener;

import android.location.Location;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.cytavel.fmap.amap.api.cache.MopedMapCache;
import com.cytavel.fmap.amap.api.cache.base.IMopedMapCoverItem;
import com.cytavel.fmap.amap.api.mark.item.MopedMapMarkerItem;
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean;
import com.cytavel.fmap.protocol.map.common.bean.HBLatLng;
import com.cytavel.fmap.protocol.map.listener.HBFMapListener;
import com.cytavel.fmap.protocol.map.listener.HBTouchAction;

/**
 * 车系统地图接口监听事件分发
 */
public class MopedMapNativeApiListener implements AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener
        , AMap.OnMapTouchListener, AMap.OnMarkerClickListener, AMap.OnMyLocationChangeListener {
    private double channel_Id = 0;
    private final HBFMapListener mapListener;
    private final MopedMapCache coverCache;
    /**
     * Gate for onCameraChange. It starts true, the first forwarded change clears it, and
     * onCameraChangeFinish sets it again, so each camera movement forwards one change event before
     * its finish event.
     */
    boolean isCameraChangeFinish = true;


    public MopedMapNativeApiListener(HBFMapListener listener, double channelId, MopedMapCache coverCache) {
        channel_Id = channelId;
        mapListener = listener;
        this.coverCache = coverCache;
    }


    @Override
    public void onMapClick(LatLng latlng) {
        HBLatLng hbLatLng = new HBLatLng();
        hbLatLng.setLatitude(latlng.latitude);
        hbLatLng.setLongitude(latlng.longitude);
        mapListener.onMapClick(hbLatLng);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers are expected to carry a MopedMapMarkBean as their object; a null object leaves
        // id empty, which skips the cache lookup.
        MopedMapMarkBean markBean = (MopedMapMarkBean) marker.getObject();
        String id = "";
        if (null != markBean) {
            id = markBean.id;
        }
        if (null != coverCache && !TextUtils.isEmpty(id)) {
            IMopedMapCoverItem coverItem = coverCache.getCover(id);
            if (coverItem instanceof MopedMapMarkerItem) {
                ((MopedMapMarkerItem) coverItem).onClick();
            }
        }
        // Forwarded even when the bean is null. Returning true tells AMap the click is consumed,
        // so its default marker handling does not run.
        mapListener.onMarkerClick(markBean);
        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (!isCameraChangeFinish) {
            return;
        }
        isCameraChangeFinish = false;
        HBLatLng hbLatLng = new HBLatLng();
        hbLatLng.setLatitude(cameraPosition.target.latitude);
        hbLatLng.setLongitude(cameraPosition.target.longitude);
        mapListener.onCameraChange(hbLatLng, cameraPosition.zoom);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        isCameraChangeFinish = true;
        HBLatLng hbLatLng = new HBLatLng();
        hbLatLng.setLatitude(cameraPosition.target.latitude);
        hbLatLng.setLongitude(cameraPosition.target.longitude);
        mapListener.onCameraChangeFinish(hbLatLng, cameraPosition.zoom);
    }

    @Override
    public void onMapLoaded() {
        mapListener.onMapLoaded();
    }

    private long onMapTouchLatelyTime = 0L;

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Only MOVE, DOWN and UP are forwarded; any other action, such as ACTION_CANCEL, is
        // dropped.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // move events are dispatched at most once every 2 seconds
            if (System.currentTimeMillis() - onMapTouchLatelyTime < 2000) {
                return;
            }
            onMapTouchLatelyTime = System.currentTimeMillis();//最后一次touch时间

            mapListener.onTouch(HBTouchAction.ACTION_MOVE);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mapListener.onTouch(HBTouchAction.ACTION_DOWN);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mapListener.onTouch(HBTouchAction.ACTION_UP);
        }

    }


    /**
     * Not an AMap callback: other code calls this directly to forward an info window click.
     */
    public void onInfoWindowClick(MopedMapMarkBean markBean) {
        mapListener.onInfoWindowClick(markBean);
    }


    private long onMyLocationLatelyTime = 0;
    /**
     * Minimum gap in milliseconds between accepted fixes: a fix 1500 ms after the last accepted
     * one is skipped, and one 2000 ms after passes.
     */
    private long onMyLocationInvalidTime = 1900L;
    private int onMyLocationInvalidDistance = 1;//有效距离,大于这个值，则刷新
    /**
     * Coordinates of the latest fix. They start at 0,0, so the first fix is measured against that
     * point.
     */
    private double lastLat = 0d;
    private double lastLng = 0d;

    /**
     * 每隔1.9秒分发定位图标
     */
    @Override
    public void onMyLocationChange(Location location) {
        //1.9s时间 + 1m距离 过滤定位信息
        if (System.currentTimeMillis() - onMyLocationLatelyTime > onMyLocationInvalidTime) {
            // The timer resets whenever the time window has passed, even if the distance check
            // then rejects the fix.
            onMyLocationLatelyTime = System.currentTimeMillis();
            float distance = AMapUtils.calculateLineDistance(new LatLng(location.getLatitude(), location.getLongitude()),
                    new LatLng(lastLat, lastLng));
            if (distance > onMyLocationInvalidDistance) {
                mapListener.onMyLocationChange(location.getLatitude(), location.getLongitude());
            }
        }
        // Updated on every callback, throttled ones included, so distance is measured from the
        // immediately previous fix and not from the last forwarded one.
        lastLat = location.getLatitude();
        lastLng = location.getLongitude();
    }


}
