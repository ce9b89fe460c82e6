package com.cytavel.mapbundle.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹线图层,增加点后呈现出线效果
 */
public class TraceOverlay {
	/**
	 * 初始状态
	 */
	public static final int STATE_IDLE = 1;
	/**
	 * 正在移动状态
	 */
	public static final int STATE_MOVING = 2;
	/**
	 * 暂停状态
	 */
	public static final int STATE_PAUSED = 3;
	/**
	 * 结束状态
	 */
	public static final int STATE_DONE = 4;
	private int colorIndex;
	private int widthIndex;
	private PolylineOptions lineOptions;
	private List<LatLng> points = new ArrayList<LatLng>();
	private AMap map;
	private Polyline polyline;
	/**
	 * Starts as STATE_DONE; the state is stored only and drives nothing here.
	 */
	private int lineType = STATE_DONE;

	/**
	 * 透传AMap对象,在内部创建轨迹的线图层
	 * 
	 * @param amap
	 *            - AMap 对象 (see {@link AMap})
	 */
	public TraceOverlay(AMap amap) {
		this.map = amap;
		ensureLineOptions();
	}

	/**
	 * 透传AMap对象以及轨迹点的经纬度，在内部创建轨迹的线图层
	 * 
	 * @param amap
	 *            - AMap 对象(see {@link AMap})
	 * @param traceList
	 *            - 轨迹经纬度列表
	 */
	public TraceOverlay(AMap amap, List<LatLng> traceList) {
		this.map = amap;
		ensureLineOptions();
		lineOptions.addAll(traceList);
		if (traceList != null) points.addAll(traceList);
		// Added at once with the given points. These points are also copied into the points list.
		polyline = amap.addPolyline(lineOptions);
	}

	/**
	 * 增加轨迹点
	 * 
	 * @param list
	 */
	public void addPoints(List<LatLng> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		points.addAll(list);
		ensureLineOptions();
		// 尚未创建线图层时先创建
		if (polyline == null) {
			polyline = map.addPolyline(lineOptions);
		}
		// The whole accumulated list replaces the line's points on each call.
		polyline.setPoints(points);

	}

	/**
	 * 清除轨迹
	 */
	public void clear() {
		// Only the map line is removed; the collected points are kept and a new line is created on the next add.
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}

	}

	/**
	 * 将地图可视区域适配于给定的点
	 */

	public void zoomToPoints(List<LatLng> sourceList) {
		LatLngBounds.Builder b = LatLngBounds.builder();
		// An empty builder cannot build bounds, so empty input returns before the camera moves.
		if (sourceList == null || sourceList.size() == 0) {
			return;
		}
		for (LatLng point : sourceList) {
			b.include(point);
		}
		try {
			LatLngBounds bounds = b.build();
			// Padding of 20 pixels. IllegalStateException from the builder or the camera is
			// printed and ignored.
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
		} catch (IllegalStateException pE) {
			pE.printStackTrace();
		}
	}
	
	/**
	 * 将地图可视区域适配于当前轨迹
	 */

	public void zoomToLine() {
		zoomToPoints(points);
	}

	/**
	 * Created once. Every later call returns the same options, with the asset texture and width
	 * 40.
	 */
	private PolylineOptions ensureLineOptions() {
		if (lineOptions == null) {
			 
			lineOptions = new PolylineOptions();
			lineOptions.setCustomTexture(BitmapDescriptorFactory.fromAsset("tracelinetexture.png"));
			lineOptions.width(40);
		}
		return lineOptions;
	}

	public int getLineType() {
			return lineType;
	};

	public void setLineType(int lineType) {
		this.lineType = lineType;
	};

	public int getColorIndex() {
		return colorIndex;
	};

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public int getWidthIndex() {
		return widthIndex;
	};

	public void setWidthIndex(int widthIndex) {
		this.widthIndex = widthIndex;
	};
}
