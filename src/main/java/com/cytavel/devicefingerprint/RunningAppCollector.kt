/*
 * Collects a fingerprint map on the IO dispatcher inside a new background coroutine, but only when
 * EventTracker reports collection as enabled. Each entry is tracked as its own single-entry event
 * under the caller's event name. Any Throwable from collecting or tracking is logged and tracked
 * under FAILED_EVENT.
 */
package com.cytavel.devicefingerprint

import android.content.Context
import android.util.Log
import com.cytavel.devicefingerprint.fingerprint.FingerprintCollector
import com.cytavel.publicbundle.logger.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object RunningAppCollector {
    private val FAILED_EVENT = "android_b_device_fingerprint_collection_failed"

    fun traceRunningAppInfo(context: Context?, eventName: String?) {
        Log.i("okhttp,xxxx/xx", "traceRunningAppInfo/")
        if(!EventTracker.isCollectEnabled()){
            return
        }
        if(eventName.isNullOrEmpty() || context == null){
            return
        }
        CoroutineScope(Dispatchers.Default).launch {
            try {
                // withContext suspends the launched coroutine until collect returns, which keeps
                // the collection work off the default pool.
                val targetMap = withContext(Dispatchers.IO) {
                    FingerprintCollector.collect(context)
                }
                AppLogger.log("okhttp,xxxx/xx", "traceInstalledAppInfo,targetMap.runningMap=$targetMap")
                // A null or empty map tracks nothing; for example, a map with keys a and b leads
                // to two track calls, one per key.
                if (targetMap != null && !targetMap.isEmpty()) {
                    //每个条目单独上报
                    for (entry in targetMap) {
                        val newMap = HashMap<String, String>()

                        newMap[entry.key] = entry.value
                        AppLogger.log("okhttp,xxxx/xx", "traceInstalledAppInfo,newMap.runningMap=$newMap")
                        EventTracker.track(newMap, 0, eventName)

                    }
                }
            }  catch (e: Throwable) {
                AppLogger.log("okhttp,xxxx/xx","采集失败//traceRunningAppInfo,e=" + e.message)
                e.printStackTrace()
                val map = EventTracker.buildErrorMap(e, "[后台正在运行APP采集]未采集到APP时的埋点日志")
                EventTracker.track(map, 0, FAILED_EVENT)
            }
        }
    }
}
