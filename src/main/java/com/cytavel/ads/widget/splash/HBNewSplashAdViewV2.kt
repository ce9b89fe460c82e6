/*
 * Hosts a splash ad inside a FrameLayout: the view model loads ad sources, and any result whose
 * impid matches the view's tag is turned into a template view and handed to a presenter that times
 * and shows it. A presenter is chosen once per view from the first creative's template id, and the
 * template is built with that presenter's image and video listeners, so the presenter must exist
 * before the template. Presenter callbacks drive exposure, click and tracker reporting and close
 * the splash. A companion-level pending bean, filled by hasCachedAd, is consumed by the next
 * loadAdWithTactics call of any instance.
 */
package com.cytavel.ads.widget.splash

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.work.Data
import com.cytavel.ads.base.AdExceptionListener
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.OnAdSplashNewEventListener
import com.cytavel.ads.base.OnSplashPageListener
import com.cytavel.ads.base.viewmodel.factory.ViewModelFactory
import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBSplashTotalConfig
import com.cytavel.ads.dataservice.model.Model
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.download.DownloadManager
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.model.AdSession
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.reporter.SplashReporterManager
import com.cytavel.ads.template.HBAdVideoTemplate
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.holder.TemplateHolderCreator
import com.cytavel.ads.template.manager.HBAdTemplateManager
import com.cytavel.ads.template.splash.HBSplashAdTemplate
import com.cytavel.ads.trigger.SplashTriggerUtils
import com.cytavel.ads.widget.HBAdViewModel
import com.cytavel.ads.widget.splash.handler.DefaultSplashAdHandler
import com.cytavel.ads.widget.splash.handler.SplashPresenter
import com.cytavel.ads.widget.splash.handler.SplashPresenterImpl
import com.cytavel.ads.widget.splash.hotsplash.SplashConfig
import com.cytavel.ads.widget.splash.listener.SplashAd
import com.cytavel.ads.widget.splash.listener.SplashLayoutListener
import com.cytavel.ads.widget.splash.worker.HBSplashLoadDataWorker
import com.cytavel.ads.widget.splash.worker.SplashAdHelper
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.getObject
import java.io.File
import java.util.HashMap
import java.util.UUID

class HBNewSplashAdViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseAdView(context, attrs, defStyleAttr) {

    // ========== Template Manager ==========

    private val splashTemplateManager: HBAdTemplateManager by lazy {
        // Built lazily on first use; only these two template ids can be resolved into template
        // classes by createTemplate.
        HBAdTemplateManager().apply {
            registerTemplate("temp_video", HBAdVideoTemplate::class.java)
            registerTemplate("_temp_third_splash_ad_", HBSplashAdTemplate::class.java)
        }
    }

    // ========== Config ==========

    private var screenOpenDelay: Number = 500
    /**
     * Read once in init; when false, every delivered source ends in error code 8 before anything
     * is rendered.
     */
    private var splashSwitchEnabled = true
    /**
     * Stays null when the config is missing or fails to parse, in which case the third-party
     * presenter falls back to a 1000 ms timeout.
     */
    private var totalConfig: HBSplashTotalConfig? = null
    private val spManager = ConfigCenterManager.abTest.getModuleConfig("Platform")

    // ========== Touch ==========

    private var downX = 0
    /**
     * Touch coordinates kept between ACTION_DOWN and ACTION_UP so onInterceptTouchEvent can
     * measure a swipe.
     */
    private var downY = 0
    private var upX = 0
    var touchListener: SplashLayoutListener? = null
    private var upY = 0

    // ========== Dependencies ==========

    private var creativeId: String? = null
    /**
     * Created at most once per view by createSplashDelegate; every lifecycle forward and close
     * call is null-safe so an unloaded view ignores them.
     */
    private var splashAdController: SplashPresenter? = null
    private var pageListener: OnSplashPageListener? = null
    private val viewModel = ViewModelFactory.obtainViewModel(this, HBNewSplashAdViewModel::class.java)

    init {
        // The getNumber default is 0, so 500 is used only when the call itself yields null, not
        // when the key is absent.
        screenOpenDelay = spManager.getNumber("screenopenning_seconds", 0) ?: 500
        splashSwitchEnabled = spManager.getBoolean("splash_switch_new_config", true) ?: true
        totalConfig = try {
            spManager.getObject("ads_splash_whole_config", HBSplashTotalConfig::class.java)
        } catch (_: Exception) {
            null
        }
        // Every emission from the view model, including null, goes through onSourcesChanged on the
        // main lifecycle owner.
        viewModel.adSourceLiveData.observe(getLifecycleOwner()) { responseBean ->
            onSourcesChanged(responseBean)
        }
    }

    // ========== Data Processing ==========

    private fun onSourcesChanged(responseBean: HBAdSourcesBean?) {
        // The tag holds the ad unit id set by setAdUnitIdTag; a null bean or one for another unit
        // is treated as a missing cache, error 8.
        if (tag != responseBean?.impid) {
            onException(8, "本地缓存缓存文件不存在!")
        } else {
            showSplashAd(responseBean)
        }
    }

    private fun showSplashAd(bean: HBAdSourcesBean?) {
        if (!splashSwitchEnabled) {
            onException(8, "开屏开关已关闭!")
            return
        }
        if (bean == null) {
            onException(8, "本地缓存缓存文件不存在!")
            return
        }

        // The reporter is looked up by the load session id carried in the bean's business extra,
        // so it may be null and all report calls are null-safe.
        val reporter = SplashReporterManager.getReporter(bean._businessExtra?.loadSessionId)

        adSourcesBean = bean
        if (bean.creative.isNullOrEmpty()) {
            reporter?.reportFailed(6, "请求成功但是没有数据返回!")
            onException(6, "请求成功但是没有数据返回!")
            return
        }

        // Only the first creative is shown; the view model has already trimmed the list to the
        // selected one.
        val creativeBean = bean.creative!![0]
        creativeId = creativeBean.id

        if ("temp_video" == creativeBean.templateId) {
            val modeSegment: TemplateBean? = creativeBean.modeSegment
            if (modeSegment != null) {
                val segment: Model? = modeSegment.segment
                if (segment != null) {
                    // Flags the video template's segment before binding so the template receives
                    // the specialVideo marker in its data.
                    segment.put("specialVideo", true)
                }
            }
        }

        // Type 0 with an empty unit id when none is set; the same config is shared by the
        // presenter, the listener and showAd.
        val config = SplashConfig.Builder().withType(0).build(adUnitId ?: "")
        createSplashDelegate(bean, creativeBean, config)

        // Order matters: the presenter must be created and prepared before createTemplate, which
        // pulls its image and video listeners.
        splashAdController?.prepare(creativeBean, context)
        val template = createTemplate(this, creativeBean, context)

        bindSplashListener(config, bean, template, creativeBean)
        template?.stopCheckValid()
        // Validity checking is stopped before data is bound, and binding happens before the view
        // is read, so a template that fails to produce a view reports error 3.
        template?.bindingData(creativeBean.modeSegment)

        val realView = template?.view
        if (realView == null) {
            reporter?.reportFailedPending(3, "模版不匹配!")
            onException(3, "模版不匹配!")
            splashAdController?.getImageLoadListener()?.onImageLoadError("模版不匹配!")
            return
        }

        // The duplicate-load guard runs after binding, so a second delivery to a view that already
        // shows a child still builds a template but ends with error 9 and adds nothing.
        if (childCount != 0) {
            onException(9, "重复加载!")
            return
        }

        // -1 by -1 is MATCH_PARENT in both directions, filling the splash container.
        addView(realView, FrameLayout.LayoutParams(-1, -1))
        pageListener?.onSplashPageViewClicked(realView, creativeBean)
        reporter?.reportRenderStart()
        // The presenter takes over display from here, waiting screenOpenDelay before showing and
        // reporting back through the listener bound above.
        splashAdController?.showAd(this, realView, screenOpenDelay, config)
    }

    private fun createSplashDelegate(
        bean: HBAdSourcesBean,
        creativeBean: HBAdCreativeBean,
        config: SplashConfig
    ) {
        if (splashAdController == null) {
            // Third-party splash creatives get a presenter with a timeout; every other template id
            // uses the default handler with the splash config.
            if (creativeBean.templateId == "_temp_third_splash_ad_") {
                splashAdController = SplashPresenterImpl(
                    context,
                    creativeBean,
                    bean,
                    totalConfig?.thirdTimeout ?: 1000L
                )
            } else {
                splashAdController =
                    DefaultSplashAdHandler(context, creativeBean, bean, config)
            }
        }
    }

    private fun createTemplate(
        adView: BaseAdView,
        creativeBean: HBAdCreativeBean,
        context: Context
    ): ITemplate? {
        // The holder is given this view's current source bean before creating a template for
        // position 0.
        return TemplateHolderCreator(splashTemplateManager).apply {
            withAdSourcesBean(adView.getAdSourceBean())
        }.createTemplateWithListeners(
            context,
            0,
            creativeBean,
            splashAdController?.getImageLoadListener(),
            splashAdController?.getVideoListener()
        )
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Without a touch listener, touches are never intercepted.
        val listener = touchListener ?: return super.onInterceptTouchEvent(ev)
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x.toInt()
                downY = ev.y.toInt()
            }
            MotionEvent.ACTION_UP -> {
                upX = ev.x.toInt()
                upY = ev.y.toInt()
                // Only an upward swipe longer than 100 px is consumed, e.g. down at y=900 and up
                // at y=750 gives 150, so the listener gets both points and children never see the
                // up event; a downward or short swipe passes through.
                if (downY - upY > 100) {
                    listener.onBoundsChanged(downX, downY, upX, upY)
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    private fun bindSplashListener(
        config: SplashConfig,
        bean: HBAdSourcesBean,
        template: ITemplate?,
        creativeBean: HBAdCreativeBean
    ) {
        val reporter = SplashReporterManager.getReporter(bean._businessExtra?.loadSessionId)

        splashAdController?.setEventListener(object : OnAdSplashNewEventListener {

            // Fires when the splash is actually displayed: counts the render and the display for
            // this creative, then reports exposure; third-party trackers are fired only when
            // leftTimeType is false.
            override fun onSplashTimeEvent(left: Long, leftTimeType: Boolean, splashAd: SplashAd?) {
                reporter?.reportRender()
                SplashAdHelper.incrementDisplayCount(creativeId)
                SplashAdHelper.recordDisplay(bean.impid, creativeId)
                val extra = SplashTriggerUtils.buildTriggerParams(creativeBean, config.isCustomType())
                onAdExposed(true, busInfo = extra)
                if (!leftTimeType) {
                    reportThirdTracker(creativeBean, ReportPayload().apply { extras = extra })
                }

                if (splashAd != null) {
                    pageListener?.onSplashPageAdEvent(creativeBean, splashAd)
                }
            }

            override fun onSplashEvent(errorCode: Int, message: String) {
                reporter?.reportShowFailure(errorCode, message)
                onException(errorCode, message)
            }

            override fun onSplashEventWithFlag(
                errorCode: Int,
                leftTimeType: Boolean,
                splashAd: SplashAd?
            ) {
                // Code 3 is handled as a click, which closes after a 500 ms delay; any other code
                // closes immediately.
                if (errorCode == 3) {
                    onAdClick(this@HBNewSplashAdViewV2)
                } else {
                    closeSplash()
                }
            }

            override fun onSplashViewEvent(
                view: View,
                leftTimeType: Boolean,
                splashAd: SplashAd?,
                clickType: Int
            ) {
                // The business click is reported only when leftTimeType is false, with the click
                // type added to the trigger params.
                if (!leftTimeType) {
                    val extra = SplashTriggerUtils.buildTriggerParams(creativeBean, config.isCustomType())
                    extra["click_trigger_type"] = clickType.toString()
                    this@HBNewSplashAdViewV2.onAdClickedByBusiness(view, busInfo = extra)
                }
            }
        })
    }

    private fun onAdClick(view: View) {
        // Closing is delayed 500 ms so the click can be handled before the presenter is destroyed.
        view.postDelayed({ closeSplash() }, 500)
        AdLog.log("开屏广告被点击！！")
    }

    private fun closeSplash() {
        // Presenter teardown errors are caught and printed so the page listener is still told the
        // splash ended.
        try {
            AdDebugger()
            splashAdController?.onDestroy()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        pageListener?.onSplashPageEvent()
    }

    override fun onException(errorCode: Int, message: String, extra: HashMap<String, String>?) {
        AdLog.log("errorCode:" + errorCode + "---message:" + message)
        // Every error path closes the splash first, so the page listener is notified before the
        // base class handles the exception.
        closeSplash()
        super.onException(errorCode, message, extra)
    }

    override fun setAdUnitIdTag(adUnitId: String?) {
        tag = adUnitId
    }

    override fun loadAdWithTactics(tactics: Tactics, extra: Any?) {
        var loadTactics = tactics
        // The pending bean is cleared on every call, so it is used at most once and only by the
        // first load after hasCachedAd.
        var cachedBean = pendingSourcesBean
        pendingSourcesBean = null

        val adUnitId = adUnitId ?: ""

        // A cached bean for the same non-blank unit switches to ReadPartner and is passed on; for
        // a mismatched unit it is dropped and the given tactics stand.
        if (adUnitId.isNotBlank() && cachedBean != null && adUnitId == cachedBean.impid) {
            loadTactics = Tactics.ReadPartner
        } else {
            cachedBean = null
        }

        // Each load gets a fresh random session id; the reporter is registered under it and the
        // same id is set on the AdSession.
        val loadSessionId = UUID.randomUUID().toString()
        val reporter = SplashReporterManager.createReporter(
            impid = adUnitId,
            loadType = 1,
            sessionId = loadSessionId
        )
        SplashReporterManager.putReporter(reporter)

        viewModel.loadAdCore(
            adUnitId = this.adUnitId,
            mExtra = extra,
            tactics = loadTactics,
            listener = object : AdExceptionListener {
                // Load errors are reported on this load's reporter before going through the view's
                // own onException, which also closes the splash.
                override fun onException(errorCode: Int, message: String, extra: HashMap<String, String>?) {
                    reporter.reportFailed(errorCode, message)
                    this@HBNewSplashAdViewV2.onException(errorCode, message, extra)
                }
            },
            appIdForInterceptor = cachedBean,
            session = AdSession.Builder()
                .apply { setId(reporter.sessionId) }
                .build(hashCode().toString())
        )
    }

    override fun loadAdWithTactics(tactics: Tactics, extra: Any?, cacheBean: HBAdSourcesBean?) {
        // Loading with a given sources bean does nothing in this view.
    }

    override fun resumeContainer() {
        // Lifecycle calls are forwarded to the presenter before the base class runs.
        splashAdController?.onResume()
        super.resumeContainer()
    }

    fun setOnSplashListener(splashPageListener: OnSplashPageListener?) {
        pageListener = splashPageListener
    }

    override fun onPaused() {
        splashAdController?.onPause()
        super.onPaused()
    }

    override fun destroyContainer() {
        splashAdController?.onStop()
        super.destroyContainer()
    }

    // ========== ViewModel ==========

    class HBNewSplashAdViewModel : HBAdViewModel() {

        override suspend fun deliverAdSource(
            responseBean: HBAdSourcesBean,
            callback: (HBAdSourcesBean) -> Unit,
            errorListener: (Int, String) -> Unit
        ) {
            // Creatives are switched to safe cache file names before the cache directory is
            // checked.
            responseBean.creative?.forEach { it.bindUseSafeCacheFileName(true) }

            val dcimPath = AdConstants.dcimPath
            // A null media path or a directory that cannot be listed both fail with code 5 before
            // any creative is chosen.
            if (dcimPath == null) {
                errorListener.invoke(5, "本地文件路径为空")
                return
            }
            if (File(dcimPath).listFiles() == null) {
                errorListener.invoke(5, "本地文件为空")
                return
            }

            // On success the creative list is replaced by the single chosen creative, which
            // showSplashAd then takes as its first entry.
            SplashAdHelper.selectCreative(
                responseBean,
                success = { creative ->
                    responseBean.creative = mutableListOf(creative)
                    callback.invoke(responseBean)
                },
                error = { code, msg -> errorListener.invoke(code, msg) }
            )
        }
    }

    // ========== Companion ==========

    companion object {

        /**
         * Shared by every instance: hasCachedAd sets it and the next loadAdWithTactics of any view
         * takes and clears it.
         */
        private var pendingSourcesBean: HBAdSourcesBean? = null

        /**
         * Returns the selection result only for a cached bean with creatives; on success that bean
         * becomes the pending bean, and on any other path the result is false with nothing stored.
         */
        fun hasCachedAd(adUnitId: String): Boolean {
            val bean = SplashAdHelper.loadCachedAd(adUnitId)
            if (bean != null && !bean.creative.isNullOrEmpty()) {
                return SplashAdHelper.selectCreative(
                    bean = bean,
                    success = { pendingSourcesBean = bean },
                    error = { _, msg -> AdLog.log(msg) }
                )
            }
            return false
        }

        fun preloadSplash(adUnitId: String) {
            // The worker receives the ad unit id under the key adUnitId in its input data.
            val data = Data.Builder()
                .putString("adUnitId", adUnitId)
                .build()
            DownloadManager.enqueueWorkRequest(data, HBSplashLoadDataWorker::class.java)
        }
    }
}
