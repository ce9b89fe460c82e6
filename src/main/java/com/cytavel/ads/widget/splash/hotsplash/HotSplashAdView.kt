/*
 * Hosts a hot-start splash ad. showSplash picks a preloader by slot type, creates and registers a
 * reporter, then starts the load. A successful load leads to renderCreative, which builds a
 * presenter, a template and an event bridge, adds the template view and asks the presenter to show
 * it. Presenter events come back through bindEventListener, which reports exposure, failure or
 * clicks, and closes the splash. Every error path goes through onException, which closes the
 * splash before delegating to BaseAdView. Lifecycle callbacks are forwarded to the presenter, and
 * upward swipes can be intercepted for touchListener.
 */
package com.cytavel.ads.widget.splash.hotsplash

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.OnAdSplashNewEventListener
import com.cytavel.ads.base.OnSplashPageListener
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.adLog
import com.cytavel.ads.trigger.SplashTriggerUtils
import com.cytavel.ads.reporter.ReportManager
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.reporter.SplashReporter
import com.cytavel.ads.reporter.SplashReporterManager
import com.cytavel.ads.template.HBAdVideoTemplate
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.holder.TemplateHolderCreator
import com.cytavel.ads.template.manager.HBAdTemplateManager
import com.cytavel.ads.template.splash.HBSplashAdTemplate
import com.cytavel.ads.widget.splash.SplashImageTemplate
import com.cytavel.ads.widget.splash.handler.DefaultSplashAdHandler
import com.cytavel.ads.widget.splash.handler.SplashPresenter
import com.cytavel.ads.widget.splash.handler.SplashPresenterImpl
import com.cytavel.ads.widget.splash.listener.SplashAd
import com.cytavel.ads.widget.splash.listener.SplashLayoutListener
import com.cytavel.ads.widget.splash.hotsplash.loader.HotSplashPreloadApi
import com.cytavel.ads.widget.splash.hotsplash.loader.HotSplashPreloader
import com.cytavel.ads.widget.splash.hotsplash.loader.SplashPreloader
import com.cytavel.ads.widget.splash.worker.SplashAdHelper
import com.cytavel.configcenterclient.ConfigCenterManager

/**
 * 热启动开屏广告视图
 */
class HotSplashAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseAdView(context, attrs, defStyleAttr) {

    /**
     * These coordinates are only written in onInterceptTouchEvent, and only while touchListener is
     * non-null.
     */
    private var downX = 0
    private var downY = 0
    private var upX = 0
    private var upY = 0

    var touchListener: SplashLayoutListener? = null

    /**
     * The 500 here is replaced in init by the configured value and is then passed to the
     * presenter's showAd.
     */
    private var delayMillis: Number = 500
    /**
     * Created at most once per view by createAdHandler; the lifecycle overrides and closeSplash
     * act on whatever instance exists.
     */
    private var adHandler: SplashPresenter? = null
    private var splashPageListener: OnSplashPageListener? = null

    /**
     * The manager is built on first use in createTemplate and maps the two template ids to their
     * template classes.
     */
    private val templateManagerLazy = lazy {
        HBAdTemplateManager().apply {
            registerTemplate("temp_video", HBAdVideoTemplate::class.java)
            registerTemplate(
                "_temp_third_splash_ad_",
                HBSplashAdTemplate::class.java
            )
        }
    }

    /**
     * 广告资源加载器
     */
    private var creativeLoader: HotSplashPreloadApi? = null

    init {
        val config = ConfigCenterManager.requireInstance().getModuleConfig("Platform")
        // The 0 is getNumber's own default; 500 is used only when that call returns null.
        delayMillis = config.getNumber("screenopenning_seconds", 0) ?: 500
    }

    private val splashTemplateManager: HBAdTemplateManager
        get() = templateManagerLazy.value

    /**
     * 展示开屏广告
     */
    fun showSplash(splashSlot: SplashConfig) {
        // 根据广告类型获取相应的资源加载器
        creativeLoader = when (splashSlot.type) {
            // Slot type 2 uses HotSplashPreloader; every other type uses SplashPreloader. A null
            // from either lookup leads to the failure path below.
            2 -> {
                HotSplashPreloader.getLoader(splashSlot.adUnitId) as HotSplashPreloadApi?
            }
            else -> {
                SplashPreloader.getPreloader(splashSlot.adUnitId) as HotSplashPreloadApi?
            }
        }

        // 获取会话ID
        val sessionId = creativeLoader?.sessionId ?: ""
        
        // 创建上报器
        val reporter = SplashReporterManager.createReporter(
            impid = splashSlot.adUnitId,
            loadType = 0,
            sessionId = sessionId,
            fromPageID = splashSlot.from
        ).also { SplashReporterManager.putReporter(it) }

        // 检查资源加载器
        if (creativeLoader == null) {
            // With no loader, the attempt is reported with code 7 and the splash is closed through
            // onException, so no load is started.
            val errorMsg = "splashType: ${splashSlot.type} 没有找到对应的加载器"
            reporter.reportFailed(7, errorMsg)
            
            onException(7, errorMsg)
            return
        }

        // 开始加载等待
        reporter.reportLoadPending()

        // 设置加载监听器
        creativeLoader?.setLoadListener(object : HotSplashPreloadApi.LoadListener {
            // Records whether the sources came from cache, narrows the creative list to the single
            // loaded creative, and stores the sources on the view before rendering.
            override fun onLoadSuccess(adSourcesBean: HBAdSourcesBean, creativeBean: HBAdCreativeBean) {
                // 记录是否使用缓存
                ReportManager.putParams(
                    sessionId,
                    hashMapOf("has_download" to if (adSourcesBean._fromCache) "1" else "0")
                )
                
                // 结束等待并上报素材加载成功
                reporter.reportWaitEnd()
                reporter.reportCreativeLoaded(creativeBean)
                
                adSourcesBean.creative = listOf(creativeBean)
                this@HotSplashAdView.adSourcesBean = adSourcesBean

                // 渲染创意
                renderCreative(adSourcesBean, creativeBean, reporter, splashSlot)
            }

            // Ends the wait and reports the failure to both the reporter and ReportManager before
            // closing through onException.
            override fun onLoadFailed(code: Int, msg: String) {
                // 结束等待并上报失败
                reporter.reportWaitEnd()
                
                reporter.reportFailed(code, msg)
                ReportManager.reportFailure(sessionId, code, msg)
                
                onException(code, msg)
            }
        })

        // 发起加载
        val params = HotSplashPreloadApi.PreloadParams(splashSlot.adUnitId).apply {
            // These parameters are built only after the listener is set, so results of the call
            // below reach the callbacks above.
            resultCode = splashSlot.type
            timeoutMillis = splashSlot.timeoutMs
            this.sessionId = sessionId
            fromPageId = splashSlot.from
            sourceType = splashSlot.sourceType
            retryCount = splashSlot.pageType
        }
        creativeLoader?.handleTimeout(params)
    }

    /**
     * 渲染创意
     */
    private fun renderCreative(
        sources: HBAdSourcesBean,
        creative: HBAdCreativeBean,
        reporter: SplashReporter,
        config: SplashConfig
    ) {
        // 为视频创意设置特殊标记
        if ("temp_video" == creative.templateId) {
            // If modeSegment or its segment map is null, the flag is silently not set.
            creative.modeSegment?.segment?.put("specialVideo", true)
        }

        // 创建适合当前广告的Handler
        createAdHandler(sources, creative, config)
        // The presenter must exist before createTemplate, which takes its image and video
        // listeners. With no presenter, both listeners are null.
        adHandler?.prepare(creative, context)

        // 构造模板
        val template = createTemplate(this, creative, context)
        
        // 绑定事件监听器
        bindEventListener(config, sources, creative, template, reporter)

        // 处理模板特定设置
        if (template is SplashImageTemplate) {
            // Image templates fill the view by cropping and show no placeholder while loading.
            template.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            template.setUsePlaceHolder(false)
        }

        // 获取模板视图
        val adView = template?.view
        // A missing template view is reported with code 3, and the splash closes without anything
        // being added.
        if (adView == null) {
            val errorMsg = "模版不匹配!"
            ReportManager.markCreativeFailed(reporter.sessionId, creative, errorMsg)
            ReportManager.reportError(reporter.sessionId, errorMsg)
            
            reporter.reportFailedPending(3, errorMsg)
            
            onException(3, errorMsg)
            return
        }

        // 重复展示检查
        if (childCount != 0) {
            val errorMsg = "重复加载!"
            ReportManager.markCreativeFailed(reporter.sessionId, creative, errorMsg)
            ReportManager.reportError(reporter.sessionId, errorMsg)
            
            reporter.reportFailedPending(9, errorMsg)
            
            onException(9, errorMsg)
            return
        }

        // 设置布局参数并添加模版
        val layoutParams = generateDefaultLayoutParams()
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        adView.layoutParams = layoutParams
        
        splashPageListener?.onSplashPageViewClicked(adView, creative)
        addView(adView)

        // 标记渲染开始
        reporter.reportRenderStart()
        
        // 展示广告
        adHandler?.showAd(this, adView, delayMillis, config)

        // Validity checking stops and the creative data is bound only after showAd has been
        // called.
        template?.stopCheckValid()
        template?.bindingData(creative.modeSegment)
    }

    private fun createAdHandler(
        sources: HBAdSourcesBean,
        creative: HBAdCreativeBean,
        config: SplashConfig
    ) {
        // Only the first render chooses the presenter. Later renders reuse it even if their
        // templateId differs.
        if (adHandler == null) {
            adHandler = when (creative.templateId) {
                "_temp_third_splash_ad_" -> {
                    // 第三方开屏广告
                    SplashPresenterImpl(context, creative, sources, config.intervalMs)
                }
                else -> {
                    DefaultSplashAdHandler(context, creative, sources, config)
                }
            }
        }
    }

    private fun createTemplate(
        adView: BaseAdView,
        bean: HBAdCreativeBean,
        context: Context
    ): ITemplate? {
        // A new creator is made on each call, but all creators share the one lazily built manager.
        val creator = TemplateHolderCreator(splashTemplateManager)
        creator.withAdSourcesBean(adView.getAdSourceBean())
        
        return creator.createTemplateWithListeners(
            context,
            0,
            bean,
            adHandler?.getImageLoadListener(),
            adHandler?.getVideoListener()
        )
    }

    private fun bindEventListener(
        config: SplashConfig,
        sources: HBAdSourcesBean,
        creative: HBAdCreativeBean,
        template: ITemplate?,
        reporter: SplashReporter
    ) {
        adHandler?.setEventListener(object : OnAdSplashNewEventListener {
            // Marks the creative as passed, counts the display, and records a daily display only
            // for cached sources. It then reports exposure. The third-party tracker is reported
            // only when isClicked is false.
            override fun onSplashTimeEvent(time: Long, isClicked: Boolean, ad: SplashAd?) {
                // 标记创意检查通过并上报成功
                ReportManager.markCreativePassed(reporter.sessionId, creative)
                ReportManager.reportSuccess(reporter.sessionId)
                
                // 上报渲染完成
                reporter.reportRender()
                
                // 更新展示次数统计
                SplashAdHelper.incrementDisplayCount(creative.id)
                SplashAdHelper.recordDisplay(sources.impid, creative.id)
                if (sources._fromCache) {
                    SplashAdHelper.recordDailyDisplay(sources.impid)
                }

                // 构建触发参数和上报扩展参数
                val trigger = SplashTriggerUtils.buildTriggerParams(
                    creative,
                    config.isCustomType()
                )
                
                // 使用 BaseAdView 的上报方法
                onAdExposed(true, busInfo = trigger)
                
                // 未点击时上报 tracker
                if (!isClicked) {
                    reportThirdTracker(
                        creative,
                        ReportPayload().apply { extras = trigger }
                    )
                }
                
                ad?.let {
                    splashPageListener?.onSplashPageAdEvent(creative, ad)
                }
            }

            override fun onSplashEvent(code: Int, message: String) {
                // 标记创意检查不通过
                val checkState = when (code) {
                    -6001 -> 3004
                    -4003, -4001 -> 3002
                    -1007 -> 3003
                    5 -> 1008
                    18 -> 3001
                    27 -> 1008
                    else -> 1005
                }
                
                ReportManager.setCreativeCheckState(reporter.sessionId, creative, checkState, message)
                ReportManager.reportError(reporter.sessionId, message)
                
                // 上报失败
                reporter.reportShowFailure(code, message)
                
                onException(code, message)
            }

            override fun onSplashEventWithFlag(code: Int, localOnly: Boolean, ad: SplashAd?) {
                // Code 3 closes the splash 500 ms later through onSplashClicked; any other code
                // closes it at once.
                if (code == 3) {
                    onSplashClicked(this@HotSplashAdView)
                } else {
                    closeSplash()
                }
            }

            override fun onSplashViewEvent(
                view: View,
                closeType: Boolean,
                ad: SplashAd?,
                tag_type: Int
            ) {
                // Only a false closeType reports a click. tag_type is added as a string, so 2
                // becomes "2" under click_trigger_type.
                if (!closeType) {
                    // 构建触发参数和上报扩展参数
                    val trigger = SplashTriggerUtils.buildTriggerParams(
                        creative,
                        config.isCustomType()
                    )
                    trigger["click_trigger_type"] = tag_type.toString()
                    
                    // 使用 BaseAdView 的上报方法
                    onAdClickedByBusiness(view, busInfo = trigger)
                }
            }
        })
    }

    /**
     * Intercepts an ACTION_UP when the finger rose more than 100 px. A down at y 800 and an up at
     * y 650 gives 150, so the gesture is consumed and reported. A rise of exactly 100 is passed
     * on.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // 判断是否存在监听touch事件，不存在会直接走父类的onInterceptTouchEvent事件
        if (touchListener == null) {
            return super.onInterceptTouchEvent(ev)
        }
        
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x.toInt()
                downY = ev.y.toInt()
            }
            
            MotionEvent.ACTION_UP -> {
                upX = ev.x.toInt()
                upY = ev.y.toInt()
                if (downY - upY > 100) {
                    // Y轴上滑超过100像素
                    touchListener?.onBoundsChanged(downX, downY, upX, upY)
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Errors from destroying the presenter are caught and printed, so onSplashPageEvent still
     * fires. This runs on every close, error and click path.
     */
    private fun closeSplash() {
        try {
            AdDebugger()
            adHandler?.onDestroy()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        splashPageListener?.onSplashPageEvent()
    }

    private fun onSplashClicked(view: View) {
        view.postDelayed({ closeSplash() }, 500)
        adLog("开屏广告被点击！！")
    }

    /**
     * 透传 BaseAdView 的异常处理，补充关闭开屏的逻辑
     */
    override fun onException(errorCode: Int, message: String, params: HashMap<String, String>?) {
        // The splash closes before the base class handles the error.
        closeSplash()
        super.onException(errorCode, message, params)
    }

    /**
     * The tag is set even when adUnitId is null.
     */
    override fun setAdUnitIdTag(adUnitId: String?) {
        setTag(adUnitId)
    }

    fun setOnSplashListener(splashPageListener: OnSplashPageListener?) {
        this.splashPageListener = splashPageListener
    }

    /**
     * The presenter is resumed before the base container.
     */
    override fun resumeContainer() {
        adHandler?.onResume()
        super.resumeContainer()
    }

    override fun onPaused() {
        adHandler?.onPause()
        super.onPaused()
    }

    /**
     * The presenter receives onStop here; onDestroy is only called from closeSplash.
     */
    override fun destroyContainer() {
        adHandler?.onStop()
        super.destroyContainer()
    }

    /**
     * Both tactic-based load overrides are empty; loading goes through showSplash only.
     */
    override fun loadAdWithTactics(tactics: Tactics, extra: Any?) {
        // 开屏广告不使用此方法
    }

    override fun loadAdWithTactics(tactics: Tactics, extra: Any?, sources: HBAdSourcesBean?) {
        // 开屏广告不使用此方法
    }
}
