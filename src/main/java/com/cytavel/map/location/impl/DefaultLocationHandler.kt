/*
 * Shares one LocationManager session among many callers, each keyed by business type and scene.
 * startLocation stores a weakly held callback with its info and params, registers this object as
 * the manager's location and failure listener, and starts the manager. setBusinessInfo removes a
 * key and stops the manager once no keys remain. Location and failure events fan out to each live
 * callback as coroutines, and entries whose callback has been collected are pruned along the way.
 * One-shot requests bypass the map and go through an adapter.
 */
package com.cytavel.map.location.impl

import android.location.Location
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.maps.LocationSource
import com.blankj.utilcode.util.Utils
import com.cytavel.map.location.HLLocation
import com.cytavel.map.location.HLLocationHandler
import com.cytavel.mapbundle.LocationCallback
import com.cytavel.mapbundle.LocationManager
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object DefaultLocationHandler : LocationSource.OnLocationChangedListener,
    HLLocationHandler.LocationController,
    LocationManager.LocationErrorListener {

    /**
     * The key is (type, scene), so a second request with the same pair replaces the first. The
     * callback is held through a WeakReference, so a caller that is garbage collected drops out on
     * the next event or stop. ConcurrentHashMap iterators allow removal during iteration.
     */
    private val listeners =
        ConcurrentHashMap<Pair<HLLocationHandler.BusinessType, String>, Triple<WeakReference<HLLocationHandler.LocationCallback>, HLLocationHandler.BusinessInfo, HLLocationHandler.LocationParams>>()

    /**
     * Also passed to LocationManager's startLocation and stopLocation, so both calls carry the
     * same tag.
     */
    private const val TAG = "LocationHandlerImpl"

    /**
     * 开始定位
     * @param businessInfo 业务信息，唯一确定一个定位请求
     * @param listener 定位回调
     * @param params 定位参数
     */
    @Synchronized
    override fun startLocation(
        businessInfo: HLLocationHandler.BusinessInfo,
        listener: HLLocationHandler.LocationCallback,
        params: HLLocationHandler.LocationParams
    ) {
        // Both the map key and the stored info come from the deepCopy result, not from the
        // caller's object.
        val copy = businessInfo.deepCopy()
        listeners[Pair(copy.type, copy.scene)] =
            Triple(WeakReference(listener), copy, params.copy())
        LocationManager.getInstance().apply {
            this.addMapLocationListener(this@DefaultLocationHandler)
            this.addFailListener(this@DefaultLocationHandler)
            // The interval comes from this request's params, so the most recent startLocation sets
            // it for every registered caller.
            this@apply.setInterval(params.getIntervalMillis())
        }
        // A failure to start is only logged; the entry added above stays in the map.
        try {
            LocationManager.getInstance()
                .startLocation(Utils.getApp().applicationContext, TAG)
            Log.d(TAG, "startLocation(type=${copy.type}, scene=${copy.scene})")
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * 停止定位
     * @param businessInfo 业务信息，唯一确定一个定位请求
     */
    @Synchronized
    override fun setBusinessInfo(businessInfo: HLLocationHandler.BusinessInfo) {
        // Removing an absent pair does nothing, but the sweep and the empty check below still run.
        listeners.remove(Pair(businessInfo.type, businessInfo.scene))
        Log.d(TAG, "stopLocation(type=${businessInfo.type}, scene=${businessInfo.scene})")
        // Sweeps out entries whose callback was collected, so they don't keep the manager running.
        listeners.asIterable().forEach { (pair, triple) ->
            val (reference, _, _) = triple
            if (reference.get() == null) {
                listeners.remove(pair)
                Log.d(TAG, "Remove listener(type=${pair.first},scene=${pair.second})")
            }
        }
        // Listeners are unregistered and the manager stopped only when no entries remain;
        // otherwise the other callers keep receiving updates.
        if (listeners.isEmpty()) {
            LocationManager.getInstance().apply {
                this.removeMapLocationListener(this@DefaultLocationHandler)
                this.removeFailListener(this@DefaultLocationHandler)
                this.stopLocation(TAG)
            }
            Log.d(TAG, "stopLocation(stop LocationManager)")
        }
    }

    /**
     * 将定位事件传递给先前正注册监听位置更新的侦听器。
     *
     * @param block 对每个仍然有效的 listener 调用的回调函数
     */
    private fun dispatchToListeners(block: (Pair<HLLocationHandler.BusinessType, String>, Triple<WeakReference<HLLocationHandler.LocationCallback>, HLLocationHandler.BusinessInfo, HLLocationHandler.LocationParams>) -> Unit) {
        // A cleared reference is removed through the iterator; any other entry is passed to block
        // together with its key.
        listeners.entries.iterator().run {
            while (hasNext()) {
                val entry = next()
                if (entry.value.first.get() == null) {
                    remove()
                    Log.d(TAG, "Remove listener(type=${entry.key.first},scene=${entry.key.second})")
                } else {
                    block.invoke(entry.key, entry.value)
                }
            }
        }
    }

    /**
     * 获取默认一次定位
     * @param businessInfo 业务信息，唯一确定一个定位请求
     * @param listener 定位回调
     * @param params 定位参数
     */
    override fun getOnceLocation(
        businessInfo: HLLocationHandler.BusinessInfo,
        listener: HLLocationHandler.LocationCallback,
        params: HLLocationHandler.LocationParams
    ) {
        try {
            // The callback is wrapped in LocationCallbackAdapter and held strongly for this
            // request; it never enters listeners.
            LocationManager.getInstance()
                .getOnceLocation(Utils.getApp().applicationContext, LocationCallbackAdapter(listener))
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * 获取最近一次定位
     * @return 定位对象
     */
    override fun getLocation(): HLLocation? {
        // Null when the manager has no last location; otherwise the location is wrapped in
        // HLLocation.
        return LocationManager.getInstance().lastLocation?.let {
            HLLocation(it)
        }
    }

    /**
     * 定位变化
     *
     * @param location 定位标准类
     */
    override fun onLocationChanged(location: Location) {
        listeners.entries.iterator().run {
            while (hasNext()) {
                val entry = next()
                if (entry.value.first.get() == null) {
                    remove()
                    Log.d(TAG, "Remove listener(type=${entry.key.first},scene=${entry.key.second})")
                } else {
                    // The reference is read again because it may have cleared since the check.
                    // launch returns at once, so a slow callback does not hold up the loop.
                    entry.value.first.get()?.also { listener ->
                        LocationCoroutineScope.launch { listener.onLocationChanged(HLLocation(location)) }
                    }
                }
            }
        }
    }

    /**
     * 定位失败
     * @param i 错误码
     * @param errInfo 错误信息
     */
    override fun onLocationFail(i: Int, errInfo: String?) {
        listeners.entries.iterator().run {
            while (hasNext()) {
                val entry = next()
                if (entry.value.first.get() == null) {
                    remove()
                    Log.d(TAG, "Remove listener(type=${entry.key.first},scene=${entry.key.second})")
                } else {
                    entry.value.first.get()?.also { listener ->
                        LocationCoroutineScope.launch {
                            // The raw code goes through HLLocation.normalizeErrorCode, and a null
                            // errInfo becomes an empty string.
                            listener.onLocationFail(
                                HLLocation.normalizeErrorCode(
                                    i
                                ), errInfo ?: ""
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Bridges LocationManager's one-shot LocationCallback to an HLLocationHandler callback,
     * posting each result as a coroutine on LocationCoroutineScope.
     */
    class LocationCallbackAdapter(private val listener: HLLocationHandler.LocationCallback) :
        LocationCallback {
        override fun onLocationSuccess(location: AMapLocation) {
            LocationCoroutineScope.launch { listener.onLocationChanged(HLLocation(location)) }
        }

        override fun onLocationFail(code: Int, msg: String) {
            LocationCoroutineScope.launch {
                listener.onLocationFail(
                    HLLocation.normalizeErrorCode(
                        code
                    ), msg
                )
            }
        }
    }
}
