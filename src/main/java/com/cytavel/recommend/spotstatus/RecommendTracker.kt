/*
 * Builds analytics events for the pickup-point recommendation and hot-spot map features and passes
 * each one to HiUbtManager's tracker. Each tracking method fills a ClickButtonEvent, ExposeEvent
 * or plain UbtEvent with business fields, mostly tagging it with the device id under
 * SESSION_ID_KEY, then calls trackEvent. The recommended-points and hot-spot exposure methods do
 * this inside GlobalScope coroutines, so they return before the event is sent, while the rest send
 * on the caller's thread. trackHotSpotApm also stores the latest action source and end time in
 * RequestState for later readers.
 */
package com.cytavel.recommend.spotstatus

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.UbtEvent
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.mapbundle.DeviceIdProvider
import com.cytavel.mapbundle.pickupspot.model.PickupSpotItem
import com.talrelia.cknetworking.util.JsonUtils
import com.cytavel.recommend.model.RecommendPoint
import com.cytavel.recommend.ubt.HLRecExposeShowUbt
import com.cytavel.recommend.ubt.HLRecExposeStickUbt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object RecommendTracker {
  /**
   * The coordinate strings are recorded exactly as given, and start_ad_type is always the constant
   * "3".
   */
  fun trackStartPoint(lat: String, lng: String) {
    HiUbtManager.getInstance().trackEvent(
      ClickButtonEvent(
        "ecoexpress",
        "component_default_page",
        "ecoexpress_addressType"
      ).apply {
        putBusinessInfo("start_ad_type", "3")
        putBusinessInfo("start_lat", lat)
        putBusinessInfo("start_lon", lng)
        putBusinessInfo(SESSION_ID_KEY, DeviceIdProvider.getId())
      }
    )
  }

  /**
   * A null point sends nothing; the page name comes from getPageType, so an unmapped pageType
   * records an empty page string.
   */
  fun trackRecommendedStart(point: RecommendPoint?, pageType: Int) {
    if (point == null) {
      return
    }
    HiUbtManager.getInstance().trackEvent(
      ClickButtonEvent("hitch", getPageType(pageType), "move_from_recommended_starting_point").apply {
        putBusinessInfo("lat", point.mapLat)
        putBusinessInfo("lon", point.mapLon)
        putBusinessInfo("POI_name", point.shortAddr)
        putBusinessInfo("POI_id", point.poiId)
        putBusinessInfo(SESSION_ID_KEY, DeviceIdProvider.getId())
      }
    )
  }

  fun trackRecommendPoints(list: List<PickupSpotItem>, pageType: Int) {
    // Serialising the list runs on Dispatchers.IO and the event is then tracked back on Main; the
    // caller returns before either step.
    GlobalScope.launch(Dispatchers.Main) {
      val event = withContext(Dispatchers.IO) {
        ExposeEvent(
          "hitch",
          getPageType(pageType),
          "recommended_starting_point",
          "recommended_starting_point",
          1
        ).also {
          // If toJson yields null, display_point is recorded as an empty string rather than
          // omitted.
          it.putBusinessInfo("display_point", JsonUtils.toJson(list) ?: "")
          it.putBusinessInfo(SESSION_ID_KEY, DeviceIdProvider.getId())
        }
      }
      HiUbtManager.getInstance().trackEvent(event)
    }
  }

  fun trackHotSpotShow(ubt: HLRecExposeShowUbt) {
    // With no dispatcher given, this coroutine runs on Dispatchers.Default.
    GlobalScope.launch {
      UbtEvent("triggerExpose_hotSpot_show", "hitch").apply {
        putBusinessInfo(SESSION_ID_KEY, DeviceIdProvider.getId())
        putBusinessInfo("isZoom", if (ubt.isZoom) 1 else 0)

        // Builds the joined strings in one pass: indexes are comma-separated and ids
        // semicolon-separated, and count only suppresses the separator before the first spot. For
        // indexes 2 and 5 with ids a and b this gives "2,5" and "a;b"; an empty spot list gives
        // two empty strings.
        var index = ""
        var id = ""
        var count = 0
        for (spot in ubt.spots) {
          if (count != 0) {
            index += ","
            id += ";"
          }
          index += spot.index
          id += spot.id
          count++
        }
        putBusinessInfo("hotSpotIndex", index)
        putBusinessInfo("hotSpotCount", ubt.spots.size)
        putBusinessInfo("rec_exp", id)
        putBusinessInfo("rec_expAoiid", ubt.areaId)
        // Longitude comes first, then latitude.
        putBusinessInfo("mapLocation", "${ubt.mapLng},${ubt.mapLat}")
        putBusinessInfo("version", ubt.extra.version)
        putBusinessInfo("timestamp", "${ubt.extra.timestamp}")
      }.run { HiUbtManager.getInstance().trackEvent(this) }
    }
  }

  fun trackHotSpotStick(ubt: HLRecExposeStickUbt) {
    GlobalScope.launch {
      UbtEvent("triggerExpose_hotSpot_stick", "hitch").apply {
        putBusinessInfo(SESSION_ID_KEY, DeviceIdProvider.getId())
        // Without a stuck spot the id is empty, the location falls back to the map coordinates
        // from ubt, and is_stick is 0.
        putBusinessInfo("mapStickPointid", ubt.spot?.id ?: "")
        putBusinessInfo(
          "mapStickLocation",
          "${ubt.spot?.lng ?: ubt.mapLng},${ubt.spot?.lat ?: ubt.mapLat}"
        )
        putBusinessInfo("is_stick", if (ubt.spot != null) 1 else 0)
        putBusinessInfo("stick_action", ubt.source.value)
        putBusinessInfo("version", ubt.extra.version)
        putBusinessInfo("timestamp", "${ubt.extra.timestamp}")
      }.run { HiUbtManager.getInstance().trackEvent(this) }
    }
  }

  /**
   * Delegates with 0 for both startPointResult and recActionFrom.
   */
  fun trackRecommendTimingDefault(
    useTime: Int,
    pageType: Int,
    mapUseTime: Int,
    locationTime: Long,
    resultTime: Long,
    startTime: Long
  ) {
    trackRecommendTiming(useTime, pageType, mapUseTime, locationTime, resultTime, startTime, 0, 0)
  }

  fun trackRecommendTiming(
    useTime: Int,
    pageType: Int,
    mapUseTime: Int,
    locationTime: Long,
    resultTime: Long,
    startTime: Long,
    startPointResult: Int,
    recActionFrom: Int
  ) {
    // Divides by 1000.0 and clamps negatives to 0.0, so 1500 becomes 1.5 and -20 becomes 0.0.
    var dealTime = if (useTime / 1000.0 < 0) 0.0 else useTime / 1000.0
    var mapTime = if (mapUseTime / 1000.0 < 0) 0.0 else mapUseTime / 1000.0
    ExposeEvent(
      "ecoexpress",
      "component_default_page",
      "ecoexpress_recommendpoint_timelenth",
      "ecoexpress_recommendpoint_timelenth",
      1
    ).apply {
      putBusinessInfo("locationsuccess_timelength", dealTime)
      putBusinessInfo("pagetype", pageType)
      putBusinessInfo("maplocationsuccess_timelength", mapTime)
      // Each timestamp is sent twice as a string, under a plain key and an Org key.
      putBusinessInfo("locationTime", locationTime.toString())
      putBusinessInfo("resultTime", resultTime.toString())
      putBusinessInfo("startTime", startTime.toString())
      putBusinessInfo("locationOrgTime", locationTime.toString())
      putBusinessInfo("resultOrgTime", resultTime.toString())
      putBusinessInfo("startOrgTime", startTime.toString())
      putBusinessInfo(SESSION_ID_KEY, DeviceIdProvider.getId())
    }.run { HiUbtManager.getInstance().trackEvent(this) }
  }

  fun trackRecommendApm(
    pageType: Int,
    locationTime: Long,
    resultTime: Long,
    startTime: Long,
    loadUseTime: Int,
    locationUseTime: Int,
    result: Int
  ) {
    // Negative durations are clamped to 0 but, unlike the timing event, stay whole numbers and are
    // sent as strings.
    val dealLoadUseTime = if (loadUseTime < 0) 0 else loadUseTime
    val dealLocationUseTime = if (locationUseTime < 0) 0 else locationUseTime
    UbtEvent("apm_map_recommend", "ecoexpress").apply {
      putBusinessInfo("recommendLoadRt", "$dealLoadUseTime")
      putBusinessInfo("recommendLocationRt", "$dealLocationUseTime")
      putBusinessInfo("pagetype", pageType)
      putBusinessInfo("result", "$result")
      putBusinessInfo("locationTime", locationTime.toString())
      putBusinessInfo("resultTime", resultTime.toString())
      putBusinessInfo("startTime", startTime.toString())
      putBusinessInfo("locationOrgTime", locationTime.toString())
      putBusinessInfo("resultOrgTime", resultTime.toString())
      putBusinessInfo("startOrgTime", startTime.toString())
      putBusinessInfo(SESSION_ID_KEY, DeviceIdProvider.getId())
    }.run { HiUbtManager.getInstance().trackEvent(this) }
  }

  fun trackHotSpotApm(
    sceneFrom: Int,
    actionFrom: Int,
    startTime: Long,
    endTime: Long,
    result: Int
  ) {
    // RequestState is updated before the event is built, so it holds this call's values even
    // though nothing here reads them back.
    RequestState.actionFrom = actionFrom
    RequestState.lastTime = endTime

    UbtEvent("apm_map_hot_spot", "ecoexpress").apply {
      putBusinessInfo("sceneFrom", sceneFrom)
      putBusinessInfo("actionFrom", actionFrom)
      putBusinessInfo("startTimeLength", startTime.toString())
      putBusinessInfo("endTimeLength", endTime.toString())
      // Not clamped: start 1000 and end 3500 give "2.5", and an end before the start gives a
      // negative value.
      putBusinessInfo("rt", ((endTime - startTime) / 1000.0).toString())
      putBusinessInfo("result", result)
      putBusinessInfo("startOrgTime", startTime.toString())
      putBusinessInfo("endOrgTimeLength", endTime.toString())
      putBusinessInfo(SESSION_ID_KEY, DeviceIdProvider.getId())
    }.run { HiUbtManager.getInstance().trackEvent(this) }
  }

  fun trackRecommendFeedback(
    errorCode: Int? = null,
    exception: Int,
    currPos: HLLatLonPoint
  ) {
    ExposeEvent(
      "ecoexpress",
      "component_default_page",
      "ecoexpress_recommendpoint_feedback",
      "ecoexpress_recommendpoint_feedback",
      1
    ).apply {
      // The errorcode field is added only when a code is passed; the null default leaves it out.
      if (errorCode != null) {
        putBusinessInfo("errorcode", errorCode)
      }
      putBusinessInfo("exception", exception)
      putBusinessInfo("current_lon", currPos.lng)
      putBusinessInfo("current_lat", currPos.lat)
      putBusinessInfo(SESSION_ID_KEY, DeviceIdProvider.getId())
    }.run { HiUbtManager.getInstance().trackEvent(this) }
  }

  /**
   * Unlike most methods here, this event carries no session id.
   */
  fun trackHotSpotShowOrigin(currPos: HLLatLonPoint) {
    HiUbtManager.getInstance().trackEvent(
      UbtEvent("apm_recommend_error", "ecoexpress").apply {
        putBusinessInfo("current_lon", currPos.lng)
        putBusinessInfo("current_lat", currPos.lat)
      }
    )
  }

  fun trackMapOperation(point: RecommendPoint?, pageType: Int) {
    if (point == null) {
      return
    }
    HiUbtManager.getInstance().trackEvent(
      ClickButtonEvent("hitch", getPageType(pageType), "map_operation").apply {
        // Sends both the point's map coordinates and its separate lon/lat fields.
        putBusinessInfo("lon", point.mapLon)
        putBusinessInfo("lat", point.mapLat)
        putBusinessInfo("POI_name", point.shortAddr)
        putBusinessInfo("POI_id", point.poiId)
        putBusinessInfo("POI_lon", point.lon)
        putBusinessInfo("POI_lat", point.lat)
        putBusinessInfo(SESSION_ID_KEY, DeviceIdProvider.getId())
      }
    )
  }

  // Source and end time of the last hot-spot request
  object RequestState {
    /**
     * Stays 3 until trackHotSpotApm first runs.
     */
    var actionFrom: Int = 3

    /**
     * Set when RequestState is first accessed, then overwritten by each trackHotSpotApm call.
     */
    var lastTime: Long = System.currentTimeMillis()
  }

  const val SESSION_ID_KEY: String = "map_session_id"

  /**
   * Returns the event without tracking it or adding a session id, so the caller must add any
   * further fields and send it.
   */
  fun buildMapRequestEvent(sceneType: String): UbtEvent {
    return UbtEvent("triggerExpose_map_request_apm", "ecoexpress").apply {
      putBusinessInfo("sceneType", sceneType)
    }
  }

  /**
   * Only 1, 2 and 6 have page names; any other value maps to an empty string.
   */
  private fun getPageType(pageType: Int): String {
    return when (pageType) {
      1 -> "pax_homepage_new"
      2 -> "ecoexpress_ck_homepage"
      6 -> "app_homepage_new"
      else -> ""
    }
  }
}
