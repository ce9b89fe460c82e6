/*
 * Adapts the native map's camera, click, load, marker, location and touch callbacks into calls on
 * the protocol-level HBFMapListener, converting native LatLng values into HBLatLng. A marker click
 * is also routed to the cached marker item found by the id in the marker's attached bean. Camera
 * changes are gated by a flag, so only the first change after each finish is forwarded. Touch
 * moves are limited to one every two seconds, and location updates are filtered both by elapsed
 * time and by distance from the previous fix.
 */
package com.cytavel.fmap.amap.hlmap.api.listener;

import android.location.Location;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.cytavel.fmap.amap.hlmap.api.cache.HLFMapCache;
import com.cytavel.fmap.amap.hlmap.api.cache.base.IHLFMapCoverItem;
import com.cytavel.fmap.amap.hlmap.api.mark.item.HLFMapMarkerItem;
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean;
import com.cytavel.fmap.protocol.map.common.bean.HBLatLng;
import com.cytavel.fmap.protocol.map.listener.HBFMapListener;
import com.cytavel.fmap.protocol.map.listener.HBTouchAction;
import com.cytavel.map.maps.HLMap;
import com.cytavel.map.maps.HLMapUtils;
import com.cytavel.map.maps.model.CameraPosition;
import com.cytavel.map.maps.model.LatLng;
import com.cytavel.map.maps.model.Marker;

public class HLFMapNativeApiListener implements HLMap.OnCameraChangeListener,
        HLMap.OnMapClickListener, HLMap.OnMapLoadedListener, HLMap.OnMarkerClickListener,
        HLMap.OnMyLocationChangeListener, HLMap.OnMapTouchListener {
    private double channel_Id = 0;
    private final HBFMapListener mapListener;
    private final HLFMapCache coverCache;
    /**
     * Starts true. onCameraChange clears it and onCameraChangeFinish sets it again, so each camera
     * movement forwards one change event and one finish event.
     */
    boolean isCameraChangeFinish = true;

    public HLFMapNativeApiListener(HBFMapListener listener, double channelId, HLFMapCache coverCache) {
        this.channel_Id = channelId;
        this.mapListener = listener;
        this.coverCache = coverCache;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        HBLatLng coordinate = new HBLatLng();
        coordinate.setLatitude(latLng.latitude);
        coordinate.setLongitude(latLng.longitude);
        mapListener.onMapClick(coordinate);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker's attached object is cast to the MopedMapMarkBean it was drawn with. A null
        // object leaves markId empty, which skips the cache lookup, and null is then passed to the
        // listener.
        MopedMapMarkBean result = (MopedMapMarkBean) marker.getObject();
        String markId = "";
        if (result != null) {
            markId = result.id;
        }
        if (coverCache != null && !TextUtils.isEmpty(markId)) {
            IHLFMapCoverItem iHLFMapCoverItem = coverCache.getCover(markId);
            // Only marker items get the onClick call; any other cover type cached under the same
            // id is ignored.
            if (iHLFMapCoverItem instanceof HLFMapMarkerItem) {
                ((HLFMapMarkerItem) iHLFMapCoverItem).onClick();
            }
        }
        mapListener.onMarkerClick(result);

        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Repeated change events during one movement stop here until onCameraChangeFinish resets
        // the flag.
        if(!isCameraChangeFinish){
            return;
        }
        isCameraChangeFinish = false;
        HBLatLng coordinate = new HBLatLng();
        coordinate.setLatitude(cameraPosition.target.latitude);
        coordinate.setLongitude(cameraPosition.target.longitude);
        mapListener.onCameraChange(coordinate, cameraPosition.zoom);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        isCameraChangeFinish = true;
        HBLatLng coordinate = new HBLatLng();
        coordinate.setLatitude(cameraPosition.target.latitude);
        coordinate.setLongitude(cameraPosition.target.longitude);
        mapListener.onCameraChangeFinish(coordinate, cameraPosition.zoom);
    }

    @Override
    public void onMapLoaded() {
        mapListener.onMapLoaded();
    }

    /**
     * Time of the last forwarded ACTION_MOVE; because it starts at 0, the first move is always let
     * through.
     */
    private long onMapTouchLatelyTime = 0L;

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Example: after a forwarded move, moves at 0.5 s and 1.5 s are dropped and one at 2.0 s
        // is forwarded. A move inside the window falls into the else branches, matches neither,
        // and is ignored. DOWN and UP pass every time.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                && (System.currentTimeMillis() - onMapTouchLatelyTime) >= 2000L) {
            onMapTouchLatelyTime = System.currentTimeMillis();
            mapListener.onTouch(HBTouchAction.ACTION_MOVE);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mapListener.onTouch(HBTouchAction.ACTION_DOWN);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mapListener.onTouch(HBTouchAction.ACTION_UP);
        }
    }

    public void onInfoWindowClick(MopedMapMarkBean markBean) {
        mapListener.onInfoWindowClick(markBean);
    }

    private long onMyLocationInvalidTime = 1900L; // 过滤1.9s以内地图定位点的回调
    private long onMyLocationLatelyTime = 0L;
    private int onMyLocationInvalidDistance = 1; //过滤超过1m移动之内的地图定位回调

    /**
     * Previous fix, starting at 0,0, so the very first fix is measured against that origin.
     */
    private double lastLat = 0d;
    private double lastLng = 0d;
    @Override
    public void onMyLocationChange(Location location) {
        // Both filters must pass: more than 1.9 s since the last checked fix, and more than 1 m
        // from the previous fix. The time stamp advances even when the distance check then fails.
        if(System.currentTimeMillis() - onMyLocationLatelyTime > onMyLocationInvalidTime) {
            onMyLocationLatelyTime = System.currentTimeMillis();
            if(HLMapUtils.calculateLineDistance(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(lastLat, lastLng)) > onMyLocationInvalidDistance) {
                mapListener.onMyLocationChange(location.getLatitude(), location.getLongitude());
            }
        }
        // The stored position updates on every callback, filtered or not. The distance test
        // therefore compares against the immediately preceding fix, not the last reported one; for
        // example, successive fixes 0.6 m apart are never forwarded.
        lastLat = location.getLatitude();
        lastLng = location.getLongitude();
    }
}
