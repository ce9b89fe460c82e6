/*
 * Performs camera moves and map queries on an HLMap, driven by protocol beans and answering
 * through IHBMapApiCallback. Animated moves pass an onCancel handler that jumps straight to the
 * same target with moveCamera, so an interrupted animation still ends at the requested position.
 * Operations that need the user's position use LocationManager's cached last location when
 * present. Otherwise they register a LocationListener that removes itself on its first fix and
 * then does the work. Query results are packaged as string-keyed maps of coordinates, zoom or
 * region corners before they reach the callback.
 */
package com.cytavel.fmap.amap.hlmap.api.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.cytavel.fmap.amap.hlmap.api.cache.HLFMapCache;
import com.cytavel.fmap.amap.hlmap.common.HLMapIconManager;
import com.cytavel.fmap.amap.hlmap.utils.HLFMapUtils;
import com.cytavel.fmap.protocol.map.beans.map.MopedMapDistanceBean;
import com.cytavel.fmap.protocol.map.beans.map.MopedMapUpdateParamsBean;
import com.cytavel.fmap.protocol.map.beans.map.MopedMapZoomBoundsBean;
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapScreenCoordinateBean;
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback;
import com.cytavel.map.location.BusinessOption;
import com.cytavel.map.location.LocationListener;
import com.cytavel.map.location.LocationManager;
import com.cytavel.map.maps.CameraUpdate;
import com.cytavel.map.maps.CameraUpdateFactory;
import com.cytavel.map.maps.HLMap;
import com.cytavel.map.maps.HLMapUtils;
import com.cytavel.map.maps.model.LatLng;
import com.cytavel.map.maps.model.MyLocationStyle;
import com.cytavel.map.maps.model.VisibleRegion;
import com.cytavel.publicbundle.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HLFMapOpt {
    /**
     * Centres on the user at zoom 18, immediately from the cached location, or after the next fix
     * when no location is cached yet.
     */
    public static void moveToCurrPoint(Context context, HLMap hlMap) {
        if (LocationManager.getInstance().getLastLocation() != null) {
            LatLng pos = new LatLng(LocationManager.getInstance().getLastLocation().getLatitude(), LocationManager.getInstance().getLastLocation().getLongitude());
            moveCamera2Pos(pos, hlMap);
        } else {
            LocationListener locationListener = new LocationListener() {
                @Override
                public BusinessOption getBusinessOption() {
                    // Each request gets a fresh random UUID as its trace id, together with the
                    // 10000L value in its BusinessOption.
                    String traceId = UUID.randomUUID().toString();
                    return new BusinessOption(traceId, 10000L);
                }

                @Override
                public void onLocationFail(int errorCode, String msg) {
                }

                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Removing the listener before moving makes it one-shot, so later fixes do not
                    // keep dragging the camera back to the user.
                    LocationManager.getInstance().removeLocationListener(this);
                    LatLng pos = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    moveCamera2Pos(pos, hlMap);
                }
            };
            LocationManager.getInstance().addLocationListener(locationListener);
        }
    }

    /**
     * Animates to pos at zoom 18 over 800 ms. If the animation is cancelled, onCancel jumps there
     * without animation and applies the default zoom again.
     */
    public static void moveCamera2Pos(LatLng pos, HLMap hlMap) {
        // 地图动画移动到当前点并缩放至默认层级
        hlMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 18), 800, new HLMap.CancelableCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, 18);
                hlMap.moveCamera(update);
                zoomMapToDefault(hlMap);
            }
        });
    }

    public static void zoomMapToDefault(HLMap hlMap) {
        zoomMapToLevel(hlMap, 18);
    }

    /**
     * Changes only the zoom, without animation.
     */
    public static void zoomMapToLevel(HLMap hlMap, float zoomLevel) {
        hlMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }

    public static void moveToPoint(Context context, HLMap hlMap, MopedMapPointBean point) {
        if (point != null && hlMap != null) {
            LatLng pos = new LatLng(point.latitude, point.longitude);
            // Uses the animateCamera overload that takes no duration and a target without a zoom;
            // a cancelled animation still jumps to pos.
            hlMap.animateCamera(CameraUpdateFactory.newLatLng(pos), new HLMap.CancelableCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {
                    CameraUpdate update = CameraUpdateFactory.newLatLng(pos);
                    hlMap.moveCamera(update);
                }
            });
        }
    }

    /**
     * Picks a zoom first and then a target. The target is the user's location when
     * isMoveToCurrPoint is set, otherwise paramsBean.point; when neither applies, the map only
     * re-zooms.
     */
    public static void drawUpdateMap(Context context, HLMap hlMap, MopedMapUpdateParamsBean paramsBean) {
        if (paramsBean == null || hlMap == null) {
            return;
        }
        int zoom;
        // isZoomDefaultLevel overrides zoomLevel; for example, zoomLevel 12 with the flag set
        // still gives 18.
        if (paramsBean.isZoomDefaultLevel) {
            zoom = 18;
        } else {
            zoom = paramsBean.zoomLevel;
        }
        if (paramsBean.isMoveToCurrPoint) {
            if (LocationManager.getInstance().getLastLocation() != null) {
                LatLng pos = new LatLng(LocationManager.getInstance().getLastLocation().getLatitude(), LocationManager.getInstance().getLastLocation().getLongitude());
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, zoom);
                doMapAnim(paramsBean.isCancelAnimation, hlMap, pos, update, zoom);
            } else {
                // Copied into a new local because zoom is assigned in two branches and so is not
                // effectively final, which the anonymous listener below requires for capture.
                int zoomLevel = zoom;
                LocationListener locationListener = new LocationListener() {
                    @Override
                    public BusinessOption getBusinessOption() {
                        String traceId = UUID.randomUUID().toString();
                        return new BusinessOption(traceId, 10000L);
                    }

                    @Override
                    public void onLocationFail(int errorCode, String msg) {
                    }

                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        LocationManager.getInstance().removeLocationListener(this);
                        LatLng pos = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, zoomLevel);
                        // The animation choice reads paramsBean.isCancelAnimation only when the
                        // fix arrives, not when the request was made.
                        doMapAnim(paramsBean.isCancelAnimation, hlMap, pos, update, zoomLevel);
                    }
                };
                LocationManager.getInstance().addLocationListener(locationListener);
            }
        } else {
            if (paramsBean.point != null) {
                LatLng pos = new LatLng(paramsBean.point.latitude, paramsBean.point.longitude);
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, zoom);
                doMapAnim(paramsBean.isCancelAnimation, hlMap, pos, update, zoom);
            } else {
                // With no location requested and no point given, only the zoom changes, and it
                // does so without animation whatever isCancelAnimation says.
                zoomMapToLevel(hlMap, zoom);
            }
        }
    }

    /**
     * When cancelAnim is true the map jumps with no animation. Otherwise it animates update over
     * 800 ms and, if cancelled, makes the same jump. Every caller builds update as
     * newLatLngZoom(pos, zoom), so both paths reach the same target.
     */
    private static void doMapAnim(boolean cancelAnim, HLMap hlMap, LatLng pos, CameraUpdate update, int zoom) {
        if (cancelAnim) {
            hlMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
            return;
        }
        hlMap.animateCamera(update, 800, new HLMap.CancelableCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, zoom);
                hlMap.moveCamera(update);
            }
        });
    }

    /**
     * Clears the native overlays and the cover cache together, so cached items do not outlive
     * their drawn overlays. A null map skips both.
     */
    public static void drawClearMap(HLMap hlMap, HLFMapCache coverCache) {
        if (hlMap != null) {
            hlMap.clear();
            coverCache.clearAll();
        }
    }

    /**
     * Reads the cached location, or waits for the next fix when none is cached; the result map
     * holds "latitude" and "longitude" keys.
     */
    public static void getMyLocation(IHBMapApiCallback callback) {
        if (LocationManager.getInstance().getLastLocation() == null) {
            LocationListener locationListener = new LocationListener() {
                @Override
                public BusinessOption getBusinessOption() {
                    String traceId = UUID.randomUUID().toString();
                    return new BusinessOption(traceId, 10000L);
                }

                @Override
                public void onLocationFail(int errorCode, String msg) {
                }

                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Unregistering on the first fix means the callback fires once per request.
                    LocationManager.getInstance().removeLocationListener(this);
                    Map<String, Double> latlng = new HashMap<>();
                    latlng.put("latitude", aMapLocation.getLatitude());
                    latlng.put("longitude", aMapLocation.getLongitude());
                    callback.onResult(latlng);
                }
            };
            LocationManager.getInstance().addLocationListener(locationListener);
            // Returning here keeps the code below from reading the absent cached location; the
            // callback fires later from the listener instead.
            return;
        }
        Map<String, Double> latlng = new HashMap<>();
        latlng.put("latitude", LocationManager.getInstance().getLastLocation().getLatitude());
        latlng.put("longitude", LocationManager.getInstance().getLastLocation().getLongitude());
        callback.onResult(latlng);
    }

    /**
     * Reports the camera target under latitude and longitude keys, the same map shape that
     * getMyLocation returns.
     */
    public static void getCurrCenter(HLMap hlMap, IHBMapApiCallback callback) {
        Map<String, Double> latlng = new HashMap<>();
        LatLng currLatLng = hlMap.getCameraPosition().target;
        latlng.put("latitude", currLatLng.latitude);
        latlng.put("longitude", currLatLng.longitude);
        callback.onResult(latlng);
    }

    /**
     * Zoom is reported as a Float under the lowercase key zoomlevel.
     */
    public static void getCurrZoomLevel(HLMap hlMap, IHBMapApiCallback callback) {
        Map<String, Float> zoomlevel = new HashMap<>();
        zoomlevel.put("zoomlevel", hlMap.getCameraPosition().zoom);
        callback.onResult(zoomlevel);
    }

    public static void getPointDis(MopedMapDistanceBean distanceBean, IHBMapApiCallback callback) {
        // A null or illegal bean returns without calling back at all, so a caller waiting on the
        // callback never gets an answer.
        if (null == distanceBean) {
            return;
        }
        if (!distanceBean.isLegal()) {
            return;
        }
        LatLng startPos = new LatLng(distanceBean.startPoint.latitude, distanceBean.startPoint.longitude);
        LatLng endPos = new LatLng(distanceBean.endPoint.latitude, distanceBean.endPoint.longitude);
        float dis = HLMapUtils.calculateLineDistance(startPos, endPos);
        // The float distance from HLMapUtils is widened to a Double before it is passed on.
        callback.onResult((double) dis);
    }

    /**
     * Fits the camera to bounds that HLFMapUtils builds from all the points, with each side's
     * padding converted from dp to pixels. It moves instantly, while zoomMapByPointsAnim animates
     * to the same update.
     */
    public static void zoomMapByPoints(Context context, HLMap hlMap, MopedMapZoomBoundsBean boundsBean) {
        if (null == boundsBean) {
            return;
        }
        if (!boundsBean.isLegal()) {
            return;
        }
        List<MopedMapPointBean> points = boundsBean.points;
        List<LatLng> latLngList = new ArrayList<>();
        for (MopedMapPointBean point : points) {
            latLngList.add(new LatLng(point.latitude, point.longitude));
        }

        // The padding order passed is left, right, top, bottom, matching the bean fields read
        // here.
        hlMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(HLFMapUtils.INSTANCE.getLatLngBounds(latLngList),
                DensityUtils.dp2px(context, boundsBean.leftPadding), DensityUtils.dp2px(context, boundsBean.rightPadding), DensityUtils.dp2px(context, boundsBean.topPadding), DensityUtils.dp2px(context, boundsBean.bottomPadding)));
    }

    /**
     * Same validation and bounds as zoomMapByPoints, but applied with animateCamera and no cancel
     * handler.
     */
    public static void zoomMapByPointsAnim(Context context, HLMap hlMap, MopedMapZoomBoundsBean boundsBean) {
        if (null == boundsBean) {
            return;
        }
        if (!boundsBean.isLegal()) {
            return;
        }
        List<MopedMapPointBean> points = boundsBean.points;
        List<LatLng> latLngList = new ArrayList<>();
        for (MopedMapPointBean point : points) {
            latLngList.add(new LatLng(point.latitude, point.longitude));
        }

        hlMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(HLFMapUtils.INSTANCE.getLatLngBounds(latLngList),
                DensityUtils.dp2px(context, boundsBean.leftPadding), DensityUtils.dp2px(context, boundsBean.rightPadding), DensityUtils.dp2px(context, boundsBean.topPadding), DensityUtils.dp2px(context, boundsBean.bottomPadding)));
    }

    /**
     * Passes the map's scale-per-pixel value straight to the callback as a Float.
     */
    public static void getScalePrePixel(HLMap hlMap, IHBMapApiCallback callback) {
        float scaleValue = hlMap.getScalePerPixel();
        callback.onResult(scaleValue);
    }

    /**
     * Each corner of the visible area becomes a two-element array, latitude then longitude, under
     * the keys nearLeft, nearRight, farLeft and farRight.
     */
    public static void getVisibleRegion(HLMap hlMap, IHBMapApiCallback callback) {
        Map<String, double[]> visibleRegion = new HashMap<>();
        VisibleRegion region = hlMap.getProjection().getVisibleRegion();
        visibleRegion.put("nearLeft", new double[]{region.nearLeft.latitude, region.nearLeft.longitude});
        visibleRegion.put("nearRight", new double[]{region.nearRight.latitude, region.nearRight.longitude});
        visibleRegion.put("farLeft", new double[]{region.farLeft.latitude, region.farLeft.longitude});
        visibleRegion.put("farRight", new double[]{region.farRight.latitude, region.farRight.longitude});
        callback.onResult(visibleRegion);
    }

    /**
     * A null or illegal bean is ignored; otherwise the x and y screen coordinates go to the map
     * unchanged.
     */
    public static void setPointToCenter(HLMap hlMap, MopedMapScreenCoordinateBean coordinateBean) {
        if (null == coordinateBean) {
            return;
        }
        if (!coordinateBean.isLegal()) {
            return;
        }
        hlMap.setPointToCenter(coordinateBean.xCoordinate, coordinateBean.yCoordinate);
    }

    public static void setLocationIcon(Context context, HLMap hlMap, MopedMapIConBean bean) {
        // The location style is built and applied only inside the descriptor callback, so it takes
        // effect when the icon manager delivers the descriptor. The lambda returns null to satisfy
        // the callback's non-void return type.
        HLMapIconManager.INSTANCE.getBitmapDescriptor(context, bean, descriptor -> {
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(descriptor);
            hlMap.setMyLocationStyle(myLocationStyle);
            return null;
        });
    }
}
