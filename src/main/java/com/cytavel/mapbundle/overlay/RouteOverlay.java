/*
 * Draws one driving route from a DrivePath onto an AMap as a single polyline. The constructor
 * converts start and end to LatLng and keeps the via points, which only feed the camera bounds.
 * drawRoute rebuilds the line options from the current width, color, texture and dotted settings,
 * then walks every step to collect vertices and traffic sections. It removes the start and end
 * markers held by the base overlay and adds either a traffic line with per-segment colors or the
 * plain line. Setters therefore take effect on the next drawRoute call.
 */
package com.cytavel.mapbundle.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.cytavel.mapbundle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示一条驾车路线的overlay对象。
 */
public class RouteOverlay extends BaseRouteOverlay {
    private DrivePath drivePath;

    private PolylineOptions lineOptions;
    private PolylineOptions congestionOptions;
    private Context context;
    private boolean nodeIconVisible = true;
    private boolean congestionLinear = true;
    private float lineWidth = 40;
    private int lineColor = Color.parseColor("#08BB5C");
    private boolean useTexture = true;
    /**
     * Loaded once per instance; it is attached only if useTexture is true when drawRoute runs.
     */
    private BitmapDescriptor texture = BitmapDescriptorFactory.fromResource(R.drawable.map_line);
    private List<LatLonPoint> viaPoints;
    private List<TMC> tmcs;
    /**
     * Vertices from the steps' polylines, rebuilt on each drawRoute call; the start and end points
     * are not in this list.
     */
    private List<LatLng> pathPoints;
    private List<Marker> ownMarkers = new ArrayList<Marker>();

    public RouteOverlay(Context context, AMap map, 
                        DrivePath drivePath, LatLonPoint startPoint, 
                        LatLonPoint endPoint, List<LatLonPoint> viaPoints) {
        super(context, map);
        this.context = context;
        this.map = map;
        this.drivePath = drivePath;
        this.startPoint = MapUtils.toLatLng(startPoint);
        this.endPoint = MapUtils.toLatLng(endPoint);
        this.viaPoints = viaPoints;
    }

    private boolean dottedLine = false;

    public void setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public void setCongestionEnabled(boolean enabled) {
        congestionLinear = enabled;
    }

    public void setUseTexture(boolean use) {
        useTexture = use;
    }

    public void setTexture(BitmapDescriptor texture) {
        this.texture = texture;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public DrivePath getDrivePath() {
        return drivePath;
    }

    /**
     * 设置线宽
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /**
     * 添加驾车路线添加到地图上显示。
     */
    public void drawRoute() {
        // Options are rebuilt before the guard checks, so each call starts from an empty vertex
        // list and never appends to the previous route's line.
        buildLineOptions(useTexture);
        try {
            if (map == null) {
                return;
            }
            // A zero width, or a missing map or path, draws nothing and leaves earlier overlays in
            // place.
            if( lineWidth == 0) {
                return;
            }
            if (drivePath == null) {
                return;
            }
            pathPoints = new ArrayList<>();
            tmcs = new ArrayList<TMC>();
            List<DriveStep> drivePaths = drivePath.getSteps();
            // The start point goes first and the end point last, around the step vertices, so the
            // line is anchored to both endpoints wherever the steps' polylines begin and end.
            lineOptions.add(startPoint);
            for (DriveStep driveStep : drivePaths) {
                List<LatLonPoint> DrivePaths = driveStep.getPolyline();
                List<TMC> tmcSection = driveStep.getTMCs();
                tmcs.addAll(tmcSection);

                for (LatLonPoint latlonpoint : DrivePaths) {
                    lineOptions.add(this.toLatLng(latlonpoint));
                    pathPoints.add(this.toLatLng(latlonpoint));
                }
            }
            lineOptions.add(endPoint);

            if( startMarker != null) {
                startMarker.remove();
                startMarker =  null;
            }
            if(endMarker != null) {
                endMarker.remove();
                endMarker = null;
            }
 
            // The traffic line is used only when congestion is enabled and at least one step
            // carried traffic sections; otherwise the plain, possibly textured, line is drawn.
            if (congestionLinear && tmcs.size() > 0) {
                buildCongestionOptions(tmcs);
                drawCongestionLine();
            } else {
                drawPlainLine();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void buildLineOptions(boolean withTexture) {
        lineOptions = null;
        lineOptions = new PolylineOptions();
        lineOptions.setDottedLine(dottedLine);
        lineOptions.color(getLineColor()).width(getLineWidth());
        if (withTexture) {
            lineOptions.setCustomTexture(texture);
        }
    }

    private void drawPlainLine() {
        addPolyline(lineOptions);
    }


    private void drawCongestionLine() {
        addPolyline(congestionOptions);
    }

    private void buildCongestionOptions(List<TMC> tmcs) {
        if (map == null) {
            return;
        }
        if (tmcs != null && tmcs.size() > 0) {

            congestionOptions = null;
            congestionOptions = new PolylineOptions();
            congestionOptions.width(getLineWidth());
            // The color list has one entry per segment, one fewer than the vertices. The start and
            // the first section's opening vertex share the base color entry, each later vertex
            // adds its section's color, and the last segment to the end gets the base color again.
            // Example: sections of 3 and 2 points give vertices start, a0, a1, a2, b1, end and
            // colors base, a, a, b, base.
            List<Integer> colorList = new ArrayList<Integer>();
            congestionOptions.add(startPoint);
            congestionOptions.add(MapUtils.toLatLng(tmcs.get(0).getPolyline().get(0)));
            colorList.add(getLineColor());
            for (int i = 0; i < tmcs.size(); i++) {
                TMC tmc = tmcs.get(i);
                int tmcColor = getStatusColor(tmc.getStatus());

                List<LatLonPoint> polyline = tmc.getPolyline();
                // Index 0 of every section is skipped; only the first section's opening vertex is
                // added, above the loop.
                for (int j = 1; j < polyline.size(); j++) {
                    congestionOptions.add(MapUtils.toLatLng(polyline.get(j)));
                    colorList.add(tmcColor);
                }
            }
            congestionOptions.add(endPoint);
            colorList.add(getLineColor());
            congestionOptions.colorValues(colorList);
        }
    }

    protected int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    private int getStatusColor(String status) {
        return Color.parseColor("#08BB5C");
    }

    public LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * Covers the start, end and via points only; route vertices are not included, so parts of a
     * detour can fall outside these bounds.
     */
    @Override
    protected LatLngBounds getBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(new LatLng(startPoint.latitude, startPoint.longitude));
        b.include(new LatLng(endPoint.latitude, endPoint.longitude));

        if (viaPoints != null && viaPoints.size() > 0) {
            for (int i = 0; i < viaPoints.size(); i++) {
                b.include(new LatLng(viaPoints.get(i).getLatitude(),
                        viaPoints.get(i).getLongitude()));
            }
        }
        return b.build();
    }


    public static int calcDistance(LatLng p1, LatLng p2) {
        return haversineMeters(p1.longitude, p1.latitude, p2.longitude, p2.latitude);
    }

    /**
     * Turns both points into unit vectors and takes the chord between them; asin of half the chord
     * is half the central angle, and times the Earth diameter that gives the arc in meters,
     * truncated to int. Example: two equator points 1 degree of longitude apart give a chord of
     * 0.0174530, and asin(0.0087265) times 12742001.6 is about 111195 m.
     */
    public static int haversineMeters(double lon1, double lat1, double lon2, double lat2) {

        double toRad = 0.01745329251994329;

        lon1 *= toRad;
        lat1 *= toRad;
        lon2 *= toRad;
        lat2 *= toRad;

        double sinLon1 = Math.sin(lon1);
        double sinLat1 = Math.sin(lat1);
        double cosLon1 = Math.cos(lon1);
        double cosLat1 = Math.cos(lat1);
        double sinLon2 = Math.sin(lon2);
        double sinLat2 = Math.sin(lat2);
        double cosLon2 = Math.cos(lon2);
        double cosLat2 = Math.cos(lat2);
        double[] cartesian1 = new double[]{cosLon1 * cosLat1, cosLat1 * sinLon1, sinLat1};
        double[] cartesian2 = new double[]{cosLon2 * cosLat2, cosLat2 * sinLon2, sinLat2};

        double dx = cartesian1[0] - cartesian2[0];
        double dy = cartesian1[1] - cartesian2[1];
        double dz = cartesian1[2] - cartesian2[2];

        // 单位球上的弦长换算为圆心角，再乘以地球直径（米）
        return (int) (Math.asin(Math.sqrt(dx * dx + dy * dy + dz * dz) / 2.0) * 1.27420015798544E07);
    }

    /**
     * 根据起点和终点点计算出一段路上某点的坐标
     */
    public static LatLng pointAlongLine(LatLng sp, LatLng ep, double len) {
        // Linear interpolation in degrees by len over the distance in meters: len 250 over a 1000
        // m span lands a quarter of the way from sp to ep, and len past the span extrapolates
        // beyond ep. sp and ep must differ, because totalLen is 0 for points that coincide and the
        // ratio is then not finite.
        double totalLen = calcDistance(sp, ep);
        double rate = len / totalLen;
        double y = (ep.latitude - sp.latitude) * rate + sp.latitude;
        double x = (ep.longitude - sp.longitude) * rate + sp.longitude;
        return new LatLng(y, x);
    }

    @Override
    public void clear() {
        // Base-class overlays are cleared first, then the markers in ownMarkers; a throw from
        // either is printed and swallowed.
        try {
            super.clear();
            if(ownMarkers != null && ownMarkers.size() > 0) {
                for( int i = 0; i < ownMarkers.size(); ++i) {
                    ownMarkers.get(i).remove();
                }
                ownMarkers.clear();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


}
