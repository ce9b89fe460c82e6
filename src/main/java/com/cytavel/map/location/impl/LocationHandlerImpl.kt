/*
 * Fronts two lazily built handlers: continuous starts and stops go to ContinuousLocationHandler,
 * and one-shot requests go to OnceLocationHandler. Before a one-shot request, it checks location
 * permission and reuses the newest fix from either handler if that fix is at most MAX_AGE_NANOS
 * old. Results and permission failures reach callbacks as coroutines on LocationCoroutineScope.
 */
package com.cytavel.map.location.impl

import android.os.SystemClock
import com.blankj.utilcode.util.Utils
import com.cytavel.map.location.HLLocation
import com.cytavel.map.location.HLLocationHandler
import kotlinx.coroutines.launch

class LocationHandlerImpl : HLLocationHandler.LocationController {
    companion object {
        const val TAG = "HLLocationHandlerImplNew"

        const val PERMISSION_DENIED_MESSAGE = "无定位权限或未开启定位服务"

        /**
         * 超过该时间则再发起一次定位请求
         */
        const val MAX_AGE_NANOS = 1000 * 1000_000L

    }

    /**
     * Both handlers are created on first use; getLocation reads both, so it builds them if they
     * don't exist yet.
     */
    private val cacheHandler by lazy { ContinuousLocationHandler() }

    private val onceHandler by lazy { OnceLocationHandler() }

    /**
     * 开始定位
     * @param businessInfo 业务信息，唯一确定一个定位请求
     * @param listener 定位回调
     * @param params 定位参数
     */
    override fun startLocation(
        businessInfo: HLLocationHandler.BusinessInfo,
        listener: HLLocationHandler.LocationCallback,
        params: HLLocationHandler.LocationParams
    ) {
        val app = Utils.getApp()
        // A null app skips the permission check. A missing permission is reported with code 12 and
        // PERMISSION_DENIED_MESSAGE, and the request is then forwarded to cacheHandler.
        if (app != null && !hasLocationPermission(app)) {
            LocationCoroutineScope.launch { listener.onLocationFail(12, PERMISSION_DENIED_MESSAGE) }
        }
        cacheHandler.startLocation(businessInfo, listener, params)
    }

    /**
     * 停止定位
     */
    override fun setBusinessInfo(businessInfo: HLLocationHandler.BusinessInfo) {
        cacheHandler.stopLocation(businessInfo)
    }

    /**
     * 获取一次定位
     * @param businessInfo 业务信息，唯一确定一个定位请求
     * @param listener 定位回调
     * @param params 定位参数
     */
    override fun getOnceLocation(
        businessInfo: HLLocationHandler.BusinessInfo,
        listener: HLLocationHandler.LocationCallback,
        params: HLLocationHandler.LocationParams
    ) {
        val app = Utils.getApp()
        // As in startLocation, a null app is treated as permitted.
        if (app == null || hasLocationPermission(app)) {
            val lastLocation = getLocation()
            // MAX_AGE_NANOS is 1000 × 1,000,000 ns, which is one second. A fix that is 400,000,000
            // ns old is delivered straight away, while a fix that is 1.5 s old, or no fix at all,
            // triggers a new one-shot request.
            if (lastLocation != null && SystemClock.elapsedRealtimeNanos() - lastLocation.elapsedRealtimeNanos <= MAX_AGE_NANOS) {
                LocationCoroutineScope.launch { listener.onLocationChanged(lastLocation) }
            } else {
                onceHandler.requestOnceLocation(businessInfo, listener, params)
            }
        } else {
            LocationCoroutineScope.launch {
                listener.onLocationFail(
                    12,
                    PERMISSION_DENIED_MESSAGE
                )
            }
        }
    }

    /**
     * 获取最近一次定位
     * @return 定位对象
     */
    override fun getLocation(): HLLocation? {
        val cacheLocation = cacheHandler.lastLocation
        val onceLocation = onceHandler.getLastLocation()

        // Picks the newer of the two fixes by elapsedRealtimeNanos. If one is null, the other is
        // returned, and on equal timestamps onceLocation wins.
        return if (cacheLocation == null && onceLocation == null) {
            null
        } else if (cacheLocation == null || onceLocation == null) {
            cacheLocation ?: onceLocation

        } else if (cacheLocation.elapsedRealtimeNanos > onceLocation.elapsedRealtimeNanos) {
            cacheLocation
        } else {
            onceLocation
        }
    }
}
