/*
 * Serves one-shot location requests by batching them onto single fixes from the AMap location SDK.
 * requestOnceLocation queues a request. A coroutine started at construction takes a mutex, takes
 * one queued request, puts it back and starts a fix. When the fix arrives, onLocationChanged takes
 * up to MAX_BATCH + 1 queued requests, stores a successful fix as the last location and notifies
 * each still-reachable callback on LocationCoroutineScope. It then releases the mutex so the next
 * fix can start, and requests queued while a fix is running are answered by that same fix.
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class OnceLocationHandler : AMapLocationListener {

    private val requests = Channel<BusinessInfoHolder>(Channel.UNLIMITED)
    private val mInvokeOnceLocationJob: Job
    @Volatile
    private var client: AMapLocationClient? = null
    @Volatile
    private var lastLocation: HLLocation? = null

    private val mutex = Mutex()

    fun getLastLocation() = lastLocation


    /**
     * Calls are serialized, and trySend on the unlimited channel does not suspend, so callers do
     * not block on the queue; its result is ignored.
     */
    @Synchronized
    fun requestOnceLocation(
        businessInfo: HLLocationHandler.BusinessInfo,
        listener: HLLocationHandler.LocationCallback,
        params: HLLocationHandler.LocationParams,
    ) {
        try {
            requests.trySend(
                BusinessInfoHolder(
                    WeakReference(listener),
                    businessInfo.deepCopy(),
                    params.copy(),
                    BusinessInfoHolder.TimeRecord(
                        SystemClock.currentThreadTimeMillis(),
                        SystemClock.elapsedRealtimeNanos(),
                        params.getIntervalMillis()
                    )
                )
            )
            Log.d(
                TAG,
                "getOnceLocation(type = ${businessInfo.type}, scene = ${businessInfo.scene})"
            )
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    /**
     * The client is built lazily on the first start; a failed creation leaves it null, so the next
     * call tries again.
     */
    private fun getClient(): AMapLocationClient? {
        if (client == null) {
            updatePrivacy()
            client = createClient()
        }
        return client;
    }

    private suspend fun drainRequests() {
        while (true) {
            try {
                // 锁在定位回调中释放
                mutex.lock()
                // Suspends until a request is queued; here the request only serves as the trigger
                // to start a fix.
                val request = requests.receive()
                // 放回队列，由定位回调统一取出
                requests.trySend(request)
                // Without a client the elvis branch fails the current batch with code -1 and
                // releases the lock.
                getClient()?.startLocation() ?: onLocationChanged(null)
                Log.d(TAG, "start once location")
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                // Releasing here keeps the loop from suspending forever on the next lock after a
                // failed start.
                if (mutex.isLocked) mutex.unlock()
            }
        }
    }

    private fun createClient(): AMapLocationClient? {
        return try {
            val c = AMapLocationClient(Utils.getApp())
            c.setLocationOption(OPTION)
            c.setLocationListener(this)
            c
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            null
        }
    }

    private fun pollRequests(): List<BusinessInfoHolder> {
        val holders = mutableListOf<BusinessInfoHolder>()
        // Takes up to MAX_BATCH + 1 (101) requests per fix; any left over stay queued and trigger
        // the next fix.
        repeat(MAX_BATCH + 1) {
            try {
                val task = requests.tryReceive().getOrNull()
                if (task != null) {
                    holders.add(task)
                    return@repeat
                } else {
                    return holders
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                return holders
            }
        }
        return holders
    }

    private fun updateLastLocation(location: HLLocation) {
        // Stamps the current elapsed-realtime time when the fix carries none.
        if (location.getElapsedRealtimeNanos() <= 0) {
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos())
        }
        lastLocation = location
    }

    override fun onLocationChanged(l: AMapLocation?) {

        Log.d(TAG, "onLocationChanged")

        try {
            val holders = pollRequests()

            // A null fix or any error code fails the whole batch; a null fix reports -1 with an
            // empty message, and lastLocation is left unchanged.
            if (l == null || l.errorCode != AMapLocation.LOCATION_SUCCESS) {
                holders.forEach {
                    val listener = it.listenerRef.get() ?: return@forEach
                    LocationCoroutineScope.launch {
                        listener.onLocationFail(
                            l?.let { location -> HLLocation.normalizeErrorCode(location.errorCode) } ?: -1,
                            l?.errorInfo ?: ""
                        )
                    }
                }
                return
            }

            val location = HLLocation(l)
            updateLastLocation(location)
            holders.forEach {
                // Callbacks that are no longer reachable are skipped; each live one runs in its
                // own coroutine, so a slow callback does not delay the others or the lock release.
                val listener = it.listenerRef.get() ?: return@forEach
                LocationCoroutineScope.launch {
                    listener.onLocationChanged(location)
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        } finally {
            // Releases the lock taken in drainRequests; the isLocked check avoids the exception
            // Mutex.unlock throws when the mutex is not locked.
            if (mutex.isLocked) mutex.unlock()
        }
    }

    companion object {
        const val TAG: String = "OnceLocationHandler"
        /**
         * Shared by every client: high-accuracy one-shot fixes with address, mock locations
         * allowed; the protocol call is a static setter, not a setting of this option object.
         */
        private val OPTION: AMapLocationClientOption =
            AMapLocationClientOption().apply {
                setMockEnable(true)
                setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS)
                setOnceLocation(true)
                setInterval(INTERVAL_MS)
                setNeedAddress(true)
            }
        const val INTERVAL_MS = 1000L
        const val MAX_BATCH = 100
    }

    /**
     * Placed after all property initializers so the channel and mutex exist when the drain loop
     * starts; the loop runs until its scope is cancelled.
     */
    init {
        mInvokeOnceLocationJob = LocationCoroutineScope.launch {
            drainRequests()
        }
    }
}
