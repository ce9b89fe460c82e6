/*
 * Wraps an AMap so it shows the device location with a custom icon, passes camera events to one
 * CameraChangeListener and feeds location updates from LocationManager. The constructor calls
 * initMap, which registers this object as the map's location source and as its camera, touch, load
 * and marker-drag listener. The map calls activate and deactivate, which start and stop
 * LocationManager under this manager's tag. When the map loads, the camera moves to the current
 * location unless skipInitialMove is set. destroy unregisters everything and clears the map
 * reference.
 */
package com.cytavel.mapbundle;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.cytavel.mapbundle.utils.GestureGuard;

public class MapManager implements AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnMapTouchListener, AMap.OnMarkerDragListener, LocationSource {
    private static final String LOG_TAG = "MapManager";
    private Context context;
    private AMap map;
    private CameraChangeListener cameraListener;
    private OnLocationChangedListener locationListener;
    private MyLocationStyle locationStyle;
    /**
     * When true, onMapLoaded leaves the camera where it is.
     */
    private boolean skipInitialMove;
    /**
     * The last position passed to onCameraChangeFinish, kept so that reapplyLastCamera can send it
     * again.
     */
    private CameraPosition lastCameraPosition;
    private boolean destroyed;
    /**
     * Built from the class hash code, so every instance starts with the same tag until setTag
     * changes it; the tag is passed to LocationManager's start and stop calls.
     */
    private String tag = LOG_TAG + MapManager.class.hashCode();

    public MapManager(Context context, AMap map) {
        this.context = context;
        this.map = map;
        initMap();
    }

    public MapManager(Context context, AMap map, boolean skipInitialMove) {
        this.context = context;
        this.map = map;
        this.skipInitialMove = skipInitialMove;
        initMap();
    }

    private void initMap() {
        if (map == null || destroyed) {
            return;
        }
        UiSettings mUiSettings = map.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);//隐藏缩放按钮
        mUiSettings.setRotateGesturesEnabled(false);
        map.setLocationSource(this);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMyLocationEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnMapLoadedListener(this);
        map.setOnMapTouchListener(this);
        map.setOnCameraChangeListener(this);
        map.setOnMarkerDragListener(this);

        // Applies a non-empty city from the shared MapConfig as an enabled custom style id; a null
        // config or an empty city leaves the default style.
        if (MapConfigHolder.getInstance().getConfig() != null && !TextUtils.isEmpty(MapConfigHolder.getInstance().getConfig().getCity())) {
            map.setCustomMapStyle(new CustomMapStyleOptions().setStyleId(MapConfigHolder.getInstance().getConfig().getCity()).setEnable(true)); //打开style开关
        }

        applyLocationStyle();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private void applyLocationStyle() {
        locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.cur_position));
        locationStyle.myLocationType(5);
        locationStyle.anchor(0.5f, 0.5f);
        locationStyle.strokeColor(Color.argb(15, 11, 130, 241));
        locationStyle.radiusFillColor(Color.argb(30, 68, 165,255));
        locationStyle.strokeWidth(0.5f);
        if (map != null) {
            map.setMyLocationStyle(locationStyle);
            map.setMyLocationEnabled(true);
        }

    }

    public void onResume() {
    }

    public void onPause() {
    }

    public AMap getMap() {
        return map;
    }


    /**
     * Changes the icon on the existing style and applies the style to the map again if a map is
     * attached.
     */
    public void setLocationIcon(int iconResResource) {
        if(locationStyle != null) {
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(iconResResource));
        }else {
            initMap();
        }

        if(map != null) {
            map.setMyLocationStyle(locationStyle);
        }
    }

    public CameraPosition getCameraPosition(){
        if(map != null){
            return map.getCameraPosition();
        }
        return null;
    }

    /**
     * Registers this object with the map again so events reach the new listener; after destroy,
     * the listener field is only stored.
     */
    public void setCameraListener(CameraChangeListener cameraListener) {
        this.cameraListener = cameraListener;
        if (map != null && !destroyed) {
            map.setOnCameraChangeListener(this);
        }
    }

    /**
     * Removes any earlier listener before adding the new one, so LocationManager never holds two
     * listeners from this manager; then starts location under this manager's tag.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        if(locationListener != null){
            LocationManager.getInstance().removeMapLocationListener(locationListener);
        }
        locationListener = listener;
        LocationManager.getInstance().addMapLocationListener(locationListener);
        LocationManager.getInstance().startLocation(context,tag);
    }

    @Override
    public void deactivate() {
        if(locationListener != null) {
            LocationManager.getInstance().removeMapLocationListener(locationListener);
            locationListener = null;
        }
        LocationManager.getInstance().stopLocation(tag);
    }

    @Override
    public void onMapLoaded() {
        if(skipInitialMove){
            return;
        }
        moveToCurrentLocation();
    }
    /**
     * Uses LocationManager's last location if there is one. Otherwise it adds a one-shot listener
     * that centers the camera at DEFAULT_ZOOM on the first update it receives.
     */
    public void moveToCurrentLocation(){
        if(LocationManager.getInstance().getLastLocation() != null){
            CameraUtils.animateToCoordinatesZoomed(LocationManager.getInstance().getLastLocation().getLatitude(),LocationManager.getInstance().getLastLocation().getLongitude(),map);
        }else{
            LocationManager.getInstance().addMapLocationListener(new OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Removed before moving the camera, so later updates do not move it again.
                    LocationManager.getInstance().removeMapLocationListener(this);
                    CameraUtils.animateToCoordinatesZoomed(location.getLatitude(),location.getLongitude(),map);
                }
            });
        }
    }

    /**
     * Re-dispatches the last finished camera position to the camera listener.
     */
    public void reapplyLastCamera(){
        if(lastCameraPosition != null){
            onCameraChangeFinish(lastCameraPosition);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if(cameraListener != null){
            cameraListener.onCameraMoving(map,cameraPosition);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Null positions are dropped, so lastCameraPosition always holds a real position.
        if(cameraPosition == null){
            return;
        }
        if(cameraListener != null){
            cameraListener.onCameraIdle(map,cameraPosition);
        }
        // Saved even when no listener is set, so reapplyLastCamera can send it to a listener added
        // later.
        lastCameraPosition = cameraPosition;
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Each finger-down on the map zooms in one level around the current center unless
        // GestureGuard reports throttling; moves and releases are ignored.
        if(event.getAction() == MotionEvent.ACTION_DOWN && !GestureGuard.isThrottled()){
            CameraUtils.zoomInOne(map);
        }
    }

    /**
     * Sets destroyed first so initMap and setCameraListener stop touching the map. Location is
     * stopped here only if a location listener is still held, that is, if activate ran without a
     * later deactivate.
     */
    public void destroy(){
        destroyed = true;
        if (map != null) {
            map.setOnCameraChangeListener(null);
            map.setOnMapLoadedListener(null);
            map.setLocationSource(null);
            map.setOnMapTouchListener(null);
            map = null;
        }
        if(locationListener != null){
            LocationManager.getInstance().removeMapLocationListener(locationListener);
            LocationManager.getInstance().stopLocation(tag);
        }
        cameraListener = null;
        locationListener = null;
        lastCameraPosition = null;
        context = null;
    }

    @Override
    public void onMarkerDrag(Marker marker){
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }
}
