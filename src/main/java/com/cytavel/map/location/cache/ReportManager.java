/*
 * Turns AMap location fixes into LocationRecord copies, adds each to LocationCache, and sends
 * whatever record the cache picks as a tracking event. One shared instance, built lazily on the
 * first getInstance call, holds a counter that caps the work at 100 fixes, and nothing shown
 * lowers it.
 */
package com.cytavel.map.location.cache;

import com.amap.api.location.AMapLocation;
import com.cytavel.map.location.report.model.LocationRecord;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.UbtEvent;
import com.talrelia.cknetworking.util.JsonUtils;

import java.util.HashMap;

public class ReportManager {

  private int count = 0;
  public static ReportManager getInstance() {
    return InstanceHolder.INSTANCE;
  }
  /**
   * The holder class is loaded only when getInstance first runs, so the singleton is created then.
   */
  private static class InstanceHolder {
    private final static ReportManager INSTANCE = new ReportManager();

  }
  private ReportManager(){

  }

  public int getCount() {
    return count;
  }

  public void reportLocation(AMapLocation location){
    if (location == null) {
      return;
    }
    // After the hundredth accepted fix, every later call returns without caching or tracking
    // anything.
    if (count < 100) {
      count++;
      LocationRecord record = new LocationRecord();
      record.setLatitude(location.getLatitude());
      record.setLongitude(location.getLongitude());
      record.setLocationType(location.getLocationType());
      record.setAccuracy(location.getAccuracy());
      record.setSpeed(location.getSpeed());
      record.setErrorCode(location.getErrorCode());
      record.setGpsAccuracyStatus(location.getGpsAccuracyStatus());
      // Stamped with the device clock at report time, not with the fix's own time.
      record.setTime(System.currentTimeMillis());
      LocationCache.INSTANCE.addLocation(record);
      LocationRecord r = LocationCache.INSTANCE.pickLocation();

      // When pickLocation returns null, no event is tracked for this fix.
      if (r!= null){
        UbtEvent ubtEvent = new UbtEvent("map.location.promote", "platform");
        HashMap<String, String> businessInfo = new HashMap<>();
        businessInfo.put("location_info", JsonUtils.toJson(r));
        ubtEvent.putAllBusinessInfo(businessInfo);
        HiUbtManager.getInstance().trackEvent(ubtEvent);
      }
    }
  }

  public void recordEvent(String action, String desc){
  }
}
