/*
 * Base for route overlays on an AMap map. It tracks every marker and polyline that subclasses add
 * through addMarker and addPolyline, places the start and end markers, and optionally adds an
 * accuracy circle; clear removes all of them from the map. The zoom methods post a delayed camera
 * move that fits the start point, the end point and every vertex of the tracked lines. Subclasses
 * must set map, startPoint and endPoint before drawing or zooming, and circleOptions when the
 * circle is on.
 */
package com.cytavel.mapbundle.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.cytavel.mapbundle.R;
import com.cytavel.mapbundle.routesearch.entity.RouteStyleParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划图层基类。
 *   路线规划图层基类，用于管理添加到地图上的路线规划的图层。
 */

public class BaseRouteOverlay {
	/**
	 * Markers added through addMarker; setMarkersVisible and clear walk this list.
	 */
	protected List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Lines added through addPolyline; getBounds reads their points, so a zoom covers them.
	 */
	protected List<Polyline> polylines = new ArrayList<Polyline>();
	/**
	 * Set by the (Context, AMap) constructor or by a subclass; every drawing call dereferences it.
	 */
	protected AMap map;
	/**
	 * Both points must be set before addMarkers, getBounds or a zoom; the zoom tasks skip the move
	 * while startPoint is null.
	 */
	protected LatLng startPoint;
	protected LatLng endPoint;
	protected Marker startMarker;
	protected Marker endMarker;
	/**
	 * Last value passed to setMarkersVisible; starts true.
	 */
	protected boolean visible = true;


	protected CircleOptions circleOptions;
	/**
	 * Created by addMarkers only when showAccuracyCircle is true; removed by clear.
	 */
	protected Circle accuracyCircle;


	/**
	 * Recycled and reset to null by clear through recycleBitmaps.
	 */
	private Bitmap cachedBitmap1;
	private Bitmap cachedBitmap2;
	private Bitmap cachedBitmap3;
	private Bitmap cachedBitmap4;
	private Bitmap cachedBitmap5;

	private Context context;
	/**
	 * Set through setStartIconRes and read when addMarkers builds the start marker, so it must be
	 * set before that call.
	 */
	protected int startIconRes;
	protected int endIconRes;

	/**
	 * Fixed at construction; only the (Context, boolean) constructor can turn it on.
	 */
	private boolean showAccuracyCircle = false;

	/**
	 * Kept for subclasses; setStyleParams never replaces it with null.
	 */
	protected RouteStyleParams styleParams;

	/**
	 * Leaves map unset; map must be assigned before anything is drawn.
	 */
	public BaseRouteOverlay(Context context, boolean showAccuracyCircle) {
		this.context = context;
		this.showAccuracyCircle = showAccuracyCircle;
	}

	/**
	 * With this constructor showAccuracyCircle stays false.
	 */
	public BaseRouteOverlay(Context context, AMap map) {
		this.context = context;
		this.map = map;
	}

	public void setStyleParams(RouteStyleParams params) {
		// A null argument is ignored, so the earlier style stays in place.
		if (params == null) {
			return;
		}
		this.styleParams = params;
	}
	/**
	 * Map objects are removed, but the list references and marker fields are kept.
	 */
	public void clear() {
		if (accuracyCircle != null) {
			accuracyCircle.remove();
		}
		if (startMarker != null) {
			startMarker.remove();
		}
		if (endMarker != null) {
			endMarker.remove();
		}
		for (Marker marker : markers) {
			marker.remove();
		}
		for (Polyline line : polylines) {
			line.remove();
		}
		recycleBitmaps();
	}

	/**
	 * Recycles each cached bitmap and sets the field to null, so a second call skips them.
	 */
	private void recycleBitmaps() {
		if (cachedBitmap1 != null) {
			cachedBitmap1.recycle();
			cachedBitmap1 = null;
		}
		if (cachedBitmap2 != null) {
			cachedBitmap2.recycle();
			cachedBitmap2 = null;
		}
		if (cachedBitmap3 != null) {
			cachedBitmap3.recycle();
			cachedBitmap3 = null;
		}
		if (cachedBitmap4 != null) {
			cachedBitmap4.recycle();
			cachedBitmap4 = null;
		}
		if (cachedBitmap5 != null) {
			cachedBitmap5.recycle();
			cachedBitmap5 = null;
		}
	}

	/**
	 * 返回起点marker的icon，见{@link com.amap.api.maps.model.BitmapDescriptor
	 * }。
	 */
	protected BitmapDescriptor getStartIcon() {
		// A resource id of 0 or below counts as unset and selects the default icon.
		if (startIconRes > 0) {
			return BitmapDescriptorFactory.fromResource(startIconRes);
		} else {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.map_target_10);
		}
	}

	/**
	 * 返回终点marker的icon，见{@link com.amap.api.maps.model.BitmapDescriptor
	 * }。
	 */
	protected BitmapDescriptor getEndIcon() {
		// As with the start icon, 0 or below falls back to route_none.
		if (endIconRes > 0) {
			return BitmapDescriptorFactory.fromResource(endIconRes);
		} else {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.route_none);
		}
	}

	/**
	 * Always the route_none drawable, the same as the default end icon.
	 */
	protected BitmapDescriptor getPlaceholderIcon() {
		return BitmapDescriptorFactory
				.fromResource(R.drawable.route_none);
	}

	/*
		Add startMarker at startPoint and endMarker at endPoint,
		and the accuracy circle when it is enabled.
		*/
	protected void addMarkers() {
		// Needs map. When showAccuracyCircle is on, it also needs circleOptions set by the
		// subclass.
		startMarker = map.addMarker(new MarkerOptions().position(startPoint)
				.icon(getStartIcon()).title("起点"));
		// Needs endPoint set; the title is what the marker's info window shows.
		endMarker = map.addMarker(new MarkerOptions().position(endPoint)
				.icon(getEndIcon()).title("终点"));
		if (showAccuracyCircle) {
			accuracyCircle = map.addCircle(circleOptions);
		}
	}



	/**
	 * 给路线添加缩放功能。使地图缩放至所有路段可见
	 */
	public void zoomToFit() {
		// Runs 100 ms later on the handler's thread, so the bounds read the lines added by then.
		// Padding is 100 pixels. Errors are printed and swallowed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked when the task runs, not when it is posted, so points set during the 100
				// ms delay still count.
				if (startPoint == null) {
					return;
				}
				if (map == null) {
					return;
				}
				try {
					LatLngBounds bounds = getBounds();
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(
							bounds, 100));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}
	/**
	 * The no-argument Handler binds to the constructing thread's Looper and throws if that thread
	 * has none, so overlays must be created on a looper thread.
	 */
	private android.os.Handler handler = new android.os.Handler();

	/**
	 * 给路线添加缩放功能。使地图缩放至所有路段可见
	 */
	public void zoomToFitWithPadding(final int left, final int top, final int right, final int bottom) {
		// Same delayed move as zoomToFit, but with a separate pixel padding for each edge instead
		// of 100 on all sides.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (startPoint == null) {
					return;
				}
				if (map == null) {
					return;
				}
				try {
					LatLngBounds bounds = getBounds();
					// The four paddings are in pixels, so a larger left value keeps the route
					// further from the left edge.
					map.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(
							bounds, left, top, right, bottom));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}

	/**
	 * 返回某条线路的经纬度范围。
	 */
	protected LatLngBounds getBounds() {
		// Includes every vertex of each tracked line, so startPoint and endPoint must be set and
		// lines added first.
		LatLngBounds.Builder b = LatLngBounds.builder();
		// Bounds only widen, so the order of includes does not matter. For example, a start at
		// (30.0, 120.0), one line vertex at (30.2, 119.9) and an end at (30.1, 120.1) give bounds
		// from (30.0, 119.9) to (30.2, 120.1).
		b.include(new LatLng(startPoint.latitude, startPoint.longitude));
		for (Polyline polyline : polylines) {
			for (LatLng latLng : polyline.getOptions().getPoints()) {
				b.include(latLng);
			}
		}
		b.include(new LatLng(endPoint.latitude, endPoint.longitude));
		return b.build();
	}

	/**
	 * 设置线路上各个marker是否显示。
	 * 
	 * @param isVisible
	 */
	public void setMarkersVisible(boolean isVisible) {
		try {
			// Stored so that markers added later follow the same visibility.
			visible = isVisible;
			// Only markers in the list change; startMarker and endMarker keep their own
			// visibility.
			if (markers != null && markers.size() > 0) {
				for (int i = 0; i < markers.size(); i++) {
					markers.get(i).setVisible(isVisible);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected void addMarker(MarkerOptions options) {
		if (options == null) {
			return;
		}
		// Needs map set beforehand.
		Marker marker = map.addMarker(options);
		// Only non-null results are tracked, so clear skips anything the map did not create.
		if (marker != null) {
			markers.add(marker);
		}
	}

	protected void addPolyline(PolylineOptions options) {
		if (options == null) {
			return;
		}
		// As with addMarker, only non-null lines are tracked, so getBounds and clear see exactly
		// the lines the map returned.
		Polyline polyline = map.addPolyline(options);
		if (polyline != null) {
			polylines.add(polyline);
		}
	}

	protected int getDefaultColor() {
		// Reads color_B from the stored context's resources, so that context must be non-null.
		return context.getResources().getColor(R.color.color_B);
	}

	/**
	 * Only valid after addMarkers has created the start marker.
	 */
	public void setStartInfoVisible(boolean visible) {
		if (visible) {
			startMarker.showInfoWindow();
		} else {
			startMarker.hideInfoWindow();
		}
	}

	/**
	 * endMarker is null until addMarkers has run.
	 */
	public void setEndInfoVisible(boolean visible) {
		if (visible) {
			endMarker.showInfoWindow();
		} else {
			endMarker.hideInfoWindow();
		}
	}
	/**
	 * Takes effect the next time addMarkers builds markers; an existing start marker keeps its
	 * icon.
	 */
	public void setStartIconRes(int resStartIcon) {
		this.startIconRes = resStartIcon;
	}

	/**
	 * Like setStartIconRes, it applies only to end markers created afterwards.
	 */
	public void setEndIconRes(int resEndIcon) {
		this.endIconRes = resEndIcon;
	}

	/**
	 * Default width of 40 pixels; DriveRouteOverlay overrides it with its own settable width.
	 */
	protected float getLineWidth() {
		return 40;
	}
}
