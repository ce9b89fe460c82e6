/*
 * Sends ad tracking for creatives. Each public report method first fires miaozhen and thirdMonitor
 * tracker URLs for partner-plan creatives, then passes the event to the CreativeReporter
 * registered in REPORTERS for the creative's advertiser. Tracker URLs go through replaceMacros,
 * which runs the device-level resolveMacros and then fills in the creative's size and click
 * values. sendTrackRequest then issues a GET or an empty-JSON POST with the OkHttp client from
 * RetrofitAdConfig. When a tracker's monitoringScope lists the report key, a UbtEvent carries the
 * original and replaced URL and is dispatched with a result code. The isThirdInstalled and
 * isThirdInvoked flags stop later install and invoke reports for a bean, and reportDeeplink chains
 * these reports with a delayed foreground check on the main thread.
 */
package com.cytavel.ads.reporter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.TrackInfo
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.DensityUtils
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.AndroidIdHelper
import com.cytavel.ads.util.AppHelper
import com.cytavel.ads.util.HashHelper
import com.cytavel.ads.util.NetworkInfoHelper
import com.cytavel.ads.util.UrlEncodeHelper
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.deviceinfo.util.DeviceInfoPrefs
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

object AdTrackReporter {

    /**
     * Maps an advertiser name to its reporter. registerReporter fills it, and every public report
     * method reads it. An advertiser with no entry gets only a log line instead of a reporter
     * call.
     */
    private val REPORTERS = HashMap<String, CreativeReporter>()
    /**
     * Main-looper handler. It is used only to run the third-party invoke check 3500 ms after
     * reportDeeplink.
     */
    private val MAIN_HANDLER = Handler(Looper.getMainLooper())

    // ============================ 秒针 Key =========================
    // app 安装监测URL集合
    private const val APP_INSTALLED_TRACKERS_KEY = "appInstalledTrackers"

    // app 反安装监测URL集合
    private const val APP_UNINSTALLED_TRACKERS_KEY = "appUnInstalledTrackers"

    // app 唤起成功监测URL集合
    private const val APP_INVOKE_SUCCESS_TRACKERS_KEY = "appInvokeSuccessTrackers"

    // app 唤起失败监测URL集合
    private const val APP_INVOKE_FAILED_TRACKERS_KEY = "appInvokeFailedTrackers"

    // ============================ 秒针 keys =========================
    private const val CLICK_TRACKER_KEY = "clickTracker"
    /**
     * Scope keys: createScopedEvent builds a telemetry event only when a tracker's monitoringScope
     * contains the key. The singular keys go with the miaozhen tracker, and the plural keys go
     * with the thirdMonitor collections.
     */
    private const val EXPOSE_TRACKER_KEY = "exposeTracker"
    private const val CLICK_TRACKERS_KEY = "clickTrackers"
    private const val EXPOSE_TRACKERS_KEY = "exposeTrackers"

    // 监测错误码
    private const val CODE_SUCCESS = "0"
    /**
     * Written as "code" into the event: -1 when the url or the replaced url is blank, -2 when the
     * request fails, -3 when the HTTP status is not successful, and 0 on success.
     */
    private const val CODE_EMPTY_URL = "-1"
    private const val CODE_REQUEST_FAILED = "-2"
    private const val CODE_HTTP_FAILED = "-3"

    private const val DEEPLINK_DELAY_DEFAULT_MS = 2000L
    /**
     * Read once, on first use, from the Platform module under deeplink_jump_failed_delay_time. It
     * falls back to 2000 ms when the lookup gives null. A negative value makes reportDeeplinkJump
     * do nothing.
     */
    private val deeplinkDelayLazy: Long by lazy {
        val delayTime = ConfigCenterManager.requireInstance().getModuleConfig("Platform")
            .getNumber("deeplink_jump_failed_delay_time", DEEPLINK_DELAY_DEFAULT_MS)
        delayTime?.toLong() ?: DEEPLINK_DELAY_DEFAULT_MS
    }

    private fun getDeeplinkDelay(): Long {
        return deeplinkDelayLazy
    }

    /**
     * Device-level macros. resolveMacros fills these in any URL.
     */
    private const val OS_TOKEN = "__OS__"
    private const val IP_TOKEN = "__IP__"
    private const val OAID_TOKEN = "__OAID__"
    private const val ANDROID_ID_TOKEN = "__ANDROIDID__"
    private const val ANDROID_ID1_TOKEN = "__ANDROIDID1__"
    private const val APP_TOKEN = "__APP__"
    private const val TS_TOKEN = "__TS__"
    private const val REQUEST_ID_TOKEN = "__REQUESTID__"
    private const val UA_TOKEN = "__UA__"
    private const val H_SECOND_TOKEN = "__H_SECOND__"
    private const val H_TIMESTAMP_TOKEN = "__H_TIMESTAMP__"

    /**
     * Creative-level macros, filled by replaceMacros from the bean's _thirdTrackerParam. The _PT_
     * variants stand for the same values passed through DensityUtils.toPx.
     */
    private const val REQ_WIDTH_TOKEN = "__REQ_WIDTH__"
    private const val REQ_HEIGHT_TOKEN = "__REQ_HEIGHT__"
    private const val WIDTH_TOKEN = "__WIDTH__"
    private const val HEIGHT_TOKEN = "__HEIGHT__"
    private const val DOWN_X_TOKEN = "__DOWN_X__"
    private const val DOWN_Y_TOKEN = "__DOWN_Y__"
    private const val UP_X_TOKEN = "__UP_X__"
    private const val UP_Y_TOKEN = "__UP_Y__"
    private const val SCREEN_DX_TOKEN = "__SCREEN_DX__"
    private const val SCREEN_DY_TOKEN = "__SCREEN_DY__"
    private const val SCREEN_UX_TOKEN = "__SCREEN_UX__"
    private const val SCREEN_UY_TOKEN = "__SCREEN_UY__"
    private const val UP_TIME_TOKEN = "__UP_TIME__"
    private const val DOWN_TIME_TOKEN = "__DOWN_TIME__"
    private const val WIDTH_PT_TOKEN = "__WIDTH_PT__"
    private const val HEIGHT_PT_TOKEN = "__HEIGHT_PT__"
    private const val DOWN_X_PT_TOKEN = "__DOWN_X_PT__"
    private const val DOWN_Y_PT_TOKEN = "__DOWN_Y_PT__"
    private const val UP_X_PT_TOKEN = "__UP_X_PT__"
    private const val UP_Y_PT_TOKEN = "__UP_Y_PT__"
    private const val SCREEN_DX_PT_TOKEN = "__SCREEN_DX_PT__"
    private const val SCREEN_DY_PT_TOKEN = "__SCREEN_DY_PT__"
    private const val SCREEN_UX_PT_TOKEN = "__SCREEN_UX_PT__"
    private const val SCREEN_UY_PT_TOKEN = "__SCREEN_UY_PT__"


    /**
     * 注册广告主上报实现
     */
    fun registerReporter(advertiser: String, reporter: CreativeReporter) {
        // A repeated advertiser name is ignored, so the first reporter registered for it stays in
        // effect.
        if (REPORTERS.containsKey(advertiser)) {
            AdLog.d("已经注册过改广告主，不需要重复注册！")
            return
        }

        REPORTERS[advertiser] = reporter
    }

    fun reportWithUrl(context: Context, bean: HBAdCreativeBean?, url: String?, advName: String = "", requestId: String? = null) {
        var rpUrl: String? = url

        // Blank URLs skip macro replacement and reach the reporter unchanged.
        if (!rpUrl.isNullOrBlank()) {
            // The bean's _liveUUID takes priority; the requestId argument is used only when the
            // bean or its _liveUUID is null.
            rpUrl = replaceMacros(context, rpUrl, bean?._liveUUID ?: requestId, bean)
        }
        // Falls back to advName when the bean or its advertiser is null. For example, a null bean
        // with advName "x" uses the reporter registered for "x".
        val reporter = REPORTERS[bean?.advertiser ?: advName]
        if (reporter == null) {
            AdLog.d("上报异常，未找到reporter ${bean?.advertiser}")
        } else {
            reporter.prepareSplash(context, rpUrl)
        }
    }

    /**
     * 上报曝光
     */
    fun reportExposure(context: Context, persisted: Boolean, bean: HBAdCreativeBean?) {
        if (bean == null) {
            return
        }

        val reporter = REPORTERS[bean.advertiser]
        // 合作方案 且 未曝光
        if (bean.partnersPlan && !bean.isExposure) {
            //首次获取到曝光同时上报秒针首次曝光
            var mzBean = bean.trackerInfo?.miaozhen
            if (mzBean != null) {
                AdLog.d("秒针曝光 requestId：" + bean._liveUUID)
                val exposeTrackerEvent = createScopedEvent(mzBean.monitoringScope, EXPOSE_TRACKER_KEY)
                // The miaozhen request is sent even when the scope lacks exposeTracker and the
                // event is null. Only the telemetry depends on the scope.
                sendTrackRequest(context, mzBean.exposeTracker, bean._liveUUID, false, bean, exposeTrackerEvent)
            }
            // 第三方曝光上报
            val thirdBean = bean.trackerInfo?.thirdMonitor
            if (thirdBean != null) {
                // 曝光不存在链接时仅上报埋点
                if (thirdBean.exposeTrackers?.trackerUrls.isNullOrEmpty()) {
                    val event = createScopedEvent(thirdBean.monitoringScope, EXPOSE_TRACKERS_KEY)
                    if (event != null) {
                        sendTrackRequest(context, null, bean._liveUUID, false, bean, event)
                    }
                }

                // 上报各集合中的曝光上报数据
                thirdBean.exposeTrackers?.trackerUrls?.forEach {
                    // Each URL gets its own event because sendTrackRequest writes URL-specific
                    // fields and a result code into it.
                    val event = createScopedEvent(thirdBean.monitoringScope, EXPOSE_TRACKERS_KEY)
                    val isPost = isPostMethod(thirdBean, thirdBean.exposeTrackers)
                    sendTrackRequest(context, it, bean._liveUUID, isPost, bean, event)
                }
            }
        }

        // The advertiser's reporter is called whether or not partner tracking ran.
        if (reporter == null) {
            AdLog.d("上报异常，未找到reporter ${bean.advertiser}")
        } else {
            reporter.updateSplash(context, persisted, bean)
        }
    }

    /**
     * Shared by reportClick and reportWithExtend, which call it after rewriteLink. With no
     * miaozhen bean the scope is null, so the event is null. sendTrackRequest then returns at its
     * blank-url check without sending or dispatching anything.
     */
    private fun reportPartnerClick(context: Context, bean: HBAdCreativeBean?) {
        if (bean == null) {
            return
        }

        // 合作方案 且 未点击
        if (bean.partnersPlan && !bean.isClick) {
            //秒针点击
            AdLog.d("秒针点击 requestId：" + bean._liveUUID)
            val mzBean = bean.trackerInfo?.miaozhen
            val event = createScopedEvent(mzBean?.monitoringScope, CLICK_TRACKER_KEY)
            sendTrackRequest(context, mzBean?.clickTracker, bean._liveUUID, false, bean, event)

            // 第三方点击上报
            val thirdBean = bean.trackerInfo?.thirdMonitor
            if (thirdBean != null) {
                // 点击不存在链接时仅上报埋点
                if (thirdBean.clickTrackers?.trackerUrls.isNullOrEmpty()) {
                    val event = createScopedEvent(thirdBean.monitoringScope, CLICK_TRACKERS_KEY)
                    if (event != null) {
                        sendTrackRequest(context, null, bean._liveUUID, false, bean, event)
                    }
                }

                // 上报各集合中的点击上报数据
                thirdBean.clickTrackers?.trackerUrls?.forEach {
                    val event = createScopedEvent(thirdBean.monitoringScope, CLICK_TRACKERS_KEY)
                    val isPost = isPostMethod(thirdBean, thirdBean.clickTrackers)
                    sendTrackRequest(context, it, bean._liveUUID, isPost, bean, event)
                }
            }
        }
    }

    fun reportClick(context: Context, bean: HBAdCreativeBean?) {
        if (bean == null) {
            return
        }

        // Rewrites bean.link in place before the reporter reads it, so showSplash receives the
        // link with its macros resolved.
        rewriteLink(context, bean)

        reportPartnerClick(context, bean)

        val reporter = REPORTERS[bean.advertiser]
        if (reporter == null) {
            AdLog.d("上报异常，未找到reporter ${bean.advertiser}")
        } else {
            reporter.showSplash(context, bean.link, bean)
        }
    }

    fun reportWithExtend(context: Context, bean: HBAdCreativeBean?, extend: ReportPayload) {
        if (bean == null) {
            return
        }

        // Same in-place link rewrite as reportClick, so loadCreative sees the resolved bean.link.
        rewriteLink(context, bean)

        reportPartnerClick(context, bean)

        val reporter = REPORTERS[bean.advertiser]
        if (reporter == null) {
            AdLog.d("上报异常，未找到reporter ${bean.advertiser}")
        } else {
            reporter.loadCreative(context, bean, extend)
        }
    }

    /**
     * 上报第三方 app 安装
     */
    fun reportThirdPartyInstall(context: Context, bean: HBAdCreativeBean?, installed: Boolean) {
        if (bean == null) {
            return
        }

        // 合作方案 且 第三方状态未更新、没有上报数据
        if (bean.partnersPlan && !bean.isThirdInstalled) {
            val thirdBean = bean.trackerInfo?.thirdMonitor
            if (thirdBean == null) {
                // do nothing
            } else {
                var event: UbtEvent? = null
                // installed=true uses appInstalledTrackers and its scope key; installed=false uses
                // appUnInstalledTrackers and its key.
                val thirdUrl = if (installed) {
                    event = createScopedEvent(thirdBean.monitoringScope, APP_INSTALLED_TRACKERS_KEY)
                    thirdBean.appInstalledTrackers
                } else {
                    event = createScopedEvent(thirdBean.monitoringScope, APP_UNINSTALLED_TRACKERS_KEY)
                    thirdBean.appUnInstalledTrackers
                }
                // 安装状态不存在链接时仅上报埋点
                if (thirdUrl?.trackerUrls.isNullOrEmpty() && event != null) {
                    sendTrackRequest(context, null, bean._liveUUID, false, bean, event)
                }

                // 上报各集合中的第三方安装或反安装上报数据
                thirdUrl?.trackerUrls?.forEach {
                    val isPost = isPostMethod(thirdBean, thirdUrl)
                    // A fresh event is built for each URL, as in reportExposure, rather than
                    // reusing the placeholder event above.
                    val urlEvent = createScopedEvent(thirdBean.monitoringScope, if (installed) APP_INSTALLED_TRACKERS_KEY else APP_UNINSTALLED_TRACKERS_KEY)
                    if (isPost) {
                        sendTrackRequest(context, it, bean._liveUUID, true, bean, urlEvent)
                    } else {
                        sendTrackRequest(context, it, bean._liveUUID, false, bean, urlEvent)
                    }
                }
            }
        }

        // Set even when partnersPlan is false or thirdMonitor is null, so any later install report
        // for this bean is skipped.
        if (!bean.isThirdInstalled) {
            bean.isThirdInstalled = true
        }
    }

    /**
     * 上报第三方 app 唤起。
     */
    fun reportThirdPartyInvoke(context: Context, bean: HBAdCreativeBean?, invokeSuccess: Boolean) {
        if (bean == null) {
            return
        }

        // 合作方案 且 第三方状态未更新、没有上报数据
        if (bean.partnersPlan && !bean.isThirdInvoked) {
            val thirdBean = bean.trackerInfo?.thirdMonitor
            if (thirdBean == null) {
                // do nothing
            } else {
                var event: UbtEvent? = null
                val thirdUrl = if (invokeSuccess) {
                    event = createScopedEvent(thirdBean.monitoringScope, APP_INVOKE_SUCCESS_TRACKERS_KEY)
                    thirdBean.appInvokeSuccessTrackers
                } else {
                    event = createScopedEvent(thirdBean.monitoringScope, APP_INVOKE_FAILED_TRACKERS_KEY)
                    thirdBean.appInvokeFailedTrackers
                }
                // 没有链接时仅上报埋点
                if (thirdUrl?.trackerUrls.isNullOrEmpty() && event != null) {
                    sendTrackRequest(context, null, bean._liveUUID, false, bean, event)
                }

                // 上报各集合中的第三方唤起成功或失败上报数据
                thirdUrl?.trackerUrls?.forEach {
                    val isPost = isPostMethod(thirdBean, thirdUrl)
                    val urlEvent = createScopedEvent(thirdBean.monitoringScope, if (invokeSuccess) APP_INVOKE_SUCCESS_TRACKERS_KEY else APP_INVOKE_FAILED_TRACKERS_KEY)
                    sendTrackRequest(context, it, bean._liveUUID, isPost, bean, urlEvent)
                }
            }
        }

        // Set on every path, so only the first invoke result for a bean, success or failure, is
        // ever tracked.
        if (!bean.isThirdInvoked) {
            bean.isThirdInvoked = true
        }
    }

    /**
     * A non-empty specifyHttpMethod on the collection overrides globalHttpMethod. For example,
     * specify "" with global "POST" gives true, and specify "GET" with global "POST" gives false.
     * The comparison is case-sensitive, so "post" means GET.
     */
    private fun isPostMethod(globaBean: TrackInfo.TrackerMonitorBean?, method: TrackInfo.TrackerMonitorBean.TrackerMonitorUrlBean?): Boolean {
        return if (TextUtils.isEmpty(method?.specifyHttpMethod)) {
            "POST" == globaBean?.globalHttpMethod
        } else {
            "POST" == method?.specifyHttpMethod
        }
    }

    /**
     * 1. macro 替换；2. url 请求
     */
    private fun sendTrackRequest(context: Context, url: String?, requestId: String?, isPost: Boolean, bean: HBAdCreativeBean?, event: UbtEvent? = null) {
        // Replacement runs before any check, so the event carries replaceUrl even for requests
        // that are dropped later. A null url resolves to an empty string.
        val trackerUrl = replaceMacros(context, url, requestId, bean)

        // All identifying fields are filled before the guards, so events for dropped and failed
        // requests are as complete as successful ones.
        event?.apply {
            this.putBusinessInfo("impid", bean?.adUnitId ?: "") // 广告位Id
            this.putBusinessInfo("resourceId", bean?.id ?: "")
            this.putBusinessInfo("originUrl", url ?: "")  // 未替换宏前的监测
            this.putBusinessInfo("uuid", requestId ?: "")    // 秒针监测时的uuid
            this.putBusinessInfo("traceId", bean?.traceId ?: "")
            this.putBusinessInfo("taskId", bean?.tracker?.task_id ?: "")  // 第三方监测的 taskId
            this.putBusinessInfo("replaceUrl", trackerUrl)    // 宏替换后的监测链接
        }

        if (url.isNullOrBlank()) {
            if (event != null) {
                event.putBusinessInfo("code", CODE_EMPTY_URL)
                event.putBusinessInfo("msg", "url为空")
                dispatchEvent(bean, event)
            }

            return
        }

        // Second guard, on the replaced URL. It also reports -1 but with its own msg.
        if (trackerUrl.isBlank()) {
            if (event != null) {
                event.putBusinessInfo("code", CODE_EMPTY_URL)
                event.putBusinessInfo("msg", "trackerUrl为空")
                dispatchEvent(bean, event)
            }

            return
        }

        // Only http and https URLs are requested. Any other scheme is dropped silently, and the
        // event is not dispatched.
        if (trackerUrl.startsWith("http://") || trackerUrl.startsWith("https://")) {
            val trackerRequest = Request.Builder()
                .url(trackerUrl)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", encodedUserAgent(context))
            val request = if (isPost) {
                val json = JSONObject()
                // The POST body is always the empty JSON object "{}", sent as application/json.
                trackerRequest.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())).build()
            } else {
                trackerRequest.get().build()
            }

            // Requests need the OkHttp client of a RetrofitAdConfig. With any other config type,
            // the request is logged and dropped, and the event is not dispatched.
            if (AdsManager.adsConfig is RetrofitAdConfig) {
                val oKhttpClient = (AdsManager.adsConfig as RetrofitAdConfig).getOrCreateHttpClient()
                oKhttpClient?.newCall(request)?.let { call ->
                    AdLog.d("上报秒针Request:${trackerUrl}")
                    // Asynchronous. TrackCallback adds the result code and dispatches the event on
                    // OkHttp's callback thread.
                    call.enqueue(TrackCallback(trackerUrl, event, bean))
                }
            } else {
                AdLog.e("上报秒针Request:" + AdsManager.adsConfig.javaClass)
            }
        }
    }

    /**
     * Forwards the event to HiUbtManager. Every code path that dispatches telemetry in this object
     * ends here.
     */
    private fun dispatchEvent(bean: HBAdCreativeBean?, event: UbtEvent) {
        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 根据 deeplink 跳转结果上报第三方监测
     */
    fun reportDeeplink(context: Context, creativeBean: HBAdCreativeBean, result: JumpResult) {
        // 合作方案
        if (!creativeBean.partnersPlan) {
            return
        }
        // 无三方链接不上报三方
        if (creativeBean.trackerInfo?.thirdMonitor == null ||
            creativeBean.ext?.linkType != "deeplink") {
            // Only partner-plan creatives with a thirdMonitor and linkType "deeplink" are tracked.
            return
        }

        // An extraCode of 1 reports installed now and defers the invoke result. Any other value
        // reports not installed and invoke failed through reportDeeplinkOpen.
        if (result.extraCode == 1) {
            reportThirdPartyInstall(context, creativeBean, true)

            // 是否需要上报唤起，唤起链接为空不转发
            if (creativeBean.trackerInfo?.thirdMonitor?.appInvokeSuccessTrackers == null &&
                creativeBean.trackerInfo?.thirdMonitor?.appInvokeFailedTrackers == null) {
                // Returns only when both invoke collections are null. The installed report above
                // has already been sent by then.
                return
            }

            // After 3500 ms on the main thread, retryThirdInvoke decides between success and
            // failure. The context and bean are held until then.
            MAIN_HANDLER.postDelayed({
                retryThirdInvoke(context, creativeBean)
            }, 3500L)

        } else {
            reportDeeplinkOpen(context, creativeBean)
        }
    }

    private fun retryThirdInvoke(context: Context, creativeBean: HBAdCreativeBean) {
        // If the host app is still in the foreground after the delay, failure is reported;
        // otherwise success is reported.
        if (AppHelper.isAppInForeground(context)) {
            // 上报 失败回调
            reportThirdPartyInvoke(context, creativeBean, false)
        } else {
            // 上报 成功回调
            reportThirdPartyInvoke(context, creativeBean, true)
        }
    }


    fun reportDeeplinkJump(context: Context, bean: HBAdCreativeBean?, deepLinkUrl: String) {
        // A negative configured delay turns off deeplink jump tracking.
        if (getDeeplinkDelay() < 0) {
            return
        }
        // A new DeeplinkReportManager is created for each call and given the configured delay.
        DeeplinkReportManager().startTracking(context, bean, deepLinkUrl, getDeeplinkDelay())
    }

    fun reportDeeplinkOpen(context: Context, creativeBean: HBAdCreativeBean) {
        // Repeats the linkType guard, so callers outside reportDeeplink get the same check.
        if (creativeBean.ext?.linkType == "deeplink") {
            // 唤端失败时上报未安装与唤起失败
            reportThirdPartyInstall(context, creativeBean, false)
            reportThirdPartyInvoke(context, creativeBean, false)
        }
    }

    private fun rewriteLink(context: Context, bean: HBAdCreativeBean) {
        val link = bean.link
        if (link == null) {
            return
        }
        // Writes back into bean.link, so a later call only replaces tokens that the first pass
        // left unresolved.
        bean.link = replaceMacros(context, link, bean._liveUUID, bean)
    }

    // 合作方案宏替换
    fun replaceMacros(context: Context, url: String?, requestId: String?, bean: HBAdCreativeBean?): String {
        // Device macros are replaced first, then creative macros if the bean has
        // _thirdTrackerParam. Without it, creative tokens stay in the URL unchanged.
        var newUrl = resolveMacros(context, url, requestId)
        val param = bean?._thirdTrackerParam
        if (param != null) {
            if (newUrl.contains(REQ_WIDTH_TOKEN)) {
                // Size tokens are replaced only when the value is non-blank; otherwise the token
                // stays in the URL.
                if (!param.reqWidth.isNullOrBlank()) {
                    newUrl = newUrl.replace(REQ_WIDTH_TOKEN, param.reqWidth ?: "0")
                }
            }
            if (newUrl.contains(REQ_HEIGHT_TOKEN)) {
                if (!param.reqHeight.isNullOrBlank()) {
                    newUrl = newUrl.replace(REQ_HEIGHT_TOKEN, param.reqHeight ?: "0")
                }
            }
            // No token here is a substring of another: "__REQ_WIDTH__" has one underscore before
            // WIDTH, and "__WIDTH_PT__" has "_PT" after it. The order of replacements therefore
            // does not change the result.
            if (newUrl.contains(WIDTH_TOKEN)) {
                if (!param.adsWidth.isNullOrBlank()) {
                    newUrl = newUrl.replace(WIDTH_TOKEN, param.adsWidth ?: "0")
                }
            }

            if (newUrl.contains(HEIGHT_TOKEN)) {
                if (!param.adsHeight.isNullOrBlank()) {
                    newUrl = newUrl.replace(HEIGHT_TOKEN, param.adsHeight ?: "0")
                }
            }

            if (newUrl.contains(DOWN_X_TOKEN)) {
                // Click coordinate and time tokens are always replaced with the value's string
                // form, with no blank check.
                newUrl = newUrl.replace(DOWN_X_TOKEN, "${param.clickDownX}")
            }

            if (newUrl.contains(DOWN_Y_TOKEN)) {
                newUrl = newUrl.replace(DOWN_Y_TOKEN, "${param.clickDownY}")
            }

            if (newUrl.contains(UP_X_TOKEN)) {
                newUrl = newUrl.replace(UP_X_TOKEN, "${param.clickUpX}")
            }

            if (newUrl.contains(UP_Y_TOKEN)) {
                newUrl = newUrl.replace(UP_Y_TOKEN, "${param.clickUpY}")
            }

            if (newUrl.contains(SCREEN_DX_TOKEN)) {
                newUrl = newUrl.replace(SCREEN_DX_TOKEN, "${param.clickScreenDownX}")
            }

            if (newUrl.contains(SCREEN_DY_TOKEN)) {
                newUrl = newUrl.replace(SCREEN_DY_TOKEN, "${param.clickScreenDownY}")
            }

            if (newUrl.contains(SCREEN_UX_TOKEN)) {
                newUrl = newUrl.replace(SCREEN_UX_TOKEN, "${param.clickScreenUpX}")
            }

            if (newUrl.contains(SCREEN_UY_TOKEN)) {
                newUrl = newUrl.replace(SCREEN_UY_TOKEN, "${param.clickScreenUpY}")
            }

            if (newUrl.contains(DOWN_TIME_TOKEN)) {
                newUrl = newUrl.replace(DOWN_TIME_TOKEN, "${param.clickDownTime}")
            }

            if (newUrl.contains(UP_TIME_TOKEN)) {
                newUrl = newUrl.replace(UP_TIME_TOKEN, "${param.clickUpTime}")
            }

            //-----------------------------------------------------------------------

            if (newUrl.contains(WIDTH_PT_TOKEN)) {
                if (!param.adsWidth.isNullOrBlank()) {
                    // The _PT_ tokens reuse the same fields, converted by toPxFromString or
                    // toPxFromFloat.
                    newUrl = newUrl.replace(WIDTH_PT_TOKEN, toPxFromString(param.adsWidth))
                }
            }

            if (newUrl.contains(HEIGHT_PT_TOKEN)) {
                if (!param.adsHeight.isNullOrBlank()) {
                    newUrl = newUrl.replace(HEIGHT_PT_TOKEN, toPxFromString(param.adsHeight))
                }
            }

            if (newUrl.contains(DOWN_X_PT_TOKEN)) {
                newUrl = newUrl.replace(DOWN_X_PT_TOKEN, toPxFromFloat(param.clickDownX))
            }

            if (newUrl.contains(DOWN_Y_PT_TOKEN)) {
                newUrl = newUrl.replace(DOWN_Y_PT_TOKEN, toPxFromFloat(param.clickDownY))
            }

            if (newUrl.contains(UP_X_PT_TOKEN)) {
                newUrl = newUrl.replace(UP_X_PT_TOKEN, toPxFromFloat(param.clickUpX))
            }

            if (newUrl.contains(UP_Y_PT_TOKEN)) {
                newUrl = newUrl.replace(UP_Y_PT_TOKEN, toPxFromFloat(param.clickUpY))
            }

            if (newUrl.contains(SCREEN_DX_PT_TOKEN)) {
                newUrl = newUrl.replace(SCREEN_DX_PT_TOKEN, toPxFromFloat(param.clickScreenDownX))
            }

            if (newUrl.contains(SCREEN_DY_PT_TOKEN)) {
                newUrl = newUrl.replace(SCREEN_DY_PT_TOKEN, toPxFromFloat(param.clickScreenDownY))
            }

            if (newUrl.contains(SCREEN_UX_PT_TOKEN)) {
                newUrl = newUrl.replace(SCREEN_UX_PT_TOKEN, toPxFromFloat(param.clickScreenUpX))
            }
            if (newUrl.contains(SCREEN_UY_PT_TOKEN)) {
                newUrl = newUrl.replace(SCREEN_UY_PT_TOKEN, toPxFromFloat(param.clickScreenUpY))
            }
        }
        AdLog.e("---------v3: $newUrl")
        return newUrl
    }

    /**
     * Null or non-integer input gives "0". For example, "120" gives DensityUtils.toPx(120), while
     * "12.5" gives "0" because toIntOrNull fails. Any exception from toPx also yields "0".
     */
    private fun toPxFromString(value: String?): String {
        return try {
            var pxValue = 0
            value?.toIntOrNull()?.let {
                pxValue = DensityUtils.toPx(it)
            }

            pxValue.toString()
        } catch (e: Exception) {
            "0"
        }
    }

    /**
     * Truncates toward zero before converting: 12.7f becomes 12, then DensityUtils.toPx(12). Null
     * gives "0".
     */
    private fun toPxFromFloat(value: Float?): String {
        return try {
            var pxValue = 0
            value?.toInt()?.let {
                pxValue = DensityUtils.toPx(it)
            }

            pxValue.toString()
        } catch (e: Exception) {
            "0"
        }
    }

    // 通用宏替换
    fun resolveMacros(context: Context, url: String?, requestId: String?): String {
        // A null url becomes "". Kotlin's replace swaps every occurrence, so a repeated token gets
        // the same value each time.
        var newUrl = url ?: ""

        if (newUrl.contains(OS_TOKEN)) {
            // Always replaced with the fixed "0".
            newUrl = newUrl.replace(OS_TOKEN, "0")
        }

        // IP, OAID, Android ID, package name and user agent are looked up on every call, whether
        // or not their token appears.
        val ip: String? = (context.applicationContext).let(NetworkInfoHelper::getIp)
        if (newUrl.contains(IP_TOKEN)) {
            // The token is left in place when the value is null or blank. The same holds for OAID,
            // Android ID, app, request id and UA.
            if (!ip.isNullOrBlank()) {
                newUrl = newUrl.replace(IP_TOKEN, ip)
            }
        }

        var oaid: String? = DeviceInfoPrefs.getOaid(context.applicationContext)
        if (newUrl.contains(OAID_TOKEN)) {
            if (!oaid.isNullOrBlank()) {
                newUrl = newUrl.replace(OAID_TOKEN, oaid ?: "")
            }
        }

        val androidId: String? = AndroidIdHelper.getAndroidId(context)
        if (!androidId.isNullOrBlank()) {
            // __ANDROIDID1__ takes the raw id, and __ANDROIDID__ takes its HashHelper.hash value.
            // When the hash is null the token is written back, leaving the URL unchanged.
            if (newUrl.contains(ANDROID_ID1_TOKEN)) {
                newUrl = newUrl.replace(ANDROID_ID1_TOKEN, androidId ?: "")
            }

            if (newUrl.contains(ANDROID_ID_TOKEN)) {
                val hashAndroidId = HashHelper.hash(androidId)
                newUrl = newUrl.replace(ANDROID_ID_TOKEN, hashAndroidId ?: ANDROID_ID_TOKEN)
            }
        }

        if (newUrl.contains(TS_TOKEN)) {
            val time = System.currentTimeMillis()
            // Seconds by integer division: 12345678 ms gives "12345". __TS__ and __H_SECOND__ each
            // read the clock separately, so they can differ across a second boundary.
            newUrl = newUrl.replace(TS_TOKEN, "${time / 1000}")
        }

        val packageName = (context).let(AppHelper::getAppPackageName)
        if (newUrl.contains(APP_TOKEN)) {
            if (!packageName.isNullOrBlank()) {
                // The package name is URL-encoded, and a null encoding result keeps the token.
                val encodePackageName = UrlEncodeHelper.encode(packageName)
                newUrl = newUrl.replace(APP_TOKEN, encodePackageName ?: APP_TOKEN)
            }
        }

        if (newUrl.contains(REQUEST_ID_TOKEN)) {
            if (!requestId.isNullOrBlank()) {
                // The request id is inserted as is, without URL encoding.
                newUrl = newUrl.replace(REQUEST_ID_TOKEN, requestId)
            }
        }

        val userAgent = (context).run {
            val userAgent = System.getProperty("http.agent").orEmpty()
            UrlEncodeHelper.encode(userAgent)
        }
        if (newUrl.contains(UA_TOKEN)) {
            if (!userAgent.isNullOrBlank()) {
                newUrl = newUrl.replace(UA_TOKEN, userAgent)
            }
        }

        if (newUrl.contains(H_SECOND_TOKEN)) {
            newUrl = newUrl.replace(H_SECOND_TOKEN, "${System.currentTimeMillis() / 1000}")
        }

        if (newUrl.contains(H_TIMESTAMP_TOKEN)) {
            // Milliseconds, unlike the second-based __TS__ and __H_SECOND__.
            newUrl = newUrl.replace(H_TIMESTAMP_TOKEN, "${System.currentTimeMillis()}")
        }
        return newUrl
    }

    fun resolveUrl(context: Context, url: String?): String {
        // No request id is passed, so __REQUESTID__ stays in the URL, as do all creative-level
        // tokens.
        return resolveMacros(context, url, null)
    }

    /**
     * Holds the replaced URL, the optional event and the bean for one enqueued request. OkHttp
     * calls exactly one of the two methods per call.
     */
    class TrackCallback(private val url: String, private val event: UbtEvent?, private val bean: HBAdCreativeBean?) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            AdLog.d("上报失败:$url")
            if (event != null) {
                event.putBusinessInfo("code", CODE_REQUEST_FAILED)
                // The exception message can be null, and it is stored as given.
                event.putBusinessInfo("msg", e.message)
                dispatchEvent(bean, event)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            AdLog.d("上报Header:${call.request().headers()}")
            // Logged for any response, including non-2xx. Only the event code tells success from
            // HTTP failure.
            AdLog.d("上报成功:$url,response:$response")
            if (event != null) {
                // isSuccessful means a status code from 200 to 299.
                if (response.isSuccessful) {
                    event.putBusinessInfo("code", CODE_SUCCESS)
                    dispatchEvent(bean, event)
                } else {
                    event.putBusinessInfo("code", CODE_HTTP_FAILED)
                    event.putBusinessInfo("msg", "code: ${response.code()}, msg: ${response.message()}")
                    dispatchEvent(bean, event)
                }
            }
            // Closing frees the connection. The body is never read.
            response.close()
        }
    }

    /**
     * 防止请求上报时的 User-Agent 出现问题，需要对其中的控制字符及非 ASCII 字符进行 unicode 编码。
     */
    private fun encodedUserAgent(context: Context): String {
        val userAgent = System.getProperty("http.agent").orEmpty()
        val sbUa = StringBuffer()
        var vi: Int
        for (c in userAgent.toCharArray()) {
            vi = c.toInt()
            if (vi <= 31 || vi >= 127) {
                val hex = String.format("\\u%04x", vi)
                sbUa.append(hex)
            } else {
                sbUa.append(c)
            }
        }
        return sbUa.toString()
    }

    /**
     * Returns null when scopeList is null or lacks scopeKey, so telemetry is sent only for scopes
     * that the tracker config lists. For example, scope ["exposeTrackers"] with key
     * "clickTrackers" gives null.
     */
    private fun createScopedEvent(scopeList: List<String>?, scopeKey: String): UbtEvent? {
        var event: UbtEvent? = null
        if (scopeList?.contains(scopeKey) == true) {
            event = UbtEvent("apm_market_track_report", "market")
            event.putBusinessInfo("scopeKey", scopeKey)
        }

        return event
    }
}
