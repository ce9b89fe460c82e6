/*
 * Checks whether the app is still in the foreground some time after a deeplink jump. startTracking
 * resets the shared flags and registers this object as a process lifecycle observer. After
 * delayTime, a coroutine switches to Main, sends the "apmError_deeplink_ad" event and unregisters.
 * While tracking is true, the ON_STOP and ON_START callbacks record whether the app went to the
 * background and how long it stayed there. The lifecycle callbacks and the delayed coroutine share
 * these flags, and sendReport clears them after sending.
 */
package com.cytavel.ads.reporter

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.AppHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap

class DeeplinkReportManager : LifecycleObserver {

    /**
     * Gates both lifecycle callbacks, so lifecycle events outside a tracking window change
     * nothing.
     */
    private var tracking = false
    private var backgroundStartTime = 0L
    private var backgroundDuration = 0L
    private var hasBackground: Boolean = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    companion object {
        private const val TAG = "DeeplinkReportManager"
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        // 进入前台
        AdLog.d("OnLifecycleEvent this is top==>前台", TAG)
        // The startTime > 0 check stops a start with no earlier stop from producing an epoch-sized
        // duration; a stop at 1000 and a start at 4000 give 3000.
        if (tracking && backgroundStartTime > 0) {
            backgroundDuration = System.currentTimeMillis() - backgroundStartTime
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        // 进入后台
        AdLog.d("OnLifecycleEvent this is background==>后台", TAG)
        if (tracking) {
            hasBackground = true
            backgroundStartTime = System.currentTimeMillis()
        }
    }

    private fun registerObserver() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun unregisterObserver() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }


    /**
     * 开始追踪，发送数据上报
     * @param context 上下文
     * @param delayTime 延时时间，跳转deeplink后延迟多久获取状态
     */
    fun startTracking(context: Context, bean: HBAdCreativeBean?, deepLinkUrl: String, delayTime: Long) {
        // A negative delay returns before any state is reset or the observer is registered, so no
        // event is sent.
        if (delayTime < 0) {
            return
        }
        hasBackground = false
        tracking = true
        backgroundDuration = 0
        backgroundStartTime = 0
        registerObserver()
        // Taken before launch, so realDuration includes the delay plus dispatch latency: a 3000 ms
        // delay may report 3012.
        val startTime = System.currentTimeMillis()
        scope.launch {
            delay(delayTime)
            // Sending and observer removal run on Main, where androidx LifecycleRegistry requires
            // observer changes to happen.
            withContext(Dispatchers.Main) {
                sendReport(context, bean, deepLinkUrl, startTime, delayTime)
                unregisterObserver()
            }
        }
    }

    private fun sendReport(context: Context, bean: HBAdCreativeBean?, deepLinkUrl: String?, startTime: Long, delayTime: Long) {
        val businessInfo = HashMap<String, String>()
        businessInfo["type"] = "onForeground"
        businessInfo["impid"] = bean?.adUnitId ?: ""
        businessInfo["resourceId"] = bean?.id ?: ""
        businessInfo["originUrl"] = deepLinkUrl ?: ""
        businessInfo["uuid"] = bean?._liveUUID ?: ""
        businessInfo["traceId"] = bean?.traceId ?: ""
        businessInfo["taskId"] = bean?.tracker?.task_id ?: ""

        businessInfo["delayTime"] = delayTime.toString()
        businessInfo["realDuration"] = (System.currentTimeMillis() - startTime).toString()

        // "0" means the app is in the foreground when the report is sent, and "1" means it is not.
        if (isForeground(context)) {
            businessInfo["result"] = "0"
        } else {
            businessInfo["result"] = "1"
        }
        // If the app is still in the background at report time, backgroundDuration is still 0,
        // because it is set only when the app returns to the foreground.
        if (hasBackground) {
            businessInfo["hasBackground"] = "1"
            businessInfo["backgroundDuration"] = backgroundDuration.toString()
        } else {
            businessInfo["hasBackground"] = "0"
        }
        AdLog.d("businessInfo: $businessInfo", TAG)
        AdsManager.instance.trackingListener?.trackEvent("apmError_deeplink_ad", "platform", businessInfo)
        tracking = false
        hasBackground = false
        backgroundDuration = 0
    }

    private fun isForeground(context: Context): Boolean {
        return AppHelper.isAppInForeground(context)
    }


}
