/*
 * Wraps the AMap location SDK to get a single position fix, either through a callback or as a
 * suspending call with a timeout, and to read the last known position. Both fix paths check
 * fine-location permission first. They then build a client and a high-accuracy single-shot option
 * through MapServices, take two option switches from AbTestFlags, and start the client. A fix with
 * error code 0 is passed to the LocationManager singleton. getLastLocation falls back on that
 * singleton when the SDK lookup is skipped or returns nothing.
 */
package com.cytavel.mapbundle

import android.Manifest
import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import com.cytavel.mapbundle.utils.AbTestFlags
import com.cytavel.mapbundle.service.MapServices
import com.cytavel.publicbundle.logger.AppLogger
import com.yanzhenjie.permission.AndPermission
import kotlin.coroutines.resume
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine

object LocationHelper {

  /**
   * 单次定位
   */
  fun getOnceLocation(context: Context, callback: (AMapLocation?) -> Unit) {
    if (!hasLocationPermission(context)) {
      AppLogger.iTag("LocationManager-------- getOnceLocation -------- 没有定位权限")
      callback(null)
      return
    }
    try {
      val locationClient = MapServices.createLocationClient(context)
      val option = MapServices.createLocationOption(1_000L)

      if (option == null) {
        AppLogger.iTag("LocationManager-------- getOnceLocation -------- locationOption == null")
        callback(null)
        return
      }
      option.apply {
        locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        isOnceLocation = true
        isOnceLocationLatest = AbTestFlags.getFlagsOff(context).first
        isLocationCacheEnable = AbTestFlags.getFlagsOn(context).first
      }
      locationClient?.apply {
        setLocationListener {
          // Only fixes with error code 0 are cached in LocationManager, but the callback still
          // receives failed results so the caller can inspect errorCode.
          if (it != null && it.errorCode == 0) {
            LocationManager.getInstance().updateAMapLocation(it)
          }
          callback(it)
          // The client serves a single fix, so it is stopped and destroyed as soon as its first
          // result arrives.
          stopLocation()
          onDestroy()
        }
        setLocationOption(option)
        startLocation()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * 请求定位
   * @param timeout 超时时间，默认10秒
   * @return 定位结果，失败返回null，成功返回AMapLocation实例
   */
  suspend fun requestLocation(context: Context, timeout: Long = 10_000L): AMapLocation? {
    // On timeout this returns null and cancels the inner suspension, which runs the cancellation
    // handler registered below. With the default, a fix arriving after 10 000 ms is dropped.
    return withTimeoutOrNull(timeout) {
      // 实际定位处理
      suspendCancellableCoroutine<AMapLocation?> { cont ->
        if (!hasLocationPermission(context)) {
          AppLogger.iTag("LocationManager-------- getOnceLocationSu -------- 没有定位权限")
          // Resuming a continuation that is already cancelled or resumed is not allowed, so every
          // resume is guarded by isActive.
          if (cont.isActive) {
            cont.resume(null)
          }
          return@suspendCancellableCoroutine
        }
        try {
          val locationClient = MapServices.createLocationClient(context)
          locationClient?.let {
            // Destroys the client when the timeout or the caller cancels before the listener
            // fires.
            cont.invokeOnCancellation {
              locationClient?.onDestroy()
            }
          }
          val option = MapServices.createLocationOption(1_000L)
          if (option == null) {
            locationClient?.onDestroy()
            if (cont.isActive) {
              cont.resume(null)
            }
            return@suspendCancellableCoroutine
          }
          option.apply {
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            isOnceLocation = true
            if (context != null) {
              isOnceLocationLatest = AbTestFlags.getFlagsOff(context).first
              isLocationCacheEnable = AbTestFlags.getFlagsOn(context).first
            }
          }
          locationClient?.setLocationListener {
            if (it != null && it.errorCode == 0) {
              LocationManager.getInstance().updateAMapLocation(it)
            }
            // The listener can fire after the timeout has cancelled the continuation; the guard
            // then skips resume but still releases the client.
            if (cont.isActive) {
              cont.resume(it)
            }
            if (locationClient != null) {
              locationClient.stopLocation()
              locationClient.onDestroy()
            }
          }
          locationClient?.setLocationOption(option)
          locationClient?.startLocation()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
  }

  /**
   * 获取上一次定位信息
   */
  fun getLastLocation(context: Context?): AMapLocation? {
    try {
      // The SDK's last-known lookup runs only when the second value of getFlagsOn is true.
      if (context != null && AbTestFlags.getFlagsOn(context).second) {
        val locationClient = MapServices.createLocationClient(context)
        locationClient?.lastKnownLocation?.let { return it }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return LocationManager.getInstance().getLastLocation()
  }

  /**
   * 判断是否有定位权限
   */
  fun hasLocationPermission(context: Context?): Boolean {
    // A null context is treated as having permission.
    return if (context != null) {
      AndPermission.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)
    } else true
  }

}
