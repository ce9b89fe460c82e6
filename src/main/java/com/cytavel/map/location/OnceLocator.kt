/*
 * Gets one high-accuracy AMap location fix, either through a callback or by suspending. Each call
 * creates its own client with once-location set, and the listener stops and destroys that client
 * before passing on the first location it receives. The suspending form also gives up after ten
 * seconds.
 */
package com.cytavel.map.location

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume

class OnceLocator {
    @Throws(Exception::class)
    fun requestLocation(context: Context, callback: (AMapLocation) -> Unit) {
        val client = AMapLocationClient(context.applicationContext)
        val option = AMapLocationClientOption().apply {
            setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            setOnceLocation(true)
        }
        // Stopping and destroying the client before the callback frees it right after the first
        // fix; the client is not reused.
        client.setLocationListener { location ->
            client.stopLocation()
            client.onDestroy()
            callback(location)
        }
        client.setLocationOption(option)
        client.startLocation()
    }

    suspend fun awaitLocation(context: Context): AMapLocation? {
        // After 10,000 ms withTimeout cancels the suspension and throws
        // TimeoutCancellationException rather than returning null.
        return withTimeout(10_000L) {
            suspendCancellableCoroutine { cont ->
                val client = AMapLocationClient(context.applicationContext)
                val option = AMapLocationClientOption().apply {
                    setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                    setOnceLocation(true)
                }
                val listener = OnceLocationListener(cont)
                client.setLocationListener { location ->
                    client.stopLocation()
                    client.onDestroy()
                    listener.onLocationChanged(location)
                }
                // Runs on timeout or caller cancellation, releasing a client that has not yet
                // delivered a fix.
                cont.invokeOnCancellation {
                    client.stopLocation()
                    client.onDestroy()
                }
                client.setLocationOption(option)
                client.startLocation()
            }
        }
    }

    private class OnceLocationListener(
        private val continuation: CancellableContinuation<AMapLocation?>,
    ) : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation?) {
            // The guard skips resuming once the continuation has been cancelled.
            if (continuation.isActive) continuation.resume(location)
        }
    }
}
