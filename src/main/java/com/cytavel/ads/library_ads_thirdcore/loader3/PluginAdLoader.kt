/*
 * Loads one native ad through the platform looked up by placementId, caching the adapter once
 * found and holding the Activity only weakly. loadAd checks the Activity and adapter, sets
 * loading, arms a main-looper timeout of expireTime plus one second and starts the adapter. After
 * that, the adapter's callbacks and onTimeout race on the timedOut flag. A success or failure that
 * arrives first removes the timeout message and is reported through AdEventReporter before being
 * posted to the main thread.
 */
package com.cytavel.ads.library_ads_thirdcore.loader3

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.callback.AdLoadRequest
import com.cytavel.ads.library_ads_base.adapter.callback.AdLoader
import com.cytavel.ads.library_ads_base.adapter.callback.AdResultListener
import com.cytavel.ads.library_ads_base.util.ThreadUtils
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.NativeAd
import com.cytavel.ads.library_ads_base.core.ResultCallback
import com.cytavel.ads.library_ads_base.report.AdEventReporter
import com.cytavel.ads.library_ads_thirdcore.PlatformRegistry
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 说明：
 *  按平台 ID 加载单个广告的适配层，带超时控制。
 */
class PluginAdLoader(activity: Activity, private val placementId: String) : AdLoader {

    private var adapter: AdLoadRequest? = null

    private var loading: Boolean = false


    // 外部传入的 Activity（弱引用）
    private val activityRef: WeakReference<Activity> = WeakReference(activity)


    // 公共的保存回调
    private var callback: AdResultListener? = null

    override fun loadAd(
        loaderModel: AdRequest,
        callback: AdResultListener
    ) {
        // The listener is replaced even when the loading check returns early, so a call made
        // during a pending load redirects that load's result to the new listener.
        this.callback = callback

        // loading is true only between the line that sets it and the adapter's onStart or
        // onTimeout, which clear it.
        if (loading) return
        val activity = activityRef.get()
        if (null == activity) {
            ThreadUtils.runOnMain { this.callback?.onAdFailed(-1002, "activity 无效") }
            return
        }
        // 优先复用已获取的适配器
        val nativeAdapter = adapter
            ?: PlatformRegistry.getPlatform(placementId)?.getNativeAdapter(activity)

        // 取第一个广告对象加载
        val requestModel = loaderModel.getFirstAd() ?: return
        // The request takes the first ad's extras and autoPlay, but its placement id comes from
        // this loader.
        val builder = AdRequestInfo.Builder()
        builder.setExtras(requestModel.extras)
        builder.setEnabled(requestModel.autoPlay)
        builder.setPlacementId(placementId)
        val callbackRequestInfo = builder.build(requestModel)
        // 适配器有可能是空，在这里检查
        if (null == nativeAdapter) {
            ThreadUtils.runOnMain {
                this.callback?.onAdFailed(-1000, "$placementId 不存在!")
            }
            return
        }
        // The adapter is cached only after the null check, so a missing platform is looked up
        // again on the next call.
        adapter = nativeAdapter

        loading = true

        scheduleTimeout(requestModel.expireTime)
        // scheduleTimeout installs a fresh AtomicBoolean, so this local ties the callbacks to this
        // request's flag rather than to one that a later loadAd installs.
        val requestTimedOut = timedOut
        // 真正加载广告
        nativeAdapter.load(callbackRequestInfo, object : ResultCallback<NativeAd> {

            override fun onStart() {
                // 开始加载后重置加载标记
                loading = false
            }

            override fun onSuccess(successResult: AdResult<NativeAd>) {
                if (requestTimedOut.get()) {
                    // 已超时则不再回调
                    ThreadUtils.log("请求成功！但是外部已经超时")
                    return
                }
                // Removing the message stops onTimeout from reporting -1007 after a success has
                // already been delivered.
                removeTimeoutMessage()
                AdEventReporter.reportSuccess()
                ThreadUtils.runOnMain {
                    this@PluginAdLoader.callback?.onAdLoaded(successResult)
                }
            }

            override fun onFailure(code: Int, msg: String) {
                if (requestTimedOut.get()) {
                    // 已超时则不再回调
                    ThreadUtils.log("请求失败！但是外部已经超时，$code $msg")
                    return
                }
                removeTimeoutMessage()
                AdEventReporter.reportFailure()
                ThreadUtils.runOnMain {
                    // 让外面知道到底是哪个错误
                    this@PluginAdLoader.callback?.onAdFailed(code, msg)
                }
            }
        })
    }

    // ---------------- 超时控制相关begin ----------------
    private val TIMEOUT_WHAT = 1

    /**
     * The handler is bound to the main looper, so onTimeout always runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 是否已进入“超时态”
    private var timedOut = AtomicBoolean(false)

    private fun scheduleTimeout(expireMs: Long) {
        // 每次开始加载前重置
        timedOut = AtomicBoolean(false)
        // With an expireTime of zero or less no message is posted, so timedOut stays false and
        // only the adapter's answer ends the load.
        if (expireMs <= 0L) return

        // 从消息池获取，target 为 handler
        val msg = Message.obtain(handler) { onTimeout(expireMs) }
        // For example, an expireTime of 5000 fires onTimeout after 6000 ms unless
        // removeTimeoutMessage runs first.
        msg.what = TIMEOUT_WHAT
        // 额外延迟 1 秒
        handler.sendMessageDelayed(msg, expireMs + 1000)
    }

    private fun onTimeout(expireMs: Long) {
        // 让外面知道具体时间
        timedOut.set(true)
        // Clearing loading lets the next loadAd start a new attempt even though the adapter never
        // answered.
        loading = false
        callback?.onAdFailed(
            -1007,
            "内部计算时间广告加载超时! [$expireMs]"
        )
    }

    private fun removeTimeoutMessage() {
        handler.removeMessages(TIMEOUT_WHAT)
    }
    // ---------------- 超时控制相关end ----------------
}
