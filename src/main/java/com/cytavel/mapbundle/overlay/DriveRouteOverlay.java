/*
 * Draws a driving route from a DrivePath on an AMap as one polyline: the start point, every step's
 * points, then the end point. drawRoute picks one of two lines. The plain line uses the colour,
 * width, optional texture and dotted flag. The traffic line gives each TMC segment its own texture
 * icon, and is used when traffic is enabled and the steps report TMC data. Style setters must run
 * before drawRoute, because each call rebuilds the line options from the current fields. Static
 * helpers measure distance and interpolate a point between two positions.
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
 * 驾车路线叠加层，可设置线路的颜色、宽度和纹理，调用drawRoute加载到地图上。
 */
public class DriveRouteOverlay extends BaseRouteOverlay {

	/**
	 * Rebuilt by createSolidLine at the start of every drawRoute, so style changes apply to the
	 * next draw.
	 */
	private PolylineOptions routeLine;

	private DrivePath drivePath;

	/**
	 * Markers removed and emptied by clear after the base class clears its own overlays.
	 */
	private List<Marker> routeMarkers = new ArrayList<Marker>();

	private boolean drawEnabled = true;

	private boolean trafficEnabled = true;

	/**
	 * Filled by drawRoute with the step points only; the start and end points are not included.
	 */
	private List<LatLng> routePoints;

	private List<TMC> tmcs;

	private Context driveContext;

	/**
	 * In pixels; a width of 0 makes drawRoute return before adding any line.
	 */
	private float lineWidth = 40;

	private int lineColor = Color.parseColor("#08BB5C");

	private boolean useTexture = true;

	private BitmapDescriptor lineTexture = BitmapDescriptorFactory
			.fromResource(R.drawable.map_line);

	private PolylineOptions trafficLine;

	/**
	 * Holds the icon most recently chosen by getTrafficIcon, which writes this field and also
	 * returns it.
	 */
	private BitmapDescriptor trafficIcon;

	/**
	 * 以下纹理、索引、icon信息用于交通路线。
	 */

	private List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();

	/**
	 * Parallel to textureList: entry k is the texture index for the k-th segment added in
	 * buildTrafficLine.
	 */
	private List<Integer> textureIndexes = new ArrayList<Integer>();

	private int textureIndex = 0;

	private boolean dotted = false;

	/**
	 * Used only by getBounds, so the camera frame covers these points as well as start and end.
	 */
	private List<LatLonPoint> viaPoints;

	/**
	 * 创建驾车路线图层。
	 * 
	 * @param context
	 *            - 上下文(see {@link Context})
	 * @param amap
	 *            - AMap(see {@link AMap})
	 * @param path
	 *            - drive path plan(see {@link DrivePath})
	 * @param start
	 *            - the start point of driving(see {@link LatLonPoint})
	 * @param end
	 *            - the end point of driving(see {@link LatLonPoint})
	 * @param viaPoints
	 *            - through points object(see {@link LatLonPoint})
	 */
	public DriveRouteOverlay(Context context, AMap amap, DrivePath path,
			LatLonPoint start, LatLonPoint end, List<LatLonPoint> viaPoints) {
		super(context, amap);
		this.driveContext = context;
		this.map = amap;
		this.drivePath = path;
		startPoint = MapUtils.toLatLng(start);
		endPoint = MapUtils.toLatLng(end);
		this.viaPoints = viaPoints;
	}
	
	/**
	 * 设置轨迹是否是虚线 true为虚线 false 为实线
	 * 
	 * @param isDotted
	 */
	public void setDotted(boolean isDotted) {
		this.dotted = isDotted;
	}
	
	public boolean isDotted() {
		return this.dotted;
	}

	/**
	 * 设置是否显示实时交通
	 * 
	 * @param enabled
	 */
	public void setTrafficEnabled(boolean enabled) {
		this.trafficEnabled = enabled;
	}
	public void setUseTexture(boolean use) {
		this.useTexture = use;
	}

	public void setLineTexture(BitmapDescriptor res) {
		this.lineTexture = res;
	}

	/**
	 * 获取当前线路显示宽度，单位为像素
	 * 
	 * @return
	 */
	@Override
	public float getLineWidth() {
		return lineWidth;
	}

	public DrivePath getDrivePath() {
		return drivePath;
	}

	/**
	 * 设置线路显示宽度，单位为像素
	 * 
	 * @param width
	 */
	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	/**
	 * Each call starts a fresh line, because createSolidLine runs before the null and zero-width
	 * checks. routeLine is built from start, step points and end, and traffic data is gathered
	 * from every step. Any exception is printed and swallowed, so a partly built route may be left
	 * undrawn.
	 */
	public void drawRoute() {
		createSolidLine(useTexture);
		try {
			if (map == null) {
				return;
			}
			if (lineWidth == 0) {
				return;
			}
			if (drivePath == null) {
				return;
			}
			routePoints = new ArrayList<LatLng>();
			tmcs = new ArrayList<TMC>();
			List<DriveStep> drivePaths = drivePath.getSteps();
			LatLng latLng = startPoint;
			routeLine.add(latLng);
			for (int i = 0; i < drivePaths.size(); i++) {
				DriveStep step = drivePaths.get(i);
				List<LatLonPoint> latlonPoints = step.getPolyline();
				List<TMC> tmcSection = step.getTMCs();
				tmcs.addAll(tmcSection);
				for (int j = 0; j < latlonPoints.size(); j++) {
					routeLine.add(toLatLng(latlonPoints.get(j)));
					routePoints.add(toLatLng(latlonPoints.get(j)));
				}
			}
			LatLng lastLatLng = endPoint;
			routeLine.add(lastLatLng);
			if (startMarker != null) {
				startMarker.remove();
				startMarker = null;
			}
		
			if (endMarker != null) {
				endMarker.remove();
				endMarker = null;
			}
			// With traffic on but no TMC data from any step, the plain line is drawn instead.
			if (trafficEnabled && tmcs.size() > 0) {
				buildTrafficLine(tmcs);
				drawTrafficLine();
			} else {
				drawSolidLine();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * 创建路线的PolylineOptions，按需设置纹理
	 * @param use
	 */
	private void createSolidLine(boolean use) {
		this.routeLine = null;
		this.routeLine = new PolylineOptions();
		this.routeLine.setDottedLine(dotted);
		// When use is true a texture is set on top of this colour.
		this.routeLine.color(getLineColor()).width(getLineWidth());
		if (use) {
			routeLine.setCustomTexture(this.lineTexture);
		}
	}
	/**
	 * 添加驾车路线添加到地图上显示。
	 */
	private void drawSolidLine() {
		addPolyline(this.routeLine);
	}
	/**
	 * 添加交通拥堵情况绘制道路
	 */
	private void drawTrafficLine() {
		addPolyline(trafficLine);
	}
	/**
	 * 根据不同路段拥堵情况生成带有不同纹理的路线数据
	 * @param tmcs
	 */
	private void buildTrafficLine(List<TMC> tmcs) {
		if (map == null) {
			return;
		}
		if (tmcs == null || tmcs.size() <= 0) {
			return;
		}
		this.trafficLine = null;
		this.trafficLine = new PolylineOptions();
		this.textureList = new ArrayList<BitmapDescriptor>();
		this.textureIndexes = new ArrayList<Integer>();
		// Reset so indexes restart at 0 for each rebuild and stay aligned with textureList.
		this.textureIndex = 0;
		this.trafficLine.width(getLineWidth());
		List<Integer> colorList = new ArrayList<Integer>();
		this.trafficLine.add(startPoint);
		this.trafficLine.add(MapUtils.toLatLng(tmcs.get(0).getPolyline()
				.get(0)));
		colorList.add(getLineColor());
		for (int i = 0; i < tmcs.size(); i++) {
			TMC tmcSeg = tmcs.get(i);
			trafficIcon = getTrafficIcon(tmcSeg.getStatus());
			List<LatLonPoint> latlonPoints = tmcSeg.getPolyline();
			// j starts at 1, so each TMC's first point is not added inside the loop.
			for (int j = 1; j < latlonPoints.size(); j++) {
				this.trafficLine.add(MapUtils.toLatLng(latlonPoints.get(j)));
				textureIndexes.add(textureIndex++);
				textureList.add(trafficIcon);
			}

		}
		this.trafficLine.add(endPoint);
		this.trafficLine.lineJoinType(PolylineOptions.LineJoinType.LineJoinRound);
		this.trafficLine.lineCapType(PolylineOptions.LineCapType.LineCapRound);
		this.trafficLine.setCustomTextureIndex(textureIndexes);
		this.trafficLine.setCustomTextureList(textureList);
	}

	protected int getLineColor() {
		return this.lineColor;
	}

	public void setLineColor(int color) {
		this.lineColor = color;
	}

	/**
	 * Matches the status string exactly against four known values; any other status gets the
	 * default icon.
	 */
	private BitmapDescriptor getTrafficIcon(String status) {
		if(status.equals("畅通")) {
			this.trafficIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_smooth_traffic);
		} else if (status.equals("缓行")) {
			this.trafficIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_slow_traffic);
		} else if (status.equals("拥堵")) {
			this.trafficIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_jam_traffic);
		} else if (status.equals("严重拥堵")) {
			this.trafficIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_very_traffic);
		} else {
			this.trafficIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_default_traffic);
		}
		return this.trafficIcon;
	}

	private int getTrafficColor(String status) {
		return Color.parseColor("#08BB5C");
	}

	public LatLng toLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	@Override
	protected LatLngBounds getBounds() {
		LatLngBounds.Builder b = LatLngBounds.builder();
		b.include(new LatLng(startPoint.latitude, startPoint.longitude));
		b.include(new LatLng(endPoint.latitude, endPoint.longitude));
		if (viaPoints != null && viaPoints.size() > 0) {
			for (int i = 0; i < viaPoints.size(); i++) {
				b.include(new LatLng(viaPoints.get(i).getLatitude(), viaPoints
					.get(i).getLongitude()));
			}
		}
		return b.build();
	}

	/**
	 * 计算两点之间距离
	 *
	 * @return 距离 单位：米
	 */
	public static int distanceMeters(LatLng point1, LatLng point2) {
		return distanceMeters(point1.longitude, point1.latitude, point2.longitude, point2.latitude);
	}

	/**
	 * 计算两点之间距离
	 *
	 * @return 距离 单位：米
	 */
	public static int distanceMeters(double longitude1, double latitude1, double longitude2, double latitude2) {
		double radLng1 = longitude1 * 0.01745329251994329;
		double radLat1 = latitude1 * 0.01745329251994329;
		double radLng2 = longitude2 * 0.01745329251994329;
		double radLat2 = 0.01745329251994329 * latitude2;
		double sinLng1 = Math.sin(radLng1);
		double sinLat1 = Math.sin(radLat1);
		double cosLng1 = Math.cos(radLng1);
		double cosLat1 = Math.cos(radLat1);
		double sinLng2 = Math.sin(radLng2);
		double sinLat2 = Math.sin(radLat2);
		double cosLng2 = Math.cos(radLng2);
		double cosLat2 = Math.cos(radLat2);
		double[] chord = {cosLng1 * cosLat1 - cosLng2 * cosLat2, cosLat1 * sinLng1 - cosLat2 * sinLng2, sinLat1 - sinLat2};
		// 由两点间弦长换算球面距离，系数为地球直径（米）
		return (int) (Math.asin(Math.sqrt(chord[0] * chord[0] + chord[1] * chord[1] + chord[2] * chord[2]) / 2.0) * 1.27420015798544E07);
	}

	/**
	 * 返回A到B的Distance距离上的点
	 *
	 * @param pointA   直线段A点
	 * @param pointB   直线段B点
	 * @param distance 距离 单位：米
	 * @return
	 */
	public static LatLng pointAlongLine(LatLng pointA, LatLng pointB, double distance) {
		double ratio = distance / distanceMeters(pointA, pointB);
		double la = (pointA.latitude + (pointB.latitude - pointA.latitude) * ratio);
		double lb = (pointA.longitude + (pointB.longitude - pointA.longitude) * ratio);
		return new LatLng(la, lb);
	}

	/**
	 * 移除地图上的驾车路线及标记。
	 */
	@Override
	public void clear() {
		try {
			// Base overlays go first, then this class's own markers; any failure is printed and
			// ignored.
			super.clear();
			if (routeMarkers != null && routeMarkers.size() > 0) {
				for (int i = 0; i < routeMarkers.size(); i++) {
					routeMarkers.get(i).remove();
				}
				routeMarkers.clear();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
