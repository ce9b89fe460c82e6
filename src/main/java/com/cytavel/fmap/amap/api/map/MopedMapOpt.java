/*
 * Static camera and query operations on the AMap owned by a MapManager. Camera moves either jump
 * or animate to a point, or to bounds that fit a set of points with dp padding. When the current
 * location is wanted but not yet known, the move waits for the next update from LocationManager.
 * Query methods read camera, projection, location or distance values and hand them to an
 * IHBMapApiCallback, mostly as maps keyed by field name. Clearing empties the map and the cover
 * cache together, keeping the two in step.
 */
package com.cytavel.fmap.amap.api.map;

import android.content.Context;
import android.location.Location;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.VisibleRegion;
import com.cytavel.fmap.amap.api.cache.MopedMapCache;
import com.cytavel.fmap.amap.common.MopedMapIconManager;
import com.cytavel.fmap.amap.utils.HBFMapAMapUtils;
import com.cytavel.fmap.protocol.map.beans.map.MopedMapDistanceBean;
import com.cytavel.fmap.protocol.map.beans.map.MopedMapUpdateParamsBean;
import com.cytavel.fmap.protocol.map.beans.map.MopedMapZoomBoundsBean;
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapScreenCoordinateBean;
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback;
import com.cytavel.mapbundle.CameraUtils;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.mapbundle.MapManager;
import com.cytavel.publicbundle.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MopedMapOpt {


    /**
     * A null manager makes this a no-op; mContext is not read.
     */
    public static void moveToCurrPoint(Context mContext, MapManager mMapManager) {
        if (mMapManager != null) {
            mMapManager.moveToCurrentLocation();
        }
    }

    /**
     * Always animates through CameraUtils; a null bean or a null manager does nothing.
     */
    public static void moveToPoint(Context mContext, MapManager mMapManager, MopedMapPointBean pointBean) {
        if (pointBean == null) {
            return;
        }
        if (mMapManager != null) {
            LatLng latLng = new LatLng(pointBean.latitude, pointBean.longitude);
            CameraUtils.animateToLocation(latLng, mMapManager.getMap());
        }
    }


    /**
     * Picks one target in priority order: the current location when isMoveToCurrPoint is set, else
     * the given point, else no move at all, only a zoom around the current centre.
     */
    public static void drawUpdateMap(final Context context, final MapManager mMapManager, final MopedMapUpdateParamsBean updateParamsBean) {
        if (updateParamsBean == null) {
            return;
        }
        if (null == mMapManager) {
            return;
        }
        int mZoomLevel;
        // The default flag overrides the given level: zoomLevel 15 with isZoomDefaultLevel true
        // gives 18, and with it false gives 15.
        if (updateParamsBean.isZoomDefaultLevel) {
            mZoomLevel = 18;
        } else {
            mZoomLevel = updateParamsBean.zoomLevel;
        }
        //移动至当前定位点
        if (updateParamsBean.isMoveToCurrPoint) {
            // With a known fix the camera moves at once; with none yet, the move is deferred until
            // the next location update.
            if (LocationManager.getInstance().getLastLocation() != null) {
                final LatLng latLng = new LatLng(LocationManager.getInstance().getLastLocation().getLatitude()
                        , LocationManager.getInstance().getLastLocation().getLongitude());
                final CameraUpdate mUpdate = CameraUpdateFactory.newLatLngZoom(latLng, mZoomLevel);
                //动画效果
                doMapAnim(updateParamsBean.isCancelAnimation, mMapManager.getMap(), latLng, mUpdate, mZoomLevel);
            } else {
                // Copied into a final local because the anonymous listener can only capture
                // effectively final variables, and mZoomLevel is assigned in two branches.
                final int finalMZoomLevel = mZoomLevel;
                LocationManager.getInstance().addMapLocationListener(new LocationSource.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // Removes itself first, so the deferred move runs once, on the first
                        // location delivered, and not on every later update.
                        LocationManager.getInstance().removeMapLocationListener(this);
                        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        final CameraUpdate mUpdate = CameraUpdateFactory.newLatLngZoom(latLng, finalMZoomLevel);
                        doMapAnim(updateParamsBean.isCancelAnimation, mMapManager.getMap(), latLng, mUpdate, finalMZoomLevel);
                    }
                });
            }

            //移动至点坐标
        } else if (updateParamsBean.point != null) {
            final LatLng latLng = new LatLng(updateParamsBean.point.latitude, updateParamsBean.point.longitude);
            final CameraUpdate mUpdate = CameraUpdateFactory.newLatLngZoom(latLng, mZoomLevel);
            doMapAnim(updateParamsBean.isCancelAnimation, mMapManager.getMap(), latLng, mUpdate, mZoomLevel);
        } else {
            // Neither a location nor a point is given, so only the zoom changes, always animated;
            // isCancelAnimation is ignored on this path.
            mMapManager.getMap().animateCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
        }
    }

    /**
     * Jumps with moveCamera when isCancelAnimation is set, otherwise animates mUpdate over 800 ms.
     * Every caller builds mUpdate from the same latLng and zoom passed here, so both paths end on
     * the same camera.
     */
    private static void doMapAnim(boolean isCancelAnimation, final AMap aMap, final LatLng latLng, CameraUpdate mUpdate, final int mZoomLevel) {
        if (isCancelAnimation) {
            //无动画
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, mZoomLevel);
            aMap.moveCamera(cameraUpdate);
        } else {
            //动画效果
            aMap.animateCamera(mUpdate, 800, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                    // jump straight to the target when the animation is cancelled
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, mZoomLevel);
                    aMap.moveCamera(cameraUpdate);
                }
            });
        }
    }

    /**
     * Clears AMap's overlays and the cover cache together, so the cache keeps no items for
     * overlays already removed. With a null manager neither is cleared.
     */
    public static void drawClearMap(MapManager mMapManager, MopedMapCache coverCache) {
        if (mMapManager != null) {
            mMapManager.getMap().clear();
            coverCache.clearAll();
        }
    }


    /**
     * Reports the device location from LocationManager under latitude and longitude keys, unlike
     * getCurrCenter, which reports the camera target.
     */
    public static void getMyLocation(IHBMapApiCallback netCall) {
        Map<String, Object> map = new HashMap<>();
        map.put("latitude", LocationManager.getInstance().getLatLng().latitude);
        map.put("longitude", LocationManager.getInstance().getLatLng().longitude);
        netCall.onResult(map);
    }

    /**
     * The camera target is the geographic point at the map centre, returned under the same keys as
     * getMyLocation.
     */
    public static void getCurrCenter(MapManager mMapManager, IHBMapApiCallback netCall) {
        Map<String, Object> map = new HashMap<>();
        LatLng latLng = mMapManager.getMap().getCameraPosition().target;
        map.put("latitude", latLng.latitude);
        map.put("longitude", latLng.longitude);
        netCall.onResult(map);
    }

    public static void getCurrZoomLevel(MapManager mMapManager, IHBMapApiCallback netCall) {
        Map<String, Object> map = new HashMap<>();
        float zoomsize = mMapManager.getMap().getCameraPosition().zoom;
        // The zoom goes into the map as a boxed Float under the key zoomlevel.
        map.put("zoomlevel", zoomsize);
        netCall.onResult(map);
    }


    /**
     * Null or illegal input returns without calling netCall, so the caller gets no answer at all.
     * Otherwise the straight-line distance in metres is widened to double.
     */
    public static void getPointDis(MopedMapDistanceBean distanceBean, IHBMapApiCallback netCall) {
        if (distanceBean == null || !distanceBean.isLegal()) {
            return;
        }
        LatLng startLatLng = new LatLng(distanceBean.startPoint.latitude, distanceBean.startPoint.longitude);
        LatLng endLatLng = new LatLng(distanceBean.endPoint.latitude, distanceBean.endPoint.longitude);
        float disMeter = AMapUtils.calculateLineDistance(startLatLng, endLatLng);
        netCall.onResult((double) disMeter);
    }


    /**
     * Converts the points to LatLng, takes their bounding box from HBFMapAMapUtils and jumps so it
     * fits the view inside the padding. Each padding is given in dp and converted to pixels by
     * DensityUtils, in the order left, right, top, bottom that newLatLngBoundsRect expects.
     */
    public static void zoomMapByPoints(Context mContext, MapManager mMapManager, MopedMapZoomBoundsBean zoomBoundsBean) {
        if (zoomBoundsBean == null || !zoomBoundsBean.isLegal()) {
            return;
        }
        List<MopedMapPointBean> points = zoomBoundsBean.points;
        List<LatLng> latLngList = new ArrayList<>();
        for (MopedMapPointBean pointDTO : points) {
            latLngList.add(new LatLng(pointDTO.latitude, pointDTO.longitude));
        }
        LatLngBounds boundsLatLng = HBFMapAMapUtils.INSTANCE.getLatLngBounds(latLngList);
        mMapManager.getMap().moveCamera(CameraUpdateFactory.newLatLngBoundsRect(boundsLatLng,
                DensityUtils.dip2px(mContext, zoomBoundsBean.leftPadding),
                DensityUtils.dip2px(mContext, zoomBoundsBean.rightPadding),
                DensityUtils.dip2px(mContext, zoomBoundsBean.topPadding),
                DensityUtils.dip2px(mContext, zoomBoundsBean.bottomPadding)));
    }

    /**
     * Same bounds and padding as zoomMapByPoints, but it animates there instead of jumping;
     * changes to one should be matched in the other.
     */
    public static void zoomMapByPointsAnim(Context mContext, MapManager mMapManager, MopedMapZoomBoundsBean zoomBoundsBean) {
        if (zoomBoundsBean == null || !zoomBoundsBean.isLegal()) {
            return;
        }
        List<MopedMapPointBean> points = zoomBoundsBean.points;
        List<LatLng> latLngList = new ArrayList<>();
        for (MopedMapPointBean pointDTO : points) {
            latLngList.add(new LatLng(pointDTO.latitude, pointDTO.longitude));
        }
        LatLngBounds boundsLatLng = HBFMapAMapUtils.INSTANCE.getLatLngBounds(latLngList);
        mMapManager.getMap().animateCamera(CameraUpdateFactory.newLatLngBoundsRect(boundsLatLng,
                DensityUtils.dip2px(mContext, zoomBoundsBean.leftPadding),
                DensityUtils.dip2px(mContext, zoomBoundsBean.rightPadding),
                DensityUtils.dip2px(mContext, zoomBoundsBean.topPadding),
                DensityUtils.dip2px(mContext, zoomBoundsBean.bottomPadding)));
    }

    /**
     * Hands the callback AMap's scale in metres per screen pixel at the current zoom.
     */
    public static void getScalePrePixel(MapManager mMapManager, IHBMapApiCallback netCall) {
        netCall.onResult(mMapManager.getMap().getScalePerPixel());
    }

    /**
     * Each corner goes out as a two-element array, latitude first then longitude; the near corners
     * are the bottom of the screen and the far corners the top.
     */
    public static void getVisibleRegion(MapManager mMapManager, IHBMapApiCallback netCall) {
        Map<String, Object> map = new HashMap<>();
        VisibleRegion visibleRegion = mMapManager.getMap().getProjection().getVisibleRegion();
        map.put("nearLeft", new double[]{visibleRegion.nearLeft.latitude, visibleRegion.nearLeft.longitude});
        map.put("nearRight", new double[]{visibleRegion.nearRight.latitude, visibleRegion.nearRight.longitude});
        map.put("farLeft", new double[]{visibleRegion.farLeft.latitude, visibleRegion.farLeft.longitude});
        map.put("farRight", new double[]{visibleRegion.farRight.latitude, visibleRegion.farRight.longitude});
        netCall.onResult(map);
    }


    /**
     * Sets which screen pixel, in x and y coordinates, the map treats as its centre point; null or
     * illegal input is ignored.
     */
    public static void setPointToCenter(MapManager mMapManager, MopedMapScreenCoordinateBean coordinateBean) {
        if (coordinateBean == null || !coordinateBean.isLegal()) {
            return;
        }
        mMapManager.getMap().setPointToCenter(coordinateBean.xCoordinate, coordinateBean.yCoordinate);
    }


    /**
     * The icon is resolved asynchronously through MopedMapIconManager, so the style changes only
     * when the descriptor arrives. The new MyLocationStyle keeps its defaults apart from the icon,
     * replacing any style set before.
     */
    public static void setLocationIcon(final Context mContext, final MapManager mMapManager, MopedMapIConBean iConBean) {
        MopedMapIconManager.INSTANCE.getBitmapDescriptor(mContext, iConBean, new Function1<BitmapDescriptor, Unit>() {
            @Override
            public Unit invoke(BitmapDescriptor bitmapDescriptor) {
                final MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.myLocationIcon(bitmapDescriptor);
                mMapManager.getMap().setMyLocationStyle(myLocationStyle);
                return null;
            }
        });
    }

}
