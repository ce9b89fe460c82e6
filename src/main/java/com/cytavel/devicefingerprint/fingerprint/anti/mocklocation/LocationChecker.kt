/*
 * Detects mocked locations by requesting updates from one location provider and passing each fix
 * to a LocationUpdateListener, which reports a result code through onSuccess and then stops
 * updates. The instance from getInstance needs initLocationManager called before checkLocation.
 * checkLocation starts updates at once when permission is held. Otherwise it requests permission
 * first and reports 107 through onFail if permission is denied. A stored collect count of 100 or
 * more blocks requests until the 12-hour reset in startLocationUpdates.
 */
package com.cytavel.devicefingerprint.fingerprint.anti.mocklocation

import android.Manifest
import android.content.Context
import android.location.Criteria
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cytavel.devicefingerprint.fingerprint.anti.b.LocationConfig
import com.cytavel.devicefingerprint.fingerprint.anti.e.LocationStore
import com.cytavel.devicefingerprint.fingerprint.anti.util.PermissionConstants
import com.cytavel.devicefingerprint.fingerprint.anti.util.PermissionUtil
import com.cytavel.publicbundle.preference.PreferenceHelper
import java.util.Date

class LocationChecker private constructor(context: Context) {
    private var context: Context?

    private val tag: String = "mocklocationxxx"

    // 🎯 核心定位管理器
    private lateinit var locationManager: LocationManager
    /**
     * Replaced on each request and removed by stopLocationUpdates, so it must be assigned before
     * the update request is posted.
     */
    private var locationListener: LocationListener? = null


    init {
        this.context = context
    }

    fun initLocationManager() {
        // Without this call, the lateinit access in startLocationUpdates throws, the catch there
        // only prints it, and neither callback runs.
        locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * 检查模拟定位
     */
    fun checkLocation(
        context: Context,
        onSuccess: (Int) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        // Both fine and coarse permission must already be held to skip the permission request;
        // holding only one still goes through requestPermissionAndCheck.
        if (PermissionUtil.hasPermissions(
                *arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        ) {
            startLocationUpdates(context, onSuccess, onFail)
        } else {
            requestPermissionAndCheck(context, onSuccess, onFail)
        }

    }


    private fun createCriteria(): Criteria {
        val criteria = Criteria()
        // 高精度定位
        criteria.accuracy = Criteria.ACCURACY_FINE
        // 不需要海拔
        criteria.isAltitudeRequired = false
        // 不需要方向
        criteria.isBearingRequired = false
        // 允许付费
        criteria.isCostAllowed = true
        // 电量要求
        criteria.powerRequirement = Criteria.POWER_HIGH
        // 不需要速度
        criteria.isSpeedRequired = false

        return criteria
    }

    /**
     * 开始定位更新
     */
    private fun startLocationUpdates(
        context: Context,
        onSuccess: (Int) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        try {
            val collectTime = LocationStore.getCollectTime(context)
            val lastCollectTime =
                PreferenceHelper.getInstance(context, LocationSpeedChecker.PREFS_NAME)
                    .getString(LocationSpeedChecker.KEY_LAST_COLLECT_TIME)

            // At 100 or more, nothing is requested and no callback fires. Example: a last fix 13
            // hours ago gives 46,800,000 ms, which is above 43,200,000, so the count is reset and
            // a later call requests again.
            if (collectTime < 100) {
                LocationStore.incrementCollectCount(context)
                // 获取最佳定位提供者
                val criteria = createCriteria()
                // With enabledOnly set to true, only enabled providers are considered, and the
                // result can be null.
                var bestProvider = locationManager.getBestProvider(criteria, true)
                Log.d(tag, "bestProvider:$bestProvider")

                // 如果没有可用的提供者，使用网络定位
                if (bestProvider.isNullOrEmpty() || bestProvider == LocationManager.PASSIVE_PROVIDER) {
                    // The passive provider only receives fixes that other requesters trigger, so
                    // it is replaced in the same way as a null or empty result.
                    bestProvider = LocationManager.NETWORK_PROVIDER
                }

                Log.d(tag, "bestProvider:$bestProvider")

                // 创建定位监听器
                locationListener = LocationUpdateListener(context, onSuccess, this)

                val finalBestProvider = bestProvider
                // requestLocationUpdates without a Looper argument needs a thread that has a
                // Looper. Posting to the main looper provides one and delivers listener callbacks
                // there. Errors inside this block are printed, not sent to onFail.
                Handler(Looper.getMainLooper()).post {
                    try {
                        requestUpdatesOnMainThread(finalBestProvider)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            } else {
                // The key is written only by LocationSpeedChecker, so before the first fix the
                // stored string may not parse. It is then treated as 0, so the counter resets.
                val lastTimeMillis = lastCollectTime.toLongOrNull() ?: 0L
                val currentTime = Date()
                if ((currentTime.time - lastTimeMillis) > 43200000) {  // 12小时重置
                    LocationStore.resetCollectTime(context)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestUpdatesOnMainThread(bestProvider: String?) {
        locationManager.requestLocationUpdates(
            bestProvider,
            LocationConfig.getMinTime(),
            LocationConfig.getMinDistance(),
            locationListener!!
        )
    }

    /**
     * 权限申请并检测
     */
    private fun requestPermissionAndCheck(
        context: Context,
        onSuccess: (Int) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        // 地理位置权限组
        val locationPermissions: Array<String> =
            PermissionConstants.getPermissions("android.permission-group.LOCATION")
        // onGranted reruns startLocationUpdates with the same callbacks; onDenied reports 107 and
        // requests nothing.
        PermissionUtil.requestPermissions(*locationPermissions)
            .withCallback(object : PermissionUtil.PermissionCallback {
                override fun onGranted() {
                    this@LocationChecker.startLocationUpdates(
                        context,
                        onSuccess,
                        onFail
                    )
                }

                override fun onDenied() {
                    onFail.invoke(107, "位置权限被拒绝")
                }
            }).start()
    }

    fun stopLocationUpdates() {
        try {
            // Avoids the lateinit exception when this is called before initLocationManager; with
            // no stored listener, nothing is removed.
            if (::locationManager.isInitialized) {
                locationListener?.let { locationManager.removeUpdates(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private var instance: LocationChecker? = null

        @JvmStatic
        fun getInstance(context: Context): LocationChecker {
            // Double-checked creation that keeps the context from the first call and ignores
            // contexts passed later.
            if (instance == null) {
                synchronized(LocationChecker::class.java) {
                    if (instance == null) {
                        instance = LocationChecker(context)
                    }
                }
            }
            return instance!!
        }
    }
}
