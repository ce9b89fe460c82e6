/*
 * Fetches one Android location fix, preferring GPS, then the network provider, then a recent
 * cached fix, and reports whether a GPS provider exists and how many satellites are visible.
 * requestLocation starts the GPS and network requests in parallel. Each request turns a one-shot
 * LocationManager callback into a suspend call that gives up after 5000 ms. All methods share one
 * lazily resolved LocationManager. Each public method stores the Context it is given before that
 * manager is first read.
 */
package com.cytavel.map.collection

import android.content.Context
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import com.cytavel.publicbundle.logger.AppLogger
import kotlin.coroutines.resume
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class SystemLocationCollector {
    // 系统定位服务
    private val syslocManager by lazy {
        // Resolved only on first access from whatever context is stored then, so a later call with
        // a different Context keeps using the same manager; every public method therefore assigns
        // context before touching this property.
        context?.applicationContext?.getSystemService(Context.LOCATION_SERVICE)
                as LocationManager
    }
    // 运行环境
    private var context: Context? = null

    /**
     * 采集系统定位
     */
    suspend fun requestLocation(context: Context): Location? {
        // Stored for the lazy syslocManager; only the first stored context actually feeds it.
        this.context = context
        // Written inside the launched coroutine and read only after join, so the returned value is
        // whatever the coroutine last assigned.
        var location: Location? = null

        // 使用JobScope，保证代码执行顺序。
        JobScope().launch {
            // 使用deferred.await()替代callback的机制
            val deferredGPS = async {
                // Both requests start at once, so their 5000 ms timeouts overlap and the worst
                // case is about 5 s of waiting plus the cache lookup, not 10 s.
                requestGpsUpdate()
            }
            val deferredNetwork = async {
                requestNetworkUpdate()
            }
            // 优先使用GPS定位，无法获取时使用网络定位
            location = deferredGPS.await()

            // Returning from launch does not cancel deferredNetwork; it stays a child of this job,
            // so join still waits until the network request resolves or times out.
            if (location != null) {
                return@launch
            }
            location = deferredNetwork.await()
            // 当无法获取定位时，使用缓存数据主动采集
            if (location == null) {
                AppLogger.e("系统定位信息采集：定位失败，采集缓存数据")
                // Used only when both live requests return null, and may itself return null if the
                // cached fix is missing or older than 60 s.
                location = getFreshLastKnownLocation()
            }
        }.join()

        return location
    }

    /**
     *  请求GPS定位
     */
    private suspend fun requestGpsUpdate(): Location? {
        // allProviders lists providers known to the device whether or not they are enabled, so an
        // empty list or a missing GPS entry ends the request before any listener is registered.
        val providerList = syslocManager.allProviders
        if (providerList.size == 0) {
            AppLogger.e("系统定位信息采集：无法取得当前定位")
            return null
        }

        if (!providerList.contains(LocationManager.GPS_PROVIDER)) {
            AppLogger.e("系统定位信息采集：无法取得GPS定位")
            return null
        }

        return try {
            // A timeout, or any exception thrown by requestSingleUpdate such as a missing
            // permission, turns into null; the listener is removed when the timeout hits.
            withTimeout(5000L) {
                suspendCancellableCoroutine<Location?> {
                    // The null looper makes the callback arrive on the calling thread's looper.
                    syslocManager.requestSingleUpdate(
                            LocationManager.GPS_PROVIDER,
                            object : LocationListener {
                                init {
                                    it.invokeOnCancellation { syslocManager.removeUpdates(this) }
                                }

                                override fun onProviderEnabled(provider: String) {}

                                override fun onProviderDisabled(provider: String) {}

                                override fun onStatusChanged(
                                        provider: String?,
                                        status: Int,
                                        extras: Bundle?
                                ) {
                                }

                                override fun onLocationChanged(location: Location) {
                                    // After the timeout has cancelled the continuation it is no
                                    // longer active, so a late fix is dropped instead of resuming
                                    // twice.
                                    if (it.isActive) {
                                        it.resume(location)
                                    }
                                }
                            },
                            null
                    )
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     *  请求网络定位
     */
    private suspend fun requestNetworkUpdate(): Location? {
        // Same flow as requestGpsUpdate, but against NETWORK_PROVIDER: null on an empty or
        // unmatched provider list, on timeout, or on any exception.
        val providerList = syslocManager.allProviders
        if (providerList.size == 0) {
            AppLogger.e("系统定位信息采集：无法取得当前定位")
            return null
        }

        if (!providerList.contains(LocationManager.NETWORK_PROVIDER)) {
            AppLogger.e("系统定位信息采集：无法取得网络定位")
            return null
        }

        return try {
            withTimeout(5000L) {
                suspendCancellableCoroutine<Location?> {
                    syslocManager.requestSingleUpdate(
                            LocationManager.NETWORK_PROVIDER,
                            object : LocationListener {
                                init {
                                    it.invokeOnCancellation { syslocManager.removeUpdates(this) }
                                }

                                override fun onProviderEnabled(provider: String) {}

                                override fun onProviderDisabled(provider: String) {}

                                override fun onStatusChanged(
                                        provider: String?,
                                        status: Int,
                                        extras: Bundle?
                                ) {
                                }

                                override fun onLocationChanged(location: Location) {
                                    if (it.isActive) {
                                        it.resume(location)
                                    }
                                }
                            },
                            null
                    )
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 主动采集当前系统缓存定位信息
     */
    private fun getFreshLastKnownLocation(): Location? {
        // Takes the newer of the two cached fixes by their time field and then rejects it if it is
        // too old.
        var bestLocation: Location? = null

        val gpsLocation = syslocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        val netLocation = syslocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

        bestLocation = if (gpsLocation == null) {
            netLocation
        } else {
            if (netLocation == null) {
                gpsLocation
            } else {
                // On equal timestamps GPS wins; for example, with both fixes at time 1000 the GPS
                // fix is chosen.
                if (netLocation.time > gpsLocation.time) {
                    netLocation
                } else {
                    gpsLocation
                }
            }
        }

        return if (bestLocation == null) {
            null
        } else {
            // 取得当前时间，减去最后一次定位的时间，若大于60秒，则认定此次采集不可用，放弃此次数据
            if (System.currentTimeMillis() - bestLocation.time > 60000L) {
                null
            } else {
                bestLocation
            }
        }
    }

    /**
     *  检测GPS是否开启
     */
    fun checkGpsEnabled(context: Context): Int {
        this.context = context
        // Returns -1 for an empty provider list, 1 when a GPS provider is listed, and 0 otherwise;
        // getSatelliteCount only proceeds on 1.
        val providerList = syslocManager.allProviders
        if (providerList.size == 0) {
            AppLogger.e("系统定位信息采集：无法获取GPS开启情况")
            return -1
        }
        if (providerList.contains(LocationManager.GPS_PROVIDER)) {
            return 1
        } else {
            return 0
        }
    }

    /**
     * 获取当前搜索到的卫星数量
     */
    suspend fun getSatelliteCount(context: Context): Int {
        this.context = context
        // 检测GPS是否开启
        val gpsEnabled = checkGpsEnabled(context)
        // -1 means no usable GPS provider, which callers can tell apart from the 0 returned on
        // timeout or error below.
        if (gpsEnabled != 1) {
            AppLogger.e("系统定位信息采集：无法获取卫星信息")
            return -1
        }

        return try {
            withTimeout(5000L) {
                suspendCancellableCoroutine<Int> {
                    // SDK版本不低于24,使用新的回调临时监听
                    if (Build.VERSION.SDK_INT >= 24) {
                        // On API 24 and later the GnssStatus callback is used; older releases fall
                        // back to the GpsStatus listener.
                        syslocManager.registerGnssStatusCallback(
                                object : GnssStatus.Callback() {
                                    init {
                                        it.invokeOnCancellation {
                                            syslocManager.unregisterGnssStatusCallback(this)
                                        }
                                    }

                                    override fun onSatelliteStatusChanged(status: GnssStatus?) {
                                        super.onSatelliteStatusChanged(status)
                                        // Unregistering on the first status keeps this a one-shot
                                        // read, and a null status counts as 0 satellites.
                                        syslocManager.unregisterGnssStatusCallback(this)
                                        if (it.isActive) {
                                            it.resume(status?.satelliteCount ?: 0)
                                        }
                                    }
                                }
                        )
                    } else {
                        syslocManager.addGpsStatusListener(
                                object : GpsStatus.Listener {
                                    init {
                                        it.invokeOnCancellation {
                                            syslocManager.removeGpsStatusListener(this)
                                        }
                                    }

                                    // Any status event, not just a satellite update, triggers the
                                    // read, so the count comes from the status at that moment, and
                                    // the listener is removed first so it fires at most once.
                                    override fun onGpsStatusChanged(event: Int) {
                                        syslocManager.removeGpsStatusListener(this)
                                        if (it.isActive) {
                                            // 根据GpsStatus.Listener的标准，获取卫星
                                            val satelliteCount =
                                                    syslocManager.getGpsStatus(null)?.satellites?.count() ?: 0
                                            it.resume(satelliteCount)
                                        }
                                    }
                                }
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // A timeout after 5000 ms or any thrown exception, such as a missing permission,
            // yields 0 rather than -1.
            0
        }
    }
}
