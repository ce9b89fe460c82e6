/*
 * Keeps all map state in memory and turns view events into listener calls. Shapes go into one
 * overlay list that click() and getMapScreenMarkers() scan in insertion order. The camera changes
 * only through moveCamera(), which clamps zoom and notifies camera listeners. The inner Projection
 * reads the camera, the view size and the optional centre point on each call, so its results
 * always follow the latest camera. The view must call notifyMapLoaded(), dispatchTouch() and
 * destroy(), and a LocationSource is active only while it is set and my-location is on.
 */
package com.cytavel.map.maps;

import android.graphics.Point;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.cytavel.map.maps.model.CameraPosition;
import com.cytavel.map.maps.model.Circle;
import com.cytavel.map.maps.model.CircleOptions;
import com.cytavel.map.maps.model.CustomMapStyleOptions;
import com.cytavel.map.maps.model.LatLng;
import com.cytavel.map.maps.model.LatLngBounds;
import com.cytavel.map.maps.model.Marker;
import com.cytavel.map.maps.model.MarkerOptions;
import com.cytavel.map.maps.model.MyLocationStyle;
import com.cytavel.map.maps.model.Overlay;
import com.cytavel.map.maps.model.Polygon;
import com.cytavel.map.maps.model.PolygonOptions;
import com.cytavel.map.maps.model.Polyline;
import com.cytavel.map.maps.model.PolylineOptions;
import com.cytavel.map.maps.model.TileOverlay;
import com.cytavel.map.maps.model.TileOverlayOptions;
import com.cytavel.map.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map behind a {@link TextureMapView}: the shapes on it (markers, lines, polygons, circles,
 * tile layers), the camera (Web Mercator, 256 px tiles), the projection between screen pixels and
 * coordinates, the my-location layer fed by a {@link LocationSource}, and the listeners. The
 * renderer is not rebuilt: nothing is drawn, every camera animation ends at once.
 */
public class HLMap implements Overlay.Host {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /**
     * Floor and ceiling for the zoom bounds; setMinZoomLevel and setMaxZoomLevel never go past
     * them.
     */
    private static final float DEFAULT_MIN_ZOOM = 3f;
    private static final float DEFAULT_MAX_ZOOM = 20f;
    /** Touch slop for a marker hit, in px around the marker's point. */
    private static final int MARKER_HIT_RADIUS = 48;

    private final View view;
    /**
     * Every shape in insertion order; being copy-on-write, scans in click() and clear() see a
     * snapshot, so a listener may add or remove shapes during them.
     */
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    /**
     * The listener lists are copy-on-write too, so a listener can add or remove listeners while it
     * is being called without breaking the loop.
     */
    private final List<OnMapLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraChangeListener> cameraListeners = new CopyOnWriteArrayList<>();
    private final List<OnMapClickListener> clickListeners = new CopyOnWriteArrayList<>();
    private final List<OnMarkerClickListener> markerClickListeners = new CopyOnWriteArrayList<>();
    private final List<OnMyLocationChangeListener> myLocationListeners = new CopyOnWriteArrayList<>();
    private final List<OnMapTouchListener> touchListeners = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection();

    /**
     * Starting camera with zoom 10 and no tilt or bearing; moveCamera() replaces it whole.
     */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private float minZoomLevel = DEFAULT_MIN_ZOOM;
    private float maxZoomLevel = DEFAULT_MAX_ZOOM;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    /**
     * The source is activated only while this flag is on and locationSource is set;
     * setLocationSource and setMyLocationEnabled both keep that true.
     */
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    /**
     * Last non-null fix; null until the source reports one.
     */
    private Location myLocation;
    private InfoWindowAdapter infoWindowAdapter;
    private CustomMapStyleOptions customMapStyle;
    /**
     * Set once by notifyMapLoaded() and never reset.
     */
    private boolean loaded;
    /**
     * Null means the view's middle; set by setPointToCenter and read by Projection.cx() and cy().
     */
    private Integer centerX;
    private Integer centerY;
    /**
     * Where the last ACTION_DOWN landed, compared with ACTION_UP to tell a tap from a drag.
     */
    private float downX;
    private float downY;

    /**
     * Handed to the LocationSource on activate. Null fixes are dropped, so myLocation keeps the
     * last real one. Listeners hear of the fix before the camera follows, and the follow step goes
     * through moveCamera, so camera listeners fire too.
     */
    private final LocationSource.OnLocationChangedListener locationChangedListener = location -> {
        if (location == null) return;
        myLocation = location;
        for (OnMyLocationChangeListener listener : myLocationListeners) {
            listener.onMyLocationChange(location);
        }
        if (myLocationStyle != null && myLocationStyle.isFollowing()) {
            moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    };

    /**
     * Package-private, so only a view in this package makes maps, passing itself so Projection can
     * read its size and resources.
     */
    HLMap(View view) {
        this.view = view;
    }

    // ---- shapes

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(this, options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(this, options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(this, options));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(this, options));
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return add(new TileOverlay(this, options));
    }

    /**
     * Appends the shape and returns it typed. A later shape wins z-index ties in click().
     */
    private <T extends Overlay> T add(T overlay) {
        overlays.add(overlay);
        return overlay;
    }

    @Override
    public void removeOverlay(Overlay overlay) {
        // Called back by a shape through Overlay.Host; removing a shape that is not in the list
        // does nothing.
        overlays.remove(overlay);
    }

    /** Markers shown on the map now, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        // A fresh list on each call, so the caller can change it without touching the map.
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && overlay.isVisible()) markers.add((Marker) overlay);
        }
        return markers;
    }

    /** Takes every shape off the map; the my-location layer stays. */
    public void clear() {
        // Removes each shape through its own remove() while working over a snapshot. It then
        // empties the list so nothing remains, whatever remove() does.
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.remove();
        }
        overlays.clear();
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null) return;
        // The update computes the next position from the current one and the projection, which
        // still reflects the old camera at this point.
        CameraPosition next = update.apply(cameraPosition, projection);
        // Only zoom is clamped; target, tilt and bearing pass through. Example: with bounds 3..20,
        // a zoom of 22 becomes 20 and 1.5 becomes 3.
        float zoom = Math.max(minZoomLevel, Math.min(maxZoomLevel, next.zoom));
        cameraPosition = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        // Every listener gets onCameraChange before any gets onCameraChangeFinish, and both carry
        // the same clamped position.
        for (OnCameraChangeListener listener : cameraListeners) {
            listener.onCameraChange(cameraPosition);
        }
        for (OnCameraChangeListener listener : cameraListeners) {
            listener.onCameraChangeFinish(cameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        // Default duration of 250 ms; it has no effect because the move is instant.
        animateCamera(update, 250L, callback);
    }

    /** Nothing is drawn here, so the camera reaches the end of the animation at once. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        // onFinish runs after the listeners have seen the final position; onCancel is never called
        // because nothing can interrupt the move.
        if (callback != null) callback.onFinish();
    }

    public void setMinZoomLevel(int level) {
        // Keeps min within 3..max. Example with max 20: level 1 gives 3 and level 25 gives 20. The
        // current camera is not re-clamped until the next moveCamera.
        minZoomLevel = Math.max(DEFAULT_MIN_ZOOM, Math.min(level, maxZoomLevel));
    }

    public void setMaxZoomLevel(int level) {
        // Keeps max within min..20. Example with min 3: level 2 gives 3 and level 30 gives 20.
        maxZoomLevel = Math.min(DEFAULT_MAX_ZOOM, Math.max(level, minZoomLevel));
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /** Puts the map's centre at this screen point (px) instead of the middle of the view. */
    public void setPointToCenter(int x, int y) {
        // Both values are kept as given, with no check against the view size; all projection maths
        // measures from this point after this call.
        centerX = x;
        centerY = y;
    }

    /** Metres that one screen pixel spans at the camera's latitude and zoom. */
    public float getScalePerPixel() {
        // Web Mercator: the equator's length divided by the world's width in pixels at this zoom.
        // Example: zoom 0 gives about 156543 m/px and zoom 10 about 152.9.
        double metersPerPixelAtEquator = 2 * Math.PI * 6378137d / (Projection.TILE_SIZE * Math.pow(2, cameraPosition.zoom));
        // The result shrinks with the cosine of the latitude, so at 60° it halves.
        return (float) (metersPerPixelAtEquator * Math.cos(Math.toRadians(cameraPosition.target.latitude)));
    }

    public Projection getProjection() {
        return projection;
    }

    // ---- settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setCustomMapStyle(CustomMapStyleOptions options) {
        this.customMapStyle = options;
    }

    public CustomMapStyleOptions getCustomMapStyle() {
        return customMapStyle;
    }

    // ---- my location

    public void setLocationSource(LocationSource source) {
        // Turns the old source off only if it was turned on, and turns the new one on only when
        // my-location is on. A null source just stops updates.
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (locationSource != null && myLocationEnabled) {
            locationSource.activate(locationChangedListener);
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Repeating the current state does nothing, so activate or deactivate never runs twice in
        // a row. With no source, only the flag changes, and setLocationSource activates the source
        // later.
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(locationChangedListener);
        } else {
            locationSource.deactivate();
        }
    }

    public Location getMyLocation() {
        return myLocation;
    }

    // ---- listeners

    public void addOnMapLoadedListener(OnMapLoadedListener listener) {
        // Null listeners are ignored here and in every add method below.
        if (listener == null) return;
        loadedListeners.add(listener);
    }

    public void removeOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public void addOnCameraChangeListener(OnCameraChangeListener listener) {
        if (listener != null) cameraListeners.add(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        if (listener != null) clickListeners.add(listener);
    }

    public void addOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null) markerClickListeners.add(listener);
    }

    public void addOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        if (listener != null) myLocationListeners.add(listener);
    }

    public void addOnMapTouchListener(OnMapTouchListener listener) {
        if (listener != null) touchListeners.add(listener);
    }

    // ---- view events

    void notifyMapLoaded() {
        // The flag is set first, so isMapLoaded() is already true inside the callbacks. A listener
        // added after this call is never called.
        loaded = true;
        for (OnMapLoadedListener listener : loadedListeners) {
            listener.onMapLoaded();
        }
    }

    public boolean isMapLoaded() {
        return loaded;
    }

    void dispatchTouch(MotionEvent event) {
        // Touch listeners see every event, including ones that end in a click.
        for (OnMapTouchListener listener : touchListeners) {
            listener.onTouch(event);
        }
        // A tap is an UP within 24 px (half the hit radius) of its DOWN on both axes; other
        // actions do nothing here. Example: DOWN at (100,100) and UP at (120,90) clicks, while UP
        // at (130,100) does not.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) < MARKER_HIT_RADIUS / 2f
                && Math.abs(event.getY() - downY) < MARKER_HIT_RADIUS / 2f) {
            click((int) event.getX(), (int) event.getY());
        }
    }

    /** A tap: the top-most clickable marker near the point, else a map click at that point. */
    void click(int x, int y) {
        Marker hit = null;
        // Any marker within 48 px of the tap on both axes can win; the highest z-index takes it,
        // and on equal z-index the later marker wins because of >=.
        for (Overlay overlay : overlays) {
            if (!(overlay instanceof Marker) || !overlay.isVisible()) continue;
            Marker marker = (Marker) overlay;
            // Markers that can't be clicked or have no position are skipped, so they never block a
            // map click.
            if (!marker.isClickable() || marker.getPosition() == null) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(p.x - x) <= MARKER_HIT_RADIUS && Math.abs(p.y - y) <= MARKER_HIT_RADIUS
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null) {
            // The first listener that returns true stops the rest; either way, a marker hit never
            // also becomes a map click.
            for (OnMarkerClickListener listener : markerClickListeners) {
                if (listener.onMarkerClick(hit)) return;
            }
            return;
        }
        // The tap point becomes a coordinate under the current camera, and every map-click
        // listener gets the same LatLng.
        LatLng latLng = projection.fromScreenLocation(new Point(x, y));
        for (OnMapClickListener listener : clickListeners) {
            listener.onMapClick(latLng);
        }
    }

    void destroy() {
        // Deactivates only a source that was activated, then drops the shapes and all listeners so
        // no callback outlives the view.
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        clear();
        loadedListeners.clear();
        cameraListeners.clear();
        clickListeners.clear();
        markerClickListeners.clear();
        myLocationListeners.clear();
        touchListeners.clear();
    }

    /**
     * Screen pixels to coordinates and back for the current camera (Web Mercator).
     */
    public final class Projection {

        /**
         * Pixel width of the whole world at zoom 0; scale() doubles it per zoom level, and
         * getScalePerPixel uses it too.
         */
        static final double TILE_SIZE = 256d;

        int getWidth() {
            // Before layout the view reports 0, so the screen size stands in for the map size.
            int w = view.getWidth();
            return w > 0 ? w : view.getResources().getDisplayMetrics().widthPixels;
        }

        int getHeight() {
            int h = view.getHeight();
            return h > 0 ? h : view.getResources().getDisplayMetrics().heightPixels;
        }

        private double scale() {
            // Converts world units (0..1) to pixels. Example: zoom 1 gives 512 and zoom 10 gives
            // 262144; fractional zooms scale smoothly.
            return TILE_SIZE * Math.pow(2, cameraPosition.zoom);
        }

        private int cx() {
            // Screen pixel of the camera target: the point from setPointToCenter, or else the
            // view's middle.
            return centerX != null ? centerX : getWidth() / 2;
        }

        private int cy() {
            return centerY != null ? centerY : getHeight() / 2;
        }

        public Point toScreenLocation(LatLng latLng) {
            double scale = scale();
            // The offset from the target in world units times scale, plus the centre pixel; tilt
            // and bearing are not used. Example: at zoom 1 with the target on the equator at
            // longitude 0, a point at longitude 90 lands 0.25 × 512 = 128 px right of the centre.
            double x = (worldX(latLng.longitude) - worldX(cameraPosition.target.longitude)) * scale + cx();
            double y = (worldY(latLng.latitude) - worldY(cameraPosition.target.latitude)) * scale + cy();
            // Rounds to the nearest pixel, so a round trip through fromScreenLocation can be off
            // by up to half a pixel.
            return new Point((int) Math.round(x), (int) Math.round(y));
        }

        public LatLng fromScreenLocation(Point point) {
            double scale = scale();
            // Undoes toScreenLocation. x is not wrapped, so points beyond the world edge give
            // longitudes outside -180..180.
            double wx = worldX(cameraPosition.target.longitude) + (point.x - cx()) / scale;
            double wy = worldY(cameraPosition.target.latitude) + (point.y - cy()) / scale;
            return new LatLng(latitude(wy), longitude(wx));
        }

        public VisibleRegion getVisibleRegion() {
            // Near is the bottom edge (y = height) and far is the top; the bounds hold all four
            // corners.
            LatLng nearLeft = fromScreenLocation(new Point(0, getHeight()));
            LatLng nearRight = fromScreenLocation(new Point(getWidth(), getHeight()));
            LatLng farLeft = fromScreenLocation(new Point(0, 0));
            LatLng farRight = fromScreenLocation(new Point(getWidth(), 0));
            LatLngBounds bounds = LatLngBounds.builder().include(nearLeft).include(nearRight)
                    .include(farLeft).include(farRight).build();
            return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
        }

        /** Longitude to world x in 0..1. */
        static double worldX(double longitude) {
            // Example: -180 gives 0, 0 gives 0.5 and 180 gives 1.
            return (longitude + 180d) / 360d;
        }

        /** Latitude to world y in 0..1 (north at 0). */
        static double worldY(double latitude) {
            // Latitude is clamped to ±85.05112878°, where y reaches 0 and 1 and the world becomes
            // square; without the clamp, ±90 would make the log infinite.
            double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
            // Example: latitude 0 gives sin 0 and y 0.5. North has smaller y, matching screen y
            // growing downwards.
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }

        static double longitude(double worldX) {
            return worldX * 360d - 180d;
        }

        static double latitude(double worldY) {
            // Undoes worldY: y 0.5 gives n 0 and latitude 0, while y 0 gives about 85.05.
            double n = Math.PI - 2 * Math.PI * worldY;
            return Math.toDegrees(Math.atan(Math.sinh(n)));
        }
    }
}
