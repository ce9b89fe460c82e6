package com.cytavel.map.location;

import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.cytavel.map.location.cache.ReportManager;
import com.cytavel.mapbundle.service.MapServices;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 定位的封装，支持多个独立的业务同时调用定位SDK。
 */
public class LocationManager implements AMapLocationListener {

  /**
   * Shared with the listener registration log tag below, so filter logs by both names.
   */
  private static final String TAG = "LocationManager";

  private Context context;
  private AMapLocationClient locationClient;
  /**
   * Copy-on-write so listeners can be added or removed while onLocationChanged is iterating.
   */
  private List<LocationListener> listeners = new CopyOnWriteArrayList<>();
  private Set<String> activeKeys = new CopyOnWriteArraySet<>();
  /**
   * Plain HashMap written only from the location callback; keyed by business key, so listeners
   * sharing a key share one throttle.
   */
  private Map<String, Long> lastReportTimes = new HashMap<>();
  private AMapLocationClientOption locationOption;
  private AMapLocation lastLocation;

  private static class InstanceHolder {

    private static final LocationManager INSTANCE = new LocationManager();
  }

  public static LocationManager getInstance() {
    return LocationManager.InstanceHolder.INSTANCE;
  }

  private LocationManager() {
  }

  private void prepareClient(Context context) {
    if (locationClient == null) {
      locationClient = MapServices.createLocationClient(context.getApplicationContext());
      if (locationClient != null) {
        locationClient.setLocationListener(this);
        initLocationOption();
        locationClient.setLocationOption(locationOption);
        ReportManager.getInstance().recordEvent("prepareLocationClient", "prepareLocationClient");
      }
    }
  }

  /**
   * Changes the single shared option, so the interval applies to every business using this client.
   */
  public void setInterval(long interval) {
    initLocationOption();
    locationOption.setInterval(interval);
    if (locationClient != null) {
      locationClient.setLocationOption(locationOption);
    }
    ReportManager.getInstance().recordEvent("setInterval", String.valueOf(interval));

  }

  /**
   * 开启定位。
   */
  public synchronized void startLocation(Context context, String key) {
    // The key is recorded before starting, and a duplicate key is stored once, so one stopLocation
    // call releases it.
    activeKeys.add(key);
    if (locationClient == null || !locationClient.isStarted()) {
      prepareClient(context);
      // prepareClient may leave locationClient null if the factory returns null; nothing starts then.
      if (locationClient != null) {
        locationClient.startLocation();
      }
    }
    ReportManager.getInstance().recordEvent("startLocation", key);
  }

  /**
   * 结束定位。
   */
  public void stopLocation(String key) {
    // Reference-counted by key: the client is stopped and destroyed only when the last active key
    // is removed.
    activeKeys.remove(key);
    if (!activeKeys.isEmpty()) {
      // 还有其他人使用定位
      return;
    }
    if (locationClient != null) {
      locationClient.stopLocation();
      destroyClient();
    }
    ReportManager.getInstance().recordEvent("stopLocation", key);
  }

  public void destroyClient() {
    if (locationClient != null) {
      locationClient.onDestroy();
      locationClient = null;
    }
  }

  public boolean isAMapDataAvailable(Location location) {
    if (location == null) {
      return false;
    }
    return CoordinateConverter.isAMapDataAvailable(location.getLatitude(), location.getLongitude());
  }

  public AMapLocation getLastLocation() {
    return lastLocation;
  }

  @Override
  public void onLocationChanged(AMapLocation location) {
    if (location == null) {
      return;
    }
    lastLocation = location;
    if (listeners != null){
      try {
        for (LocationListener listener : listeners) {
          String businesskey = listener.getBusinessOption().getBusinessKey();
          // Each listener is throttled to its own interval with a floor of 1000 ms. Example: an
          // interval of 500 is raised to 1000, while 3000 is kept.
          Long mInterval =listener.getBusinessOption().getInterval() > 1000 ? listener.getBusinessOption().getInterval() : 1000;
          Long lastReportTime = lastReportTimes.get(businesskey);
          if (lastReportTime == null) {
            // A business with no prior report is treated as last reported at time 0, so its first
            // fix always passes.
            lastReportTime = 0L;
          }
          long time = System.currentTimeMillis() - lastReportTime;
          if (time >= mInterval) {
            try {
              if (location.getErrorCode() == 0) {
                listener.onLocationChanged(location);
                // The throttle time is updated only on success; failures are delivered on every
                // eligible fix without delaying the next success.
                lastReportTimes.put(businesskey, System.currentTimeMillis());
              } else {
                String failInfo = "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo();
                listener.onLocationFail(location.getErrorCode(), location.getErrorInfo());
                Log.e(TAG, failInfo);
              }
            } catch (Exception e) {
              Log.e(TAG, "location changed", e);
            }
          }
        }
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * 注册一个回调处理
   */
  public void addLocationListener(LocationListener listener) {
    if (listener == null) {
      return;
    }
    Log.i("onLocationChanged", "addLocationChangedListener:" + listener.getClass().getName());
    // Duplicate registrations are ignored so a listener is never called twice per fix.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  /**
   * 移除一个已经注册的callback
   */
  public void removeLocationListener(LocationListener listener) {
    if (listener == null) {
      return;
    }
    if (this.listeners == null) {
      return;
    }
    this.listeners.remove(listener);
  }

  private void initLocationOption() {
    // Created once; later calls keep any interval already set through setInterval.
    if (locationOption == null) {
      locationOption = new AMapLocationClientOption();
      // 高精度
      locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
      locationOption.setInterval(1000);
    }
  }

  public void enableBackgroundLocation(int notificationId, Notification notification) {
    if (locationClient != null) {
      locationClient.enableBackgroundLocation(notificationId, notification);
      ReportManager.getInstance().recordEvent("enableBackgroundLocation", "true");
    }
  }

  public void disableBackgroundLocation() {
    if (locationClient != null) {
      locationClient.disableBackgroundLocation(true);
      ReportManager.getInstance().recordEvent("enableBackgroundLocation", "false");
    }
  }

}
