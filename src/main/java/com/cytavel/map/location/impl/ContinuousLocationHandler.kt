/*
 * Keeps one continuous AMap location client shared by all registered consumers, keyed by business
 * type and scene. The synchronized startLocation and stopLocation add or remove a consumer,
 * combine the mock and address flags of all live consumers, and restart the client only when those
 * flags change; removing the last consumer destroys the client. Each SDK callback, fix or error,
 * passes through a throttle that counts down each consumer's interval by the time since the
 * previous callback and delivers on LocationCoroutineScope. Callbacks are held weakly, so
 * consumers whose callback was collected are dropped while iterating.
 */
package com.cytavel.map.location.impl

import android.os.SystemClock
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.Utils
import com.cytavel.map.location.HLLocation
import com.cytavel.map.location.HLLocationHandler
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch

class ContinuousLocationHandler : AMapLocationListener {

    companion object {
        const val TAG = "ContinuousHandler"
        /**
         * Template for every client: mock allowed, high accuracy, repeating updates every 1000 ms;
         * setLocationProtocol is called statically, so it does not depend on this instance.
         */
        private val defaultClientOption = AMapLocationClientOption().apply {
            setMockEnable(true)
            setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS)
            setOnceLocation(false)
            setInterval(1000L)
        }
    }

    /**
     * A second start with the same type and scene replaces the earlier holder instead of adding
     * one.
     */
    private val consumers = ConcurrentHashMap<BusinessIdentity, BusinessInfoHolder>()
    @Volatile
    private var client: AMapLocationClient? = null
    @Volatile
    private var clientOption = defaultClientOption
    var lastLocation: HLLocation? = null
        private set
    @Volatile
    private var lastUpdateNanos: Long = 0L

    /**
     * Builds the client lazily on first use; if creation fails it returns null, callers skip via
     * ?., and the next call tries again.
     */
    private fun ensureClient(): AMapLocationClient? {
        return client ?: run {
            updatePrivacy()
            createClient().also { client = it }
        }
    }

    private fun createClient(): AMapLocationClient? {
        return try {
            // A fresh clone per client keeps the flag changes made in refreshClientOption out of
            // the shared template.
            clientOption = defaultClientOption.clone()
            AMapLocationClient(Utils.getApp()).apply {
                setLocationOption(clientOption)
                setLocationListener(this@ContinuousLocationHandler)
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            null
        }
    }

    private fun addConsumer(
        businessInfo: HLLocationHandler.BusinessInfo,
        callback: HLLocationHandler.LocationCallback,
        params: HLLocationHandler.LocationParams
    ) {
        Log.d(TAG, "addConsumer(type=${businessInfo.type}, scene=${businessInfo.scene})")
        val businessInfoCopy = businessInfo.deepCopy()
        consumers[
            BusinessIdentity(businessInfoCopy.type, businessInfoCopy.scene)
        ] = BusinessInfoHolder(
            WeakReference(callback),
            businessInfoCopy,
            params.copy(),
            BusinessInfoHolder.TimeRecord(
                System.currentTimeMillis(),
                System.nanoTime(),
                params.getIntervalMillis()
            )
        )
    }

    private fun removeConsumer(businessInfo: HLLocationHandler.BusinessInfo) {
        Log.d(TAG, "removeConsumer(type=${businessInfo.type}, scene=${businessInfo.scene})")
        consumers.remove(BusinessIdentity(businessInfo.type, businessInfo.scene))
    }

    /**
     * Returns true only when the combined flags differ from the current option; each flag is an OR
     * over live consumers, so one consumer asking for geo and one not gives needAddress true.
     */
    private fun refreshClientOption(): Boolean {
        // The client is built first so the flags below are compared with the option it uses.
        ensureClient()
        var enableMocks = false
        var enableGeo = false
        forEachActiveConsumer { _, holder ->
            with(holder.params) {
                if (enableGeo || this.isEnableGeo()) {
                    enableGeo = true
                }
                if (enableMocks || isEnableMock()) {
                    enableMocks = true
                }
            }
        }
        if (enableMocks == clientOption.isMockEnable && enableGeo == clientOption.isNeedAddress) {
            return false
        }
        clientOption.apply {
            setMockEnable(enableMocks)
            setNeedAddress(enableGeo)
        }
        ensureClient()?.setLocationOption(clientOption)
        return true
    }

    private fun updateLastLocation(location: HLLocation) {
        // A missing timestamp is replaced with the current boot-relative time, so the stored
        // location always has a positive value.
        if (location.elapsedRealtimeNanos <= 0L) {
            location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        lastLocation = location
    }

    @Synchronized
    fun startLocation(
        businessInfo: HLLocationHandler.BusinessInfo,
        callback: HLLocationHandler.LocationCallback,
        params: HLLocationHandler.LocationParams
    ) {
        addConsumer(businessInfo, callback, params)
        // 检查是否需要更新 option
        val optionChanged = refreshClientOption()
        // 确保 client 是新鲜的
        if (optionChanged) {
            // After an option change the client is stopped and started again so it runs with the
            // new option.
            ensureClient()?.stopLocation()
            ensureClient()?.startLocation()
        }else{
            ensureClient()?.startLocation()
        }
    }

    @Synchronized
    fun stopLocation(businessInfo: HLLocationHandler.BusinessInfo) {
        removeConsumer(businessInfo)
        Log.d(TAG, "stopLocation(type=${businessInfo.type}, scene=${businessInfo.scene})")
        val optionChanged = refreshClientOption()
        // 确保 client 是新鲜的
        if (optionChanged) {
            ensureClient()?.stopLocation()
            ensureClient()?.startLocation()
        }

        // Checked after refreshClientOption, which may have removed stale consumers; clearing
        // client makes the next start build a new one.
        if (consumers.isEmpty()) {
            ensureClient()?.stopLocation()
            ensureClient()?.onDestroy()
            client = null
            Log.d(TAG, "stopLocation(stop LocationManager)")
        }
    }

    // utils
    private inline fun forEachActiveConsumer(action: (BusinessIdentity, BusinessInfoHolder) -> Unit) {
        // The iterator of a ConcurrentHashMap allows remove during iteration, so collected
        // callbacks are purged here and never reach action.
        val iterator = consumers.entries.iterator()
        while (iterator.hasNext()) {
            val consumer = iterator.next()
            if (consumer.value.listenerRef.get() == null) {
                iterator.remove()  // 安全删除
                Log.d(TAG, "Remove listener(type=${consumer.key.type},scene=${consumer.key.scene})")
                continue
            }
            action(consumer.key, consumer.value)
        }
    }

    /**
     * The elapsed time is measured from the previous SDK callback of either kind and applies to
     * every consumer. The first call gives a difference of 0. Example with interval 5000 ms and
     * callbacks 1000 ms apart: remaining goes 5000, 4000, 3000, 2000, 1000, then 0, which is below
     * 1000, so it fires and resets to 5000. An interval under 1000 ms fires on every callback.
     */
    private fun dispatchThrottledConsumers(action: (BusinessIdentity, BusinessInfoHolder) -> Unit) {
        val currentTime = SystemClock.elapsedRealtimeNanos()
        if (lastUpdateNanos == 0L) {
            lastUpdateNanos = currentTime
        }
        val timeDiffMs = (currentTime - lastUpdateNanos) / 1000000 // 转成毫秒
        lastUpdateNanos = currentTime
        forEachActiveConsumer { key, holder ->
            val remaining = holder.timeRecord.remainingIntervalMs - timeDiffMs
            if (remaining < 1000) {
                holder.timeRecord.remainingIntervalMs = holder.params.getIntervalMillis()
                action(key, holder)
            } else {
                holder.timeRecord.remainingIntervalMs = remaining
            }
        }
    }

    private fun dispatchLocation(location: HLLocation) {
        // 更新定位信息
        updateLastLocation(location)
        // 剩余间隔不足 1s 时发送
        dispatchThrottledConsumers { _, holder ->
            holder.listenerRef.get()?.let {
                // Each callback runs in its own coroutine, so a slow or failing consumer does not
                // block this SDK callback or the others.
                LocationCoroutineScope.launch {
                    it.onLocationChanged(location)
                }

            }
        }
    }

    private fun dispatchError(errorCode: Int, errorInfo: String) {
        dispatchThrottledConsumers { _, holder ->
            holder.listenerRef.get()?.let {
                LocationCoroutineScope.launch {
                    it.onLocationFail(errorCode, errorInfo)
                }

            }
        }
    }

    // AMapLocationListener接口实现
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // A null location or a non-zero error code counts as failure; a null location is reported
        // as -1 with empty info.
        if (aMapLocation == null || aMapLocation.errorCode != 0) {
            val errorCode = aMapLocation?.let {
                HLLocation.normalizeErrorCode(aMapLocation.errorCode)
            } ?: -1
            val errorInfo = aMapLocation?.errorInfo.orEmpty()
            dispatchError(errorCode, errorInfo)
            return
        }
        dispatchLocation(HLLocation(aMapLocation))
    }
}
