package com.cytavel.mapbundle.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;
import com.cytavel.mapbundle.R;

import java.util.List;

/**
 * 骑行路线图层类
 */
public class RideOverlay extends BaseRouteOverlay {
	private RidePath ridePath;
	private PolylineOptions routeLine;
	private BitmapDescriptor turnIcon = null;
	// 0 means unset: the route line then takes OverlayConfig's colour and width.
	private int lineColor;
	private float lineWidth;
	/**
	 * 通过此构造函数创建骑行路线图层。
	 * 
	 * @param context
	 *            - 上下文(see {@link Context})
	 * @param amap
	 *            - AMap(see {@link AMap})
	 * @param path
	 *            - the path calculated by ridingRouteSearch(see
	 *            {@link RidePath})
	 * @param start
	 *            - the start point of driving(see {@link LatLonPoint})
	 * @param end
	 *            - the end point of driving(see {@link LatLonPoint})
	 */
	public RideOverlay(Context context,  AMap amap,
			RidePath path, LatLonPoint start, LatLonPoint end) {
		super(context, amap);
		this.ridePath = path;
		startPoint = MapUtils.toLatLng(start);
		endPoint = MapUtils.toLatLng(end);
	}
	
	/**
	 * 通过此构造函数创建骑行路线图层，终点带有精度圈。
	 * 
	 * @param context
	 *            - 上下文(see {@link Context})
	 * @param path
	 *            - the path calculated by ridingRouteSearch(see
	 *            {@link RidePath})
	 * @param start
	 *            - the start point of driving(see {@link LatLonPoint})
	 * @param end
	 *            - the end point of driving(see {@link LatLonPoint})
	 */
	public RideOverlay(Context context, RidePath path, LatLonPoint start, LatLonPoint end,
							   double accuracy) {
		// Sets no map here; the accuracy circle is built from endPoint and the accuracy radius and
		// added with the markers.
		super(context, true);
		this.ridePath = path;
		startPoint = MapUtils.toLatLng(start);
		endPoint = MapUtils.toLatLng(end);
		circleOptions = MapUtils.createCircleOptions(endPoint, accuracy,
				context.getResources().getColor(R.color.color_15a_B1),
				context.getResources().getColor(R.color.color_100a_B1));
	}

	public void setLineColor(int color) {
		this.lineColor = color;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	/**
	 * 将骑行路线、各路段标记及起终点添加到地图上。
	 */
	public void drawRoute() {
		// Builds the line first; markers and line are added only after every step has been walked.
		initRouteLine();
		try {
			List<RideStep> ridePaths = ridePath.getSteps();
			routeLine.add(startPoint);
			for (int i = 0; i < ridePaths.size(); i++) {
				RideStep rideStep = ridePaths.get(i);
				// Each step marker sits on the first point of that step's polyline. An empty
				// polyline throws, and the rest of the route is abandoned.
				addStepMarker(rideStep, MapUtils.toLatLng(rideStep.getPolyline().get(0)));
				addStepLine(rideStep);
			}
			// endPoint closes the line after all step points, matching startPoint at its head.
			routeLine.add(endPoint);
			addMarkers();
			addRouteLine();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void initRouteLine() {
		// The turn icon is loaded once and reused by every step marker.
		if (turnIcon == null) {
			turnIcon = getPlaceholderIcon();
		}
		this.routeLine = null;
		this.routeLine = createLineOptions(lineColor != 0 ? lineColor : OverlayConfig.getInstance().getRouteColor(),
				lineWidth != 0 ? lineWidth : OverlayConfig.getInstance().getRouteWidth(), OverlayConfig.getInstance().isUseTexture());
	}

	/**
	 * 按颜色、宽度和纹理设置创建路线的PolylineOptions
	 * @param color
	 * @param lineWidth
	 * @param use_texture
	 */
	private PolylineOptions createLineOptions(int color, float lineWidth, boolean use_texture) {
		BitmapDescriptor texture = BitmapDescriptorFactory.fromResource(OverlayConfig.getInstance().getTextureRes());
		PolylineOptions polylineOptions = new PolylineOptions();
		if (use_texture) {
			polylineOptions.setCustomTexture(texture);
		}
		polylineOptions.color(color);
		polylineOptions.width(lineWidth);
		if (styleParams != null) {
			if (styleParams.isUseTexture()) {
				polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(styleParams.getTexture()));
			}
			polylineOptions.color(styleParams.getColor());
			polylineOptions.width(styleParams.getWidth());
		}
		return polylineOptions;
	}

	private void addStepMarker(RideStep rideStep, LatLng position) {
		// Uses the current visible flag, so markers added after setMarkersVisible(false) start
		// hidden.
		addMarker(new MarkerOptions().position(position)
				.title("方向"+":" + rideStep.getAction() + "\n道路"+":" + rideStep.getRoad())
				.snippet(rideStep.getInstruction()).visible(visible)
				.anchor(0.5f, 0.5f).icon(turnIcon));
	}

	private void addStepLine(RideStep rideStep) {
		routeLine.addAll(MapUtils.toLatLngList(rideStep.getPolyline()));
	}

	private void addRouteLine() {
		addPolyline(routeLine);
	}
	public void release() {
	}
}
