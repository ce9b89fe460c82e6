/*
 * Draws one walking route on an AMap as a single polyline plus one marker per step. The
 * constructor converts the start and end points. drawRoute then rebuilds the polyline options from
 * the current style and appends the start point, every step's points in order, and the end point.
 * It also adds the step markers and hands the polyline to the base overlay. setStyle only changes
 * what the next drawRoute uses, because the options are built afresh there.
 */
package com.cytavel.mapbundle.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.List;

/**
 * 步行路线图层类。
 */
public class WalkRouteOverlay extends BaseRouteOverlay {

	/**
	 * Rebuilt by resetPolyline at the start of every drawRoute, so it stays null until the first
	 * call.
	 */
	private PolylineOptions polylineOptions;
	private WalkPath walkPath;
	/**
	 * Used as the line colour; 0 means getStrategy falls back to the configured route colour.
	 */
	public int strategy;
	/**
	 * Line width passed to createPolylineOptions; it is 40 unless setStyle changes it.
	 */
	public float width = 40.0F;
	private Context context;

	/**
	 * 构造WalkRouteOverlay。
	 * 
	 * @param context
	 *            当前activity。
	 * @param amap
	 *            amap对象。
	 * @param path
	 *            搜索路线来的步行路线。
	 * @param start
	 *            起点。
	 * @param end
	 *            终点。
	 */
	public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
		super(context, amap);
		this.context = context;
		this.walkPath = path;
		startPoint = MapUtils.toLatLng(start);
		endPoint = MapUtils.toLatLng(end);
	}

	protected float getWidth() {
		return width;
	}

	protected int getStrategy() {
		// Example: a strategy of 0 returns OverlayConfig's route colour, while any other value,
		// including a negative ARGB colour, is returned as it is.
		if (strategy == 0) {
			return OverlayConfig.getInstance().getRouteColor();
		}
		return strategy;
	}

	public void setStyle(int strategy, float width) {
		this.strategy = strategy;
		this.width = width;
	}


	/**
	 * 添加步行路线到地图中。
	 */
	public void drawRoute() {
		// Must run first, because it creates the options that every add below writes to.
		resetPolyline();
		try {
			List<WalkStep> walkPaths = walkPath.getSteps();
			LatLng latLng;
			// The start point leads the line, so the line joins the first step even when that step
			// begins elsewhere.
			polylineOptions.add(startPoint);
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			for (int i = 0; i < walkPaths.size(); i++) {
				WalkStep walkstep = walkPaths.get(i);
				// A step with an empty polyline throws here; the catch below logs it, and nothing
				// is added to the map for this call.
				LatLonPoint latLonPoint = walkPaths.get(i).getPolyline().get(0);
				latLng = MapUtils.toLatLng(latLonPoint);
				// Each marker sits at its step's first point and is centred on it by the 0.5
				// anchor.
				addMarker(walkstep, latLng);
				addStepPolyline(walkstep);
				boundsBuilder.include(latLng);
			}
			// Trace: start S, steps [A,B] and [B,C], and end E give the points S,A,B,B,C,E in one
			// line.
			polylineOptions.add(endPoint);
			addMarkers();
			addToMap();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断前后两个step的终点和起点间是否需要连线。
	 */
	private void connectSteps(WalkStep curStep, WalkStep nextStep) {
		LatLonPoint curPos = lastPoint(curStep), nextPos = firstPoint(nextStep);
		if (!curPos.equals(nextPos)) {
			drawLine(curPos, nextPos);
		}
	}

	private LatLonPoint lastPoint(WalkStep curStep) {
		return curStep.getPolyline().get(curStep.getPolyline().size() - 1);
	}

	private LatLonPoint firstPoint(WalkStep step) {
		return step.getPolyline().get(0);
	}

	private void drawLine(LatLonPoint curPos, LatLonPoint nextPos) {
		addSegment(MapUtils.toLatLng(curPos), MapUtils.toLatLng(nextPos));
	}

	private void addSegment(LatLng curPos, LatLng nextPos) {
		polylineOptions.add(curPos, nextPos);
	}

	private void addStepPolyline(WalkStep walkStep) {
		polylineOptions.addAll(MapUtils.toLatLngList(walkStep.getPolyline()));
	}

	private void addMarker(WalkStep walkStep, LatLng position) {
		addMarker(new MarkerOptions().position(position)
				.title("方向" + ":" + walkStep.getAction() + "\n道路" + ":" + walkStep.getRoad())
				.snippet(walkStep.getInstruction()).visible(visible)
				.anchor(0.5f, 0.5f).icon(markerIcon));
	}

	/**
	 * Set once on the first resetPolyline and then reused for every step marker.
	 */
	private BitmapDescriptor markerIcon = null;

	private void resetPolyline() {
		if (markerIcon == null) {
            markerIcon = getPlaceholderIcon();
        }

        polylineOptions = null;

		// The colour comes from getStrategy, so a zero strategy still yields the configured
		// colour.
		polylineOptions = createPolylineOptions(getStrategy(), getWidth(), OverlayConfig.getInstance().isUseTexture());
	}

	private void addToMap() {
		addPolyline(polylineOptions);
	}

    /**
     * Precedence: the config texture applies when useTexture is set, then the passed colour and
     * width, and a non-null styleParams overrides all three.
     */
    public PolylineOptions createPolylineOptions(
            int color, float width, boolean useTexture) {

        BitmapDescriptor texture = BitmapDescriptorFactory.fromResource(
                OverlayConfig.getInstance().getTextureRes());

        PolylineOptions options = new PolylineOptions();

        if (useTexture) {
            options.setCustomTexture(texture);
        }

        // Colour and width are set even when a texture is used; with styleParams null and
        // useTexture false, these two calls are the whole style.
        options.color(color);
        options.width(width);

        if (styleParams != null) {
            if (styleParams.isUseTexture()) {
                options.setCustomTexture(
                        BitmapDescriptorFactory.fromResource(styleParams.getTexture()));
            }
            options.color(styleParams.getColor());
            options.width(styleParams.getWidth());
        }

        return options;
    }

}
