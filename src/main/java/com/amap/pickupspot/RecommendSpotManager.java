/*
 * Shows recommended pickup spots on an AMap map and snaps (attaches) the camera to one of them.
 * Map camera and marker callbacks drive the flow: handleCameraChangeFinish decides whether to
 * relayout, attach or request, and requestRecommendSpots asks the request manager for spots.
 * Results come back through applyRecommendResult, either to the AreaManager or to addSpotsToMap,
 * which rebuilds the shared spots list and runs checkAndAttach. attachToSpot sets attaching before
 * it moves the camera, so the callbacks that move triggers are skipped. requestId ties each
 * regeocode reply to the latest requestSpotsAt call.
 */
package com.amap.pickupspot;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.animation.Interpolator;

import com.amap.api.col._3nslscp.ns;
import com.amap.api.col._3nslscp.oz;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.pickupspot.area.AreaManager;
import com.amap.pickupspot.util.BehaviorTracker;
import com.amap.pickupspot.util.DebugLog;
import com.amap.pickupspot.util.SpotUtils;
import com.amap.pickupspot.core.PickupCore;
import com.amap.pickupspot.core.entity.SpotPayload;
import com.amap.pickupspot.request.RecommendRequest;
import com.amap.pickupspot.request.RecommendRequestManager;
import com.amap.pickupspot.request.RecommendResult;
import com.amap.pickupspot.request.regeo.RegeoResult;
import com.autonavi.base.amap.mapcore.Rectangle;
import com.cytavel.publicbundle.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class RecommendSpotManager {
	private Context context;
	private AMap map;
	/**
	 * Spots currently on the map, in the order of the last applied result; index 0 is the spot a
	 * forced attach snaps to, and setRecommendMarkerPosition may re-sort this same list by
	 * latitude.
	 */
	private List<RecommendSpot> spots = new Vector<RecommendSpot>();
	private RecommendRequestManager requestManager;
	private Marker pinMarker;
	/**
	 * Camera target handled by the last camera-finish callback; compared with isLatLngChanged to
	 * tell a real pan from a zoom-only change.
	 */
	private LatLng lastCenter;
	/**
	 * Below this zoom, spots are hidden or cleared and only the regeocode lookup is requested,
	 * unless the AreaManager is active or contains the centre.
	 */
	private int minZoom = 15;
	private int requestRadius = 200;
	private int requestCount = 3;
	private boolean destroyed = false;
	private RecommendSpotOptions options;
	private boolean enabled = false;

	/**
	 * Set from result.type == 1 while adsorbable is true; when set, addSpotsToMap forces an attach
	 * to the first spot whatever its distance.
	 */
	private boolean adsorbed;
	private boolean adsorbEnabled = true;
	/**
	 * Attach threshold in pixels or metres, depending on distanceMode.
	 */
	private int adsorbDistance = 50;
	private int distanceMode = AdsorbDistanceMode.PIXELS;
	/**
	 * 是否根据返回结果设置吸附状态
	 */
	private boolean adsorbable = true;
	/**
	 * pin吸附到的对象
	 */
	private RecommendSpot selectedSpot;
	/**
	 * True while the map centre is taken to sit on selectedSpot; any real pan clears it.
	 */
	private boolean attached;
	/**
	 * True from attachToSpot until the camera-finish callback of the move it caused, so that move
	 * is not handled as a user pan.
	 */
	private boolean attaching;
	/**
	 * When true, the next finished pan passes the new centre to areaManager.updateCenter; a marker
	 * click or selectSpot clears it, so one pan skips that update.
	 */
	private boolean syncPending = true;
	private AreaManager areaManager;
	/**
	 * Hash of the location in the last requestSpotsAt call; regeocode replies carrying another id
	 * are dropped.
	 */
	private int requestId;
	/**
	 * Latest camera seen by the callbacks, cached by getCurrentCamera and used for click
	 * distances.
	 */
	private CameraPosition cameraPosition;

	private AreaInfoListener areaListener;
	private SpotListener spotListener;
	private CameraListener cameraListener;
	private SpotFilter spotFilter;
	private ExternalHandler externalHandler;

	private Handler handler;

	/**
	 * Per-spot camera listeners that each spot created in addSpotsToMap registers; outdated spots
	 * are removed from it and clearRecommendSpots empties it.
	 */
	private List<CameraChangeListener> cameraCallbacks;

	/**
	 * 设置隐私合规状态
	 */
	public static void setPrivacyAndAgreed(Context context, boolean pravicy, boolean agreed) {
		// The agreed flag is passed ahead of the privacy flag, which reverses this method's own
		// parameter order.
		ns.a(context, agreed, pravicy, SpotUtils.getKey());
	}

	public static void setAgreed(Context context, boolean agreed ) {
		ns.a(context, agreed, SpotUtils.getKey());
	}

	public RecommendSpotManager(Context context, AMap map, RecommendSpotOptions options, VisibilityListener listener) {

		// In debug mode the manager stays disabled when the check fails, and every public entry
		// point then returns early; otherwise consent is set from the user's agreement and the
		// manager is always enabled.
		if (DebugConfig.enabled) {
			if (ns.a(context, SpotUtils.getKey()).a == ns.c.SuccessCode) {
				if (listener != null) {
					listener.onVisibilityChanged(true);
				}
			} else {
				if (listener != null) {
					listener.onVisibilityChanged(false);
				}
				enabled = false;
				return;
			}
			enabled = true;
		} else {
			boolean agreed = DeviceUtils.isPrivacyAgreed(context);
			ns.a(context, agreed, agreed, SpotUtils.getKey());
			ns.a(context, agreed, SpotUtils.getKey());
			enabled = true;
		}


		// The application context is kept, so the manager does not hold on to the caller's
		// Activity.
		this.context = context.getApplicationContext();
		this.options = options;
		this.map = map;
		if (DebugLog.enabled)
			DebugLog.log("RecommendSpotManager AMap " + this.map);
		if (this.map != null) {
			// These two listeners are the only automatic triggers for refreshing spots; with a
			// null map, spots change only through the public calls.
			this.map.addOnCameraChangeListener(new MapCameraChangeListener());
			this.map.addOnMarkerClickListener(new MarkerClickListener());
		}
		areaManager = new AreaManager(this.context, map, options);
		areaManager.setListener(new AreaManagerCallback());
		// Main-looper handler used by postOnMainThread to run the request that follows the pin
		// jump animation.
		handler = new Handler(this.context.getMainLooper());
		initRecommendManager();
		initRegeoCallback();

		// Tracking setup errors are printed and ignored, so construction still completes.
		try {
			BehaviorTracker.init(this.context);
			oz.a(this.context, SpotUtils.getKey());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void initRegeoCallback() {
		// A reply is forwarded only when a spot listener exists and reqId matches the latest
		// requestSpotsAt id; a late reply for an earlier centre is dropped.
		requestManager.setRegeoListener(new RecommendRequestManager.RegeoResultListener() {
			@Override
			public void onRegeoResult(int reqId, RegeoResult result) {
				if (PickupCore.paused) {
					return;
				}

				if (spotListener == null || reqId != requestId)
					return;
				if (result != null) {
					try {
						RegeocodeAddress address = result.getAddress();
						if (address != null) {
							spotListener.onRegeocodeAddress(address);
							// The reply location is passed as both the centre and the spot
							// position, with distance 0 and mode 2.
							BehaviorTracker.trackPickup(context, result.getLocation(), address.getFormatAddress(),
									result.getLocation(), 0, distanceMode, 2);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

			}
		});
	}
	private void initRecommendManager() {
		if (DebugLog.enabled)
			DebugLog.log("RecommendSpotManager initRecommendManager ");

		requestManager = new RecommendRequestManager(context);
		// Results are dropped after destroy or while paused; requesting is cleared only for
		// results that get past those checks.
		requestManager.setResultListener(new RecommendRequestManager.RecommendResultListener() {
			@Override
			public void onResult(RecommendResult result) {
				if (destroyed) {
					return;
				}

				if (PickupCore.paused) {
					return;
				}

				if (result != null) {
					applyRecommendResult(result);
				}

				requesting = false;
			}
		});
	}

	private void applyRecommendResult(RecommendResult result) {
		if (destroyed) {
			return;
		}

		// Computed before the area branch, so it also applies to spots that arrive later through
		// the AreaManager payload.
		if (adsorbable) {
			adsorbed = result.type == 1;
		} else {
			adsorbed = false;
		}
		// When areas are shown and the result carries any, the areas drive the spots and the
		// result's own spot list is not applied here; otherwise the areas are cleared and both
		// listener callbacks receive null.
		if (options.isAreaVisible() && areaManager != null) {
			if (result.areas != null && result.areas.size() > 0) {
				areaManager.setAreas(result.areas);
				if (areaListener != null) {
					List<AreaInfo> areas = SpotUtils.toAreaInfos(result.areas);
					if (areas != null && areas.size() > 0) {
						try {
							areaListener.onAreasUpdated(areas);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				return;
			}
			// clear
			if (areaListener != null) {
				areaListener.onAreasUpdated(null);
				areaListener.onAreaSelected(null);
			}
			areaManager.clear();
		}

		handleRecommendSpots(SpotUtils.toSpotInfos(result.spotInfos));
	}

	/**
	 * 初始化pin
	 */
	public void setPinPosition(int marginLeft, int marginTop, BitmapDescriptor pinIcon) {
		if (!enabled) {
			return;
		}
		if (this.map != null) {
			// The pin is placed at the same screen pixel as the map's centre point, so the pin and
			// the camera target coincide; it is created once at zIndex 13, and later calls only
			// swap its icon.
			this.map.setPointToCenter(marginLeft, marginTop);
			if (this.pinMarker == null || this.pinMarker.isRemoved()) {
				MarkerOptions mapMarkerOptions = new MarkerOptions().icon(pinIcon).zIndex(13F);
				this.pinMarker = this.map.addMarker(mapMarkerOptions);
			} else {
				this.pinMarker.setIcon(pinIcon);
			}
			this.pinMarker.setPositionByPixels(marginLeft, marginTop);
		}
	}

	private boolean requesting;

	public synchronized void requestRecommendSpots(LatLng point) {
		if (destroyed || !enabled) {
			return;
		}

		// Recreates the request manager if it is null; after destroy the early return above
		// prevents this.
		if (requestManager == null) {
			initRecommendManager();
		}
		if (requestManager != null) {
			RecommendRequest request = requestManager.getCurrentRequest();
			// When the request manager reports no current request, the markers on the map are
			// removed before the new request goes out.
			if (request == null) {
				clearRecommendSpots();
			}

			request = new RecommendRequest(point, requestRadius, requestCount);
			requestManager.request(request);

			requesting = true;
		}
	}

	/**
	 * 添加推荐上车点
	 */
	public void addRecommendSpots(List<RecommendSpotInfo> spots) {
		// Unlike handleRecommendSpots, a null or empty list is ignored here and leaves existing
		// spots in place.
		if (!enabled) {
			return;
		}
		if (spots == null || spots.size() == 0) {
			return;
		}
		addSpotsToMap(spots);
	}

	private void handleRecommendSpots(List<RecommendSpotInfo> spots) {
		try {
			// An empty result clears the markers but still asks for a regeocode of the current
			// centre, so the spot listener can still receive an address.
			if (spots == null || spots.size() == 0) {
				clearRecommendSpots();
				requestSpotsAt(map.getCameraPosition().target);
				return;
			}
			addSpotsToMap(spots);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the spot markers from new infos in this order: zoom gate, de-duplication, reuse of
	 * spots whose info is unchanged, highlight layout, overlap hiding, ripple, then attach check.
	 * If no spot is attached, a regeocode of the centre follows.
	 */
	private synchronized void addSpotsToMap(List<RecommendSpotInfo> spotInfos) {
		try {
			CameraPosition camera = getCurrentCamera();
			if (camera.zoom < minZoom) {
				// 区域显示就忽略zoom
				if (areaManager == null || !areaManager.isActive()) {
					return;
				}
			}
			if (DebugLog.enabled)
				DebugLog.log("RecommendSpotManager addRecommendSpots size:" + spotInfos.size());

			// The pairwise check runs first so the copying de-duplication only happens when there
			// is a duplicate.
			if (hasDuplicateSpots(spotInfos)) {
				spotInfos = removeDuplicateSpots(spotInfos);
			}

			List<RecommendSpot> adds = clearOutdatedSpots(spotInfos);
			// Cleared after clearOutdatedSpots so the list is rebuilt in the order of spotInfos,
			// reusing the kept objects and creating only missing ones.
			spots.clear();
			RecommendSpot spot = null;
			for (RecommendSpotInfo spotInfo : spotInfos) {
				spot = null;
				if (spotInfo != null) {
					if (adds != null) {
						spot = SpotUtils.findSpot(adds, spotInfo);
					}
					if (spot == null) {
						spot = new RecommendSpot(context, map, spotInfo, options);
						addCameraCallback(spot);
					}
					spots.add(spot);

				}
			}
			setRecommendMarkerPosition();

			calculateMarkerIntersection();

			startRippleAnimation();
			LatLng center = camera.target;
			// A forced attach snaps to spots.get(0) without any distance check.
			boolean ignoreDistance = areaManager.isActive() || adsorbed;
			attached = checkAndAttach(center, spots, ignoreDistance);
			if (DebugLog.enabled)
				DebugLog.log("RecommendSpotManager addRecommendSpots checkAndAttach mIsAttach: "
					+ attached +" mIsAdsorbed:" + adsorbed);
			if (!attached) {
				// 未吸附时继续请求中心点信息
				requestSpotsAt(map.getCameraPosition().target);
			}
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "addRecommendSpots");
		}
	}


	/**
	 * Returns the existing spots whose info is still in the new list (by equals) and destroys and
	 * unregisters the rest; selectedSpot is reset because the new layout decides attachment again.
	 * Returns null on an exception, so the caller then creates every spot anew.
	 */
	private List<RecommendSpot> clearOutdatedSpots(List<RecommendSpotInfo> spotInfos) {
		try {
			selectedSpot = null;
			List<RecommendSpot> adds = new ArrayList<RecommendSpot>();
			List<RecommendSpot> removes = new ArrayList<RecommendSpot>();
			for (RecommendSpot spot : spots) {
				if (spot != null) {
					if (spotInfos.contains(spot.getSpotInfo())) {
						adds.add(spot);
					} else {
						if(cameraCallbacks != null) {
							cameraCallbacks.remove(spot);
						}
						removes.add(spot);
					}
				}
			}

			for (RecommendSpot spot : removes) {
				spot.destroy();
				spots.remove(spot);
			}

			return adds;
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "clearRecommendAddr");
		}
		return null;
	}

	public void addCameraCallback(CameraChangeListener cameraChangeListener) {
		if(cameraCallbacks == null) {
			cameraCallbacks = new ArrayList<CameraChangeListener>();
		}
		if(cameraChangeListener != null) {
			cameraCallbacks.add(cameraChangeListener);
		}
	}

	public void setSpotFilter(SpotFilter filter) {
		this.spotFilter = filter;
	}

	public void setSpotSource(RecommendSpotSource source) {
		if (requestManager != null) {
			requestManager.setSource(source);
		}
	}

	/**
	 * Destroys every marker and empties both the spot and camera-callback lists; used for empty
	 * results, zoom-outs and destroy.
	 */
	public synchronized void clearRecommendSpots() {
		try {
			if (cameraCallbacks != null) {
				cameraCallbacks.clear();
			}
			selectedSpot = null;
			for (RecommendSpot spot : spots) {
				if (spot != null) {
					spot.destroy();
				}
			}
			spots.clear();
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "clearRecommendAddr");
		}
	}

	private boolean hasDuplicateSpots(List<RecommendSpotInfo> spots) {
		boolean dups = false;
		try {
			RecommendSpotInfo info1 = null, info2 = null;
			// Compares every pair by equals; the break leaves only the inner loop, which still
			// gives the same answer.
			for (int i = 0; i < spots.size() - 1; i++) {
				info1 = spots.get(i);
				for (int j = i + 1; j < spots.size(); j++) {
					info2 = spots.get(j);
					if (info1.equals(info2)) {
						dups = true;
						break;
					}
				}
			}
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "isHaveDuplicateName");
		}

		return dups;
	}

	private void startRippleAnimation() {
		if (DebugLog.enabled)
			DebugLog.log("RecommendSpotManager startRippleAnimation");
		if (destroyed) {
			return;
		}

		for (RecommendSpot spot : spots) {
			spot.startRippleAnimation();
		}
	}

	/**
	 * 停止该推荐点的闪烁效果
	 */
	private void stopRippleAnimation() {
		// The selected spot switches to its attach animation; every other spot finishes its
		// ripple.
		try {
			if (destroyed) {
				return;
			}

			for (RecommendSpot spot : spots) {
				if (spot == selectedSpot) {
					spot.startAttachAnimation();
				} else {
					spot.finishRippleAnimation();
				}
			}
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "stopRippleAnimation");
		}
	}

	/**
	 * 计算推荐点的中心点的经纬度
	 * @return 推荐点的中心点的经纬度
	 */
	private LatLng calculateCenter(List<RecommendSpot> ads) {
		// Plain mean of raw degrees: spots at (30.0, 120.0) and (30.2, 120.4) give (30.1, 120.2).
		try {
			double lat = 0;
			double lng = 0;
			for (RecommendSpot spot : ads) {
				LatLng point = spot.getLocation();
				lat += point.latitude;
				lng += point.longitude;
			}

			return new LatLng(lat / ads.size(), lng / ads.size());
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "stopRippleAnimation");
		}

		return null;
	}

	/**
	 * Sets each spot's highlighted flag by longitude. With two spots, the western one gets false
	 * and the eastern one true, e.g. longitudes 120.1 and 120.3 give false then true. With more
	 * spots, those west of the mean longitude get false and the rest keep their earlier flag.
	 */
	private void setRecommendMarkerPosition() {
		try {
			for (RecommendSpot spot : spots) {
				spot.updateBounds();
			}
			List<RecommendSpot> marks = spots;
			LatLng center = calculateCenter(marks);

			if (marks.size() == 2) {
				boolean isLeftMark = marks.get(0).getLocation().longitude < marks.get(1)
						.getLocation().longitude;
				if (isLeftMark) {
					marks.get(0).setHighlighted(false);
					marks.get(1).setHighlighted(true);
				} else {
					marks.get(0).setHighlighted(true);
					marks.get(1).setHighlighted(false);
				}
			} else if (marks.size() > 2) {
				for (RecommendSpot spot : marks) {
					if (spot.getLocation().longitude < center.longitude) {
						spot.setHighlighted(false);
					}
				}
			}

			// 前三个推荐点经度相同时，按纬度排序后交替设置
			if (marks.size() > 2 && Math.abs(marks.get(0).getLocation().longitude - marks.get(1).getLocation().longitude) < 1E-5
					&& Math.abs(marks.get(1).getLocation().longitude - marks.get(2).getLocation().longitude) < 1E-5) {
				// Sorting reorders the shared spots list itself, so the spot at index 0 (the
				// forced-attach target) becomes the southernmost.
				Collections.sort(marks, new LatitudeComparator());
				marks.get(0).setHighlighted(true);
				marks.get(1).setHighlighted(false);
				marks.get(2).setHighlighted(true);
			}
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "setRecommendMarkerPosition");
		}
	}

	/**
	 * Hides overlapping markers greedily: all are shown first, then each still-visible spot hides
	 * every later spot whose bounds overlap it, so earlier list positions win. When attached, the
	 * selected spot is shown again and anything overlapping it is hidden.
	 */
	private synchronized void calculateMarkerIntersection() {
		try {
			List<RecommendSpot> ads = spots;

			// 初始化marker
			for (RecommendSpot spot : ads) {
				spot.updateBounds();
				spot.setVisible(true);
			}

			RecommendSpot marker1 = null, marker2 = null;
			// 遍历有交叉的隐藏
			for (int i = 0; i < ads.size() - 1; i++) {
				marker1 = ads.get(i);
				if (marker1.isVisible()) {
					Rectangle a = marker1.getBounds();
					for (int j = i + 1; j < ads.size(); j++) {
						marker2 = ads.get(j);
						Rectangle b = marker2.getBounds();
						if (isOverlapping(a, b)) {
							// 隐藏与之交叉的Marker
							marker2.setVisible(false);
						}
					}
				}
			}

			if (attached) {
				if (null == selectedSpot || selectedSpot == null) {
					return;
				}
				Rectangle b = selectedSpot.getBounds();
				selectedSpot.setVisible(true);
				for (RecommendSpot spot : ads) {
					if (spot != selectedSpot) {
						if (spot.isVisible()) {
							Rectangle a = spot.getBounds();
							if (isOverlapping(a, b)) {
								spot.setVisible(false);
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "calculateMarkerIntersection");
		}

	}

	/**
	 * 去除重复的推荐点
	 * @param tempAdLBSes 原始数据
	 * @return 去重后的结果
	 */
	private static ArrayList<RecommendSpotInfo> removeDuplicateSpots(
			List<RecommendSpotInfo> tempAdLBSes) {

		// Keeps the first occurrence of each equal info and preserves the input order.
		ArrayList<RecommendSpotInfo> newLBSes = new ArrayList<>();
		for (RecommendSpotInfo lbs : tempAdLBSes) {
			if (!newLBSes.contains(lbs)) {
				newLBSes.add(lbs);
			}
		}
		return newLBSes;
	}

	/**
	 * Two boxes overlap when twice the distance between their centres is less than the sum of
	 * their sizes on both axes; the strict comparison means touching edges do not count. For
	 * example, x ranges [0,10] and [10,20] give |10-30| = 20, which is not < 10+10.
	 */
	private static synchronized boolean isOverlapping(Rectangle a, Rectangle b) {
		return Math.abs((a.left + a.right) - (b.left + b.right)) < ((a.right - a.left) + (b.right - b.left))
				&& Math.abs((a.top + a.bottom) - (b.top + b.bottom)) < ((a.bottom - a.top) + (b.bottom - b.top));
	}

	final class LatitudeComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			RecommendSpot mark1 = (RecommendSpot) o1;
			RecommendSpot mark2 = (RecommendSpot) o2;
			// Sorts by ascending latitude, south first.
			return Double.compare(mark1.getLocation().latitude, mark2.getLocation().latitude);
		}

	}

	public synchronized void onMarkerDrag(Marker marker) {

	}

	// 处理推荐点marker的点击
	private synchronized void handleMarkerClick(Marker marker) {
		if (destroyed) {
			return;
		}
		if (marker == null) {
			return;
		}
		String markerId = marker.getId();
		if (TextUtils.isEmpty(markerId)) {
			return;
		}
		if (this.spots != null && this.spots.size() > 0) {
			try {
				LatLng markerPosition, center;
				double distance;
				// Only the first spot whose marker id matches is handled. If the filter accepts
				// the spot, the caller handles the click; otherwise the spot is attached unforced,
				// with distance measured from the last camera target, or 0 when no camera has been
				// seen.
				for(RecommendSpot spot : spots) {
					if(spot.matchesMarkerId(markerId)) {
						// Clears any attach still in flight so the new attach starts from a clean
						// state.
						setAttaching(false);
						// 过滤器返回true时由外部处理点击
						boolean handled = spotFilter != null && spotFilter.accept(spot.getSpotInfo());
						if (!handled) {
							markerPosition = spot.getLocation();
							CameraPosition cp = cameraPosition;
							if (cp != null) {
								center = cp.target;
								distance = AMapUtils.calculateLineDistance(center, markerPosition);
							}else {
								distance = 0;
								center = markerPosition;
							}

							attachToSpot(center, spot, distance, false);
							// The next finished pan then skips areaManager.updateCenter once, so
							// the centre the click selected is not pushed back into the area
							// logic.
							syncPending = false;
						}
						break;
					}
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void onCameraMoveStart(CameraPosition cp) {

	}

	public synchronized void onCameraMoveEnd(CameraPosition cp) {

	}

	/**
	 * Updates the cached camera and notifies spot callbacks on every move; only a real centre
	 * change during a user move (not an attach move) clears attached.
	 */
	private synchronized void handleCameraChange(CameraPosition cp) {
		if (DebugLog.enabled) {
			DebugLog.log("RecommendSpotManager onCameraChange begin");
		}
		if (destroyed) {
			return;
		}

		this.cameraPosition = cp;

		if (cameraCallbacks != null && !cameraCallbacks.isEmpty()) {
			for (CameraChangeListener callback : cameraCallbacks) {
				callback.onCameraChange();
			}
		}

		if (attaching) { // 吸附到上车点时的移动
			if (DebugLog.enabled) {
				DebugLog.log("RecommendSpotManager onCameraChange isAttaching is " + isAttached() + " return");
			}

			return;
		}

		LatLng latLng = cp.target;
		if (!isLatLngChanged(lastCenter, latLng)) { // 如果地图中心点相同不做处理
			if (DebugLog.enabled) {
				DebugLog.log("RecommendSpotManager onCameraChange  the center is unchanged  return");
			}

			return;
		}

		// Any real pan clears attachment; handleCameraChangeFinish decides whether to attach again.
		attached = false;
	}

	/**
	 * Decides what a finished camera move means. It closes an attach move, relayouts on a
	 * zoom-only change, clears or hides below minZoom, tries a non-forced attach, and otherwise
	 * runs the pin jump, after which spots are requested through latLngCallback.
	 */
	private synchronized void handleCameraChangeFinish(CameraPosition cp, final LatLngCallback latLngCallback) {
		try {
			if (DebugLog.enabled) {
				DebugLog.log("RecommendSpotManager onCameraChangeFinish begin cameraPosition "
						+ cp.target.toString());
			}
			if (destroyed) {
				return;
			}
			this.cameraPosition = cp;
			if (cameraCallbacks != null && !cameraCallbacks.isEmpty()) {
				for (CameraChangeListener callback : cameraCallbacks) {
					callback.onCameraIdle();
				}
			}

			// This is the end of the move attachToSpot started; recording its target as lastCenter
			// keeps the next finish from seeing it as a pan.
			if (attaching) {
				if (DebugLog.enabled) {
					DebugLog.log("RecommendSpotManager onCameraChange isAttaching is " + isAttached() + " return");
				}
				lastCenter = cp.target;
				setAttaching(false);
				return;
			}

			LatLng latLng = cp.target;
			boolean contained = false;
			if (!isLatLngChanged(lastCenter, latLng)) { // 如果地图中心点没有发生改变
				// Same centre means only zoom or tilt changed: below minZoom all but the selected
				// spot are hidden. Otherwise the markers are shown again and their overlaps
				// recomputed, because screen bounds scale with zoom.
				if (cp.zoom < minZoom) {
					if (DebugLog.enabled)
						DebugLog.log("RecommendSpotManager onCameraChangeFinish center is unchange zoom " + cp.zoom
								+ "  hideRecommendMarker");
					hideRecommendMarker();
					return;
				}

				// 地图数据刷新完成，缩放程度变化时，调整上车点显示
				if (DebugLog.enabled) {
					DebugLog.log("RecommendSpotManager onCameraChangeFinish center is unchange zoom " + cp.zoom
							+ "  calculateMarkerIntersection");
				}
				if (spots != null && spots.size() > 0) {
					// 显示上车点
					updateMarkerVisibility();
					// 隐藏交叉的上车点
					calculateMarkerIntersection();
					return;
				} else {
					// With no spots, the camera listener is told and the flow continues to the
					// attach and request steps below.
					notifyCameraListener(cp);
				}
			} else {
				if (DebugLog.enabled)
					DebugLog.log("RecommendSpotManager onCameraChangeFinish center is change cur "
							+ cp.target.toString() + "  last:" + lastCenter);

				// contained lets an active area override the minZoom cut-off below.
				if (areaManager != null) {
					if (syncPending) {
						areaManager.updateCenter(cp.target);
					}
					contained = areaManager.contains(cp.target);
				}
				syncPending = true;
				lastCenter = cp.target;
				// 区域显示就忽略zoom
				if (!contained && cp.zoom < minZoom) {
					if (DebugLog.enabled)
						DebugLog.log("RecommendSpotManager onCameraChangeFinish center is change zoom " + cp.zoom
								+ "  clearRecommendSpots");
					// The regeocode is still requested so an address can be reported while the
					// markers are cleared.
					requestSpotsAt(cp.target);
					clearRecommendSpots();
					notifyCameraListener(cp);
					return;
				}
			}

			if (DebugLog.enabled) {
				DebugLog.log("RecommendSpotManager onCameraChangeFinish update center");
			}

			if (spots != null && !spots.isEmpty()) {
				// A plain pan never forces an attach; it attaches only to the nearest visible spot
				// within adsorbDistance or when the centre lies inside an area.
				attached = checkAndAttach(cp.target, spots, false);
				if (DebugLog.enabled) {
					DebugLog.log("RecommendSpotManager onCameraChangeFinish checkAndAttach " + attached);
				}
				if (attached) {
					return;
				}
				startRippleAnimation();
			}

			// With a live pin, the request waits until the jump animation ends; without one, it is
			// made at once.
			if (pinMarker != null && !pinMarker.isRemoved()) {
				pinJumpAnimation(cp, latLngCallback);
			} else {
				if (DebugLog.enabled)
					DebugLog.log("RecommendSpotManager onCameraChangeFinish requestRecommendSpot ");
				requestRecommendSpot(cp, latLngCallback);
			}
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "onCameraChangeFinish");
		}
	}

	/**
	 * Reads the map camera only once; afterwards the value is refreshed only by the camera
	 * callbacks. Returns null when there is no map.
	 */
	private CameraPosition getCurrentCamera() {
		if (map == null) {
			return null;
		}

		if (cameraPosition == null) {
			cameraPosition = map.getCameraPosition();
		}

		return cameraPosition;
	}

	private void notifyCameraListener(CameraPosition cp) {
		if (cameraListener != null) {
			cameraListener.onCameraChanged(cp);
		}
	}

	private void requestRecommendSpot(final CameraPosition cp, final LatLngCallback latLngCallback) {
		// Below minZoom only the regeocode lookup is made; at or above it, latLngCallback supplies
		// the spot request, which for map callbacks is requestRecommendSpots.
		if (cp.zoom < minZoom) {
			requestSpotsAt(cp.target);
		} else if (latLngCallback != null) {
			latLngCallback.onLatLngReady(cp.target);
		}
	}

	private void pinJumpAnimation(final CameraPosition cp, final LatLngCallback latLngCallback) {
		try {
			if (DebugLog.enabled)
				DebugLog.log("RecommendSpotManager pinJumpAnimation begin");

			if (destroyed) {
				return;
			}

			// An external handler that returns true takes over the jump, and then no request
			// follows from here.
			if (externalHandler != null && externalHandler.handlePinJump(pinMarker, cp.target)) {
				if (DebugLog.enabled)
					DebugLog.log("RecommendSpotManager pinJumpAnimation external already processed");
				return;
			}

			if (pinMarker != null) {
				// Screen y grows downward, so subtracting the offset puts the animation target
				// above the centre.
				Point pinPoint = map.getProjection().toScreenLocation(cp.target);
				pinPoint.y -= getPinOffset(context);
				LatLng mapLatLng = map.getProjection().fromScreenLocation(pinPoint);
				TranslateAnimation markerAnimation = new TranslateAnimation(mapLatLng);
				markerAnimation.setInterpolator(new Interpolator() {
					@Override
					public float getInterpolation(float input) {
						// The curve rises to 0.5 at the midpoint and returns to 0 at the end, so
						// the pin lifts to half the offset and lands back. Trace: input 0 gives 0,
						// 0.25 gives 0.375, 0.5 gives 0.5, 0.75 gives about 0.067, and 1 gives 0.
						double newInput;
						if (input <= 0.5f) {// 前一半时间上升
							newInput = 2 * (0.5 - input) * (0.5 - input);
						} else {// 后一半时间下落
							newInput = Math.sqrt((input - 0.5f) * (1.5f - input));
						}
						return (float) (0.5 - newInput);
					}
				});
				markerAnimation.setDuration(400); // 设置动画时间
				pinMarker.setAnimation(markerAnimation);
				pinMarker.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart() {
					}

					@Override
					public void onAnimationEnd() {
						postOnMainThread(new Runnable() {
							@Override
							public void run() {
								try {
									requestRecommendSpot(cp, latLngCallback);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
				if (DebugLog.enabled)
					DebugLog.log("RecommendSpotManager pinJumpAnimation startAnimation");
				if (requestManager != null) {
					RecommendRequest request = requestManager.getCurrentRequest();
					// Same rule as requestRecommendSpots: when no request is current, the markers
					// are removed before the jump.
					if (request == null) {
						clearRecommendSpots();
					}
				}
				pinMarker.startAnimation();
			}
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "pinJumpAnimation");
		}
	}

	/**
	 * 隐藏除吸附点外的上车点
	 *
	 */
	private void hideRecommendMarker() {
		// When attached, the flags are set through setMarkerVisible; otherwise through setVisible.
		try {
			for (RecommendSpot spot : spots) {
				if (selectedSpot == spot) {
					if (attached) {
						spot.setMarkerVisible(true);
					} else {
						spot.setVisible(true);
					}
				} else {
					if (attached) {
						spot.setMarkerVisible(false);
					} else {
						spot.setVisible(false);
					}
				}
			}
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "hideRecommendMarker");
		}
	}

	/**
	 * 移动地图后将上车点全部显示
	 * 
	 */
	private void updateMarkerVisibility() {
		// Shows every spot again, using setMarkerVisible while attached and setVisible otherwise.
		try {

			for (RecommendSpot spot : spots) {
				if (attached) {
					spot.setMarkerVisible(true);
				} else {
					spot.setVisible(true);
				}
			}
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "pinJumpAnimation");
		}
	}

	/**
	 * Returns whether the centre should count as attached. A forced attach always returns true and
	 * moves the camera to the first spot only if the centre is not already on it. Otherwise
	 * attachment needs adsorption enabled or the centre inside an area, and then targets the
	 * nearest visible spot. With adsorption off and no area, an unchanged selected spot under the
	 * centre stays attached.
	 */
	private boolean checkAndAttach(LatLng center, List<RecommendSpot> spots, boolean forceAttach) {
		try {
			if (spots == null || this.spots.isEmpty()) {
				return false;
			}

			boolean contains = areaManager != null && areaManager.contains(center);
			if (adsorbEnabled || contains || forceAttach) {
				RecommendSpot nearestSpot = spots.get(0);
				if (forceAttach) {
					if (isLatLngChanged(center, nearestSpot.getLocation())) {
						attachToSpot(center, nearestSpot, nearestSpot.getSpotInfo().distance, forceAttach);
					}
					return true;
				}

				double minDistance = -1;

				Point pinPoint = map.getProjection().toScreenLocation(center);

				Point current;
				double distance;
				int counter = 0;
				for (RecommendSpot spot : spots) {
					if (spot.isVisible()) {
						if (distanceMode == AdsorbDistanceMode.PIXELS) {
							current = map.getProjection().toScreenLocation(spot.getLocation());
							// Pixel example: pin at (500, 800) and spot at (530, 840) give
							// sqrt(900 + 1600) = 50, which attaches when adsorbDistance is 50.
							distance = Math.sqrt(Math.pow(pinPoint.x - current.x, 2) + Math.pow(pinPoint.y - current.y, 2));
						} else {
							distance = AMapUtils.calculateLineDistance(spot.getLocation(), center);
						}
						if (counter == 0) {
							minDistance = distance;
							nearestSpot = spot;

							counter++;
						} else {
							if (distance < minDistance) {
								minDistance = distance;
								nearestSpot = spot;
							}
							counter++;
						}
					}
				}

				// Inside an area the nearest spot is taken at any distance. If no spot is visible,
				// minDistance stays -1 and nearestSpot stays the first spot, so isVisible()
				// decides the outcome.
				if (contains || (minDistance <= adsorbDistance && nearestSpot.isVisible())) {
					if (isLatLngChanged(center, nearestSpot.getLocation())) {
						attachToSpot(center, nearestSpot, minDistance, forceAttach);
					}
					return true;
				}
			} else if (selectedSpot != null && !isLatLngChanged(selectedSpot.getLocation(), center)) { // 地图中心点未变,保持吸附
				return true;
			}
		} catch (Throwable e) {
			oz.c(e, getClass().getSimpleName(), "checkAndAttach2");
		}
		return false;
	}

	private void attachToSpot(LatLng center, RecommendSpot spot, double distance, boolean forced) {
		// Set before moving the camera so the camera callbacks it triggers are treated as the
		// attach move and skipped; handleCameraChangeFinish clears the flag.
		setAttaching(true);
		// -1 means no zoom limit; an area limit is raised to at least minZoom, so a limit of 13
		// with minZoom 15 becomes 15.
		float zoomLimit = -1;
		if (areaManager != null) {
			zoomLimit = areaManager.getZoomLimit();
			if (zoomLimit >= 0) {
				zoomLimit = Math.max(minZoom, zoomLimit);
			}
		}
		spot.moveCameraTo(zoomLimit);
		selectedSpot = spot;
		stopRippleAnimation();

		if (spotListener != null) {
			spotListener.onSpotSelected(spot.getSpotInfo());
		}

		RecommendSpotInfo spotInfo = spot.getSpotInfo();
		if (spotInfo != null) {
			// The last argument is 0 for a forced attach and 1 for a distance or click attach.
			BehaviorTracker.trackPickup(context, center, spotInfo.getTitle(), spotInfo.location, distance, distanceMode, forced ? 0 : 1);
		}
	}

	private static boolean isLatLngChanged(LatLng latlng1, LatLng latlng2) {
		// A missing position always counts as changed; otherwise each axis has a 0.000005 degree
		// tolerance, about half a metre of latitude.
		if (latlng1 == null || latlng2 == null) {
			return true;
		}
		if (DebugLog.enabled)
			DebugLog.log("RecommendSpotManager checkLatLngChange before:" + latlng1.toString() + "  after:"
					+ latlng2.toString());
		double gapLng = Math.abs(latlng1.longitude - latlng2.longitude);
		double gapLat = Math.abs(latlng1.latitude - latlng2.latitude);
		if (gapLng <= 0.000005 && gapLat <= 0.000005) {
			return false;
		}
		return true;
	}

	public boolean isAttaching() {
		return attaching;
	}

	private void setAttaching(boolean attaching) {
		this.attaching = attaching;
	}

	public void setAdsorbEnabled(boolean enabled) {
		adsorbEnabled = enabled;
	}

	public void setAdsorbable(boolean adsorbable) {
		this.adsorbable = adsorbable;
	}

	/**
	 * 80 dp rounded half up, e.g. density 1.33125 gives 106.5, which becomes 107 pixels.
	 */
	private static int getPinOffset(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		float dimension = density * 80f;
		return (int) (dimension + 0.5f);
	}

	public void setRecommendCallback(ErrorListener listener) {
		if (requestManager != null) {
			requestManager.setErrorListener(listener);
		}
	}

	public void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}

	public void setRequestCount(int count) {
		this.requestCount = count;
	}

	/**
	 * 设置获取推荐点的请求范围
	 * @param radius
	 */
	public void setRequestRadius(int radius) {
		// Zero or negative radii are ignored and the previous radius is kept.
		if (radius > 0) {
			this.requestRadius = radius;
		}
	}

	public void setAdsorbDistanceMeters(int adsorbDistance) {
		setAdsorbDistance(adsorbDistance, AdsorbDistanceMode.METERS);
	}

	public void setAdsorbDistancePixels(int adsorbDistance) {
		setAdsorbDistance(adsorbDistance, AdsorbDistanceMode.PIXELS);
	}

	/**
	 * The mode is stored first; metre distances are clamped to 5–100 (200 becomes 100, 2 becomes
	 * 5), while pixel distances are stored as given.
	 */
	public void setAdsorbDistance(int adsorbDistance, int mode) {
		this.distanceMode = mode;
		if (this.distanceMode == AdsorbDistanceMode.METERS) {
			adsorbDistance = Math.max(5, Math.min(100, adsorbDistance));
		}
		this.adsorbDistance = adsorbDistance;
	}

	public void setRequestLevel(int level) {
		if (requestManager != null) {
			requestManager.setLevel(level);
		}
	}

	public void setRequestInterval(long interval) {
		if (requestManager != null) {
			requestManager.setInterval(interval);
		}
	}

	public void setSpotListener(SpotListener listener) {
		this.spotListener = listener;
	}

	public void setAreaListener(AreaInfoListener listener) {
		this.areaListener = listener;
	}

	public void addCameraCallbackExternal(ExternalHandler callback) {
		this.externalHandler = callback;
	}

	public boolean selectSpot(String id) {
		if (areaManager != null) {
			// Keeps the camera move that this selection may cause from pushing a centre back into
			// areaManager.updateCenter.
			syncPending = false;
			return areaManager.selectSpot(id);
		}
		return false;
	}

	public Marker getPinMarker() {
		return pinMarker;
	}

	public boolean isAttached() {
		return attached;
	}

	public void setCameraListener(CameraListener listener) {
		this.cameraListener = listener;
	}


	private void requestSpotsAt(LatLng location) {
		// This id is used only to match regeocode replies in initRegeoCallback.
		requestId = location.hashCode();
		if (requestManager != null) {
			requestManager.requestSpots(requestId, location, requestRadius);
		}
	}

	public void destroy() {
		try {
			// The flags are set first, so callbacks still in flight return early; the map
			// listeners stay registered, but their handlers check destroyed.
			enabled = false;
			destroyed = true;
			if (requestManager != null) {
				requestManager.destroy();
				// Setters that go through requestManager become no-ops once it is null.
				requestManager = null;
			}
			
			clearRecommendSpots();

			if (spots != null) {
				spots.clear();
			}

			if (areaManager != null) {
				areaManager.destroy();
			}

			if (pinMarker != null) {
				pinMarker.destroy();
			}

			if(cameraCallbacks != null) {
				cameraCallbacks.clear();
			}

			BehaviorTracker.stopTracking(context, 1);

			spotListener = null;
			externalHandler = null;
			handler = null;

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void postOnMainThread(Runnable runnable) {
		// After destroy the handler is null, so a pin animation that ends later posts nothing.
		if (handler != null) {
			handler.post(runnable);
		}
	}

	private final class MapCameraChangeListener implements AMap.OnCameraChangeListener {

		@Override
		public void onCameraChange(CameraPosition position) {
			handleCameraChange(position);
		}

		@Override
		public void onCameraChangeFinish(CameraPosition position) {
			// The continuation sends the chosen centre to requestRecommendSpots once the pin jump
			// or zoom check allows it.
			handleCameraChangeFinish(position, new LatLngCallback() {
				@Override
				public void onLatLngReady(LatLng latLng) {
					requestRecommendSpots(latLng);
				}
			});
		}
	}

	private final class MarkerClickListener implements AMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			handleMarkerClick(marker);
			// Returning true marks every marker click as handled, including clicks on markers that
			// are not spots.
			return true;
		}
	}

	public class AdsorbDistanceMode {
		public static final int METERS = 1;
		public static final int PIXELS = 2;
	}

	/**
	 * Uses the same values as AdsorbDistanceMode, so either can be passed to setAdsorbDistance.
	 */
	public class AdsorbDistanceUnit {
		public static final int PIXELS = 2;
		public static final int METERS = 1;
	}

	private final class AreaManagerCallback implements AreaManager.AreaManagerListener {
		@Override
		public void onSpotPayload(SpotPayload payload) {
			// Area payload spots take the same path as request results, including clearing on
			// empty and the attach check; the area is reported afterwards.
			handleRecommendSpots(SpotUtils.toSpotInfos(payload.getSpots()));
			if (areaListener != null) {
				areaListener.onAreaSelected(payload.getArea());
			}
		}

		@Override
		public void onCleared() {
			clearRecommendSpots();
		}
	}

	interface LatLngCallback {
		void onLatLngReady(LatLng latLng);
	}

	public interface CameraListener {
		void onCameraChanged(CameraPosition position);
	}

	public interface SpotListener {
		void onSpotSelected(RecommendSpotInfo spot);
		void onRegeocodeAddress(RegeocodeAddress address);
	}

	public interface AreaInfoListener {
		void onAreasUpdated(List<AreaInfo> areas);
		void onAreaSelected(AreaInfo area);
	}

	public interface SpotFilter {
		boolean accept(RecommendSpotInfo spot);
	}

	public interface ExternalHandler {
		boolean handlePinJump(Marker marker, LatLng latLng);
	}

	public synchronized void pause() {
		// paused is a static field on PickupCore, read by the result and regeocode callbacks in
		// this file, which drop replies while it is set.
		PickupCore.paused = true;
	}

	public synchronized void resume() {
		PickupCore.paused = false;
	}

	public String getVersion() {
		return "2.2.1";
	}
}
