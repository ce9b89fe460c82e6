/*
 * An abstract frame-layout ad view that holds one ad response (adSourcesBean) and turns template
 * callbacks, touches, clicks, exposures and errors into calls on the reporting and tracking
 * helpers. Every public load method maps to a Tactics value and ends in the abstract
 * loadAdWithTactics, which a subclass implements. On creation the view registers itself as a
 * lifecycle observer: ON_RESUME resumes the TemplateAdController, and ON_DESTROY releases the
 * child view and the insert presenter, then unregisters. dispatchTouchEvent records the last
 * down/up positions and times, and setTrackerParams later copies them into a creative's
 * _thirdTrackerParam when a click is reported. A click goes either to the attached insert
 * presenter or through handleCreativeJump plus the click listeners.
 */
package com.cytavel.ads.base

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.ads.R
import com.cytavel.ads.event.AdEvent
import com.cytavel.ads.event.AdMarker
import com.cytavel.ads.event.AdResult
import com.cytavel.ads.event.ClickAdEvent
import com.cytavel.ads.base.http.request.info.ExtendGeoInfo
import com.cytavel.ads.base.view.RatioFrameLayout
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBThirdTrackerExtraParam
import com.cytavel.ads.dataservice.model.HashMapWrapper
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.reportcache.AdEventDispatcher
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.AppHelper
import com.cytavel.ads.reporter.AdTrackReporter
import com.cytavel.ads.reporter.ExposureReporter
import com.cytavel.ads.reporter.JumpHandler
import com.cytavel.ads.reporter.ReportConfig
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.template.IOnTemplateDataChangedListener
import com.cytavel.ads.template.IOnTemplateInteractiveListener
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.trigger.hasCreativeOfSlot
import com.cytavel.ads.trigger.isLinkageValid
import com.cytavel.ads.widget.AdEventListener
import com.cytavel.ads.widget.TemplateAdController
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.ads.widget.host.InsertAdPresenter
import com.cytavel.ads.widget.host.WeakViewAdCallback

/**
 * @desc：广告基类
 */
abstract class BaseAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RatioFrameLayout(context, attrs, defStyle), AdExceptionListener, IMvmView, ITracker,
    IOnTemplateDataChangedListener, IOnTemplateInteractiveListener, ITemplate.IOnTemplateLoadListener,
    AdEventListener {

    /**
     * Can be set from the hb_ad_unitId XML attribute during init or later through withAdUnitId. It
     * is stamped as impId on each tracker that getCreativeAt fills, and it is added to error
     * reports when it is non-empty.
     */
    var adUnitId: String? = null
        private set
    private var mediaExtra: HashMapWrapper? = null

    private var adClickListener: AdClickListener? = null
    private var adDataChangedListener: IOnAdDataChangedListener? = null
    /**
     * Every creative lookup, index and report in this class reads this bean. While it is null,
     * getCreativeAt returns null, updateCreative and business clicks do nothing, and size
     * parameters fall back to "0".
     */
    protected var adSourcesBean: HBAdSourcesBean? = null

    internal val adsHBContainerManager: TemplateAdController
        get() = hbContainerManager

    fun getAdSourceBean(): HBAdSourcesBean? = adSourcesBean

    /**
     * These fields hold the last gesture only. They are overwritten on each ACTION_DOWN/ACTION_UP,
     * so a click triggered from code reports the previous touch, or zeros if the view was never
     * touched.
     */
    private var clickDownX = 0f
    private var clickDownY = 0f
    private var clickUpX = 0f
    private var clickUpY = 0f
    private var clickScreenDownX = 0f
    private var clickScreenDownY = 0f
    private var clickScreenUpX = 0f
    private var clickScreenUpY = 0f
    private var clickDownTime = 0L
    private var clickUpTime = 0L

    /**
     * Resumed on ON_RESUME and paused, not destroyed, in destroyContainer.
     */
    protected val hbContainerManager = TemplateAdController()

    init {
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.BaseAdView).run {
                withAdUnitId(getString(R.styleable.BaseAdView_hb_ad_unitId))
                // The TypedArray must be recycled after its value is read. The unit id is applied
                // through withAdUnitId, so the subclass's setAdUnitIdTag override runs before the
                // subclass's own property initializers.
                recycle()
            }
        }
        // Lets child views draw outside this view's bounds.
        clipChildren = false
        try {
            val looper = Looper.myLooper()
            // androidx lifecycle observers must be added on the main thread. When the view is
            // built on another thread, or one with no looper (myLooper returns null), registration
            // is posted to the view's queue, which runs on the UI thread.
            if (looper != Looper.getMainLooper()) {
                post {
                    registerLifecycleObserver(this)
                }
            } else {
                registerLifecycleObserver(this)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    open fun onPaused() {
    }

    open fun onStopped() {
    }

    /**
     * Subclasses that override this must call super, or the error never reaches reportError.
     */
    @CallSuper
    override fun onException(code: Int, msg: String, extendMap: HashMap<String, String>?) {
        reportError(code, msg, extendMap)
    }

    override fun onTemplateError(code: Int, msg: String?, extendMap: HashMap<String, String>?) {
        // A null message from the template is replaced with a fixed binding-failure text before
        // reporting.
        reportError(code, msg ?: "模版数据绑定失败!", extendMap)
    }

    override fun onCreativeExtend(creative: HBAdCreativeBean, config: ReportPayload?) {
        reportThirdTracker(creative, config)
    }

    override fun onTemplateAdapter(result: AdResult) {

    }

    override fun onTemplateLoaded(template: ITemplate) {

    }

    override fun onTemplateLoadStart() {

    }

    override fun onTemplateDataChanged(templateData: Map<String, Any?>) {

    }

    override fun onTemplateCloseAdClick(click: AdMarker) {
        AdLog.log("onTemplateCloseAdClick")
    }

    override fun onAdEvent(adapter: AdEvent) {

    }

    override fun onCreativeEvent(
        creative: HBAdCreativeBean,
        action: String,
        args: Map<String, Any?>?
    ): Boolean {
        // Only these two action names are handled. Any other action is ignored, but the method
        // still reports it as consumed.
        when (action) {
            "callADS_innerClickEvent" -> {
                // indexOf compares with equals and gives -1 when the creative is not in the
                // current list. In that case nothing happens.
                adSourcesBean?.creative?.indexOf(creative)?.let {
                    if (it >= 0) {
                        onAdClickedByBusiness(this, it, null, AdsManager.toStringHashMap(args))
                    }
                }
            }
            "callADS_attachActivityDialog" -> {
                processAdClickByAttachedInsert(
                    creative,
                    AdsManager.toStringHashMap(args)
                )
            }
        }
        // Always true, whatever the action was and whether it was handled.
        return true
    }

    fun setOnAdDataChangedListener(listener: IOnAdDataChangedListener) {
        adDataChangedListener = listener
    }

    override fun updateCreative(creative: HBAdCreativeBean) {
        // Replaces at most one creative, the first with the same id and templateGuid. The listener
        // hears about it only when a replacement happened, and any exception is printed and
        // swallowed.
        var isChanged = false
        val adCreativeList = adSourcesBean?.creative
        // Returns with no callback when there is no list or the list is empty.
        if (adCreativeList !is MutableList<HBAdCreativeBean> || adCreativeList.isEmpty()) {
            return
        }
        try {
            for (i in adCreativeList.indices) {
                if (adCreativeList[i].id == creative.id && adCreativeList[i].templateGuid == creative.templateGuid) {
                    isChanged = true
                    adCreativeList[i] = creative
                    break
                }
            }
            if (isChanged) {
                // adSourcesBean was non-null when adCreativeList was read from it. The listener
                // receives the whole bean, not just the replaced creative.
                adDataChangedListener?.onAdDataChanged(adSourcesBean!!)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    @CallSuper
    fun loadAdWithGeo(latitude: String?, longitude: String?) {
        // Latitude and longitude are passed as an ExtendGeoInfo value in args, using the plain
        // network tactic.
        loadAd(ExtendGeoInfo(latitude, longitude))
    }

    /**
     * 加载广告
     * @param args 自定义参数
     */
    @CallSuper
    @JvmOverloads
    fun loadAd(args: Any? = null) {
        loadAdWithTactics(Tactics.ReadNet, args)
    }

    /**
     * 按经纬度加载网络广告并缓存
     */
    @CallSuper
    fun loadAndCacheWithGeo(latitude: String?, longitude: String?) {
        loadAdAndCache(ExtendGeoInfo(latitude, longitude))
    }

    /**
     * 加载网络广告并缓存
     * @param args 自定义参数
     */
    @CallSuper
    fun loadAdAndCache(args: Any? = null) {
        loadAdWithTactics(Tactics.ReadNetAndCache, args)
    }

    @CallSuper
    fun loadPlaceholder(adSources: HBAdSourcesBean?, args: Any? = null) {
        // The only load path that passes a ready HBAdSourcesBean, using the three-argument
        // overload with ReadPartner.
        loadAdWithTactics(Tactics.ReadPartner, args, adSources)
    }

    /**
     * 加载缓存广告
     * @param args 自定义参数
     */
    @CallSuper
    fun loadCacheAd(args: Any? = null) {
        loadAdWithTactics(Tactics.ReadCache, args)
    }

    /**
     * 加载缓存广告+网络广告
     * @param args 自定义参数
     */
    @CallSuper
    fun loadCacheAndNetAd(args: Any? = null) {
        loadAdWithTactics(Tactics.ReadCacheAndNet, args)
    }

    /**
     * Subclass contract: every public load method funnels into one of these two overloads.
     */
    abstract fun loadAdWithTactics(tactics: Tactics, args: Any?)

    abstract fun loadAdWithTactics(tactics: Tactics, args: Any?, placeholder: HBAdSourcesBean?)

    @CallSuper
    fun withAdUnitId(adUnitId: String?): BaseAdView {
        // Returns this so calls can be chained, and also forwards the id to the subclass through
        // setAdUnitIdTag.
        this.adUnitId = adUnitId
        setAdUnitIdTag(adUnitId)
        return this
    }

    abstract fun setAdUnitIdTag(adUnitId: String?)

    fun getMediaExtra(): HashMapWrapper? = mediaExtra

    /**
     * 设置扩展信息
     * @param mediaExtra 自定义参数
     */
    fun setMediaExtra(mediaExtra: HashMapWrapper) {
        this.mediaExtra = mediaExtra
    }

    /**
     * 设置广告点击监听
     * @param listener 点击监听
     */
    fun setOnAdClickListener(listener: AdClickListener?) {
        this.adClickListener = listener
    }

    private fun registerLifecycleObserver(adView: BaseAdView) {
        // The annotated private methods below receive lifecycle events only after this call.
        // destroyContainer undoes it.
        adView.getLifecycleOwner().lifecycle.addObserver(adView as LifecycleObserver)
    }

    /**
     * Only resume, pause, stop and destroy are observed. Pause and stop just call the open hooks,
     * which do nothing here.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun resume() {
        resumeContainer()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun stop() {
        onStopped()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun pause() {
        onPaused()
    }

    @CallSuper
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        destroyContainer()
    }

    open fun resumeContainer() {
        try {
            hbContainerManager.onResume()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Only the first child is released, and only when it is IReleasable. The controller is paused
     * rather than destroyed.
     */
    open fun destroyContainer() {
        try {
            hbContainerManager.onPause()
            val view = getChildAt(0)
            if (view is IReleasable) {
                view.release()
            }
            containerClickHandler.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Outside the try block, so the observer is removed even when a release step throws.
        getLifecycleOwner().lifecycle.removeObserver(this as LifecycleObserver)
    }

    /**
     * 广告曝光埋点
     * @param creative adCreativeBean
     */
    override fun trackExposure(creative: HBAdCreativeBean, config: ReportPayload) {
        // Exposure, close and template extend events all go through reportThirdTracker, which
        // resets the creative's tracker parameters.
        reportThirdTracker(creative, config)
    }

    /**
     * 广告点击埋点
     * @param creative adCreativeBean
     * @param config 上报参数
     */
    fun handleCreativeClick(creative: HBAdCreativeBean, config: ReportPayload) {
        // Returns only when the bean or list is null. A creative missing from the list gives index
        // -1, so getCreativeAt returns null and skips tracker filling, but the click is still
        // reported.
        val index = adSourcesBean?.creative?.indexOf(creative) ?: return
        // Called only for the tracker filling it does; its result is not used.
        getCreativeAt(index)
        // Coordinates are copied only if _thirdTrackerParam was already set, for example by
        // reportThirdTracker on exposure.
        setTrackerParams(creative)
        reportCreativeClick(context, creative, config)
    }

    override fun trackClick(creative: HBAdCreativeBean, config: ReportPayload?) {
        // A click is reported through the creative click path, and only then are V2 listeners
        // told, with event type 1 and no link.
        handleCreativeClick(creative, config ?: ReportPayload())
        (adClickListener as? AdClickListenerV2)?.run {
            val event = ClickAdEvent(1, null, creative)
            onAdClicked(event)
        }
    }

    /**
     * 转化上报
     */
    override fun trackConversion(creative: HBAdCreativeBean, config: ReportPayload?) {
        // A null payload becomes an empty ReportPayload before it reaches the dispatcher.
        AdEventDispatcher.checkCreative(creative, config ?: ReportPayload())
    }

    /**
     * 广告关闭埋点
     * @param creative adCreativeBean
     */
    override fun trackClose(creative: HBAdCreativeBean, config: ReportPayload?) {
        reportThirdTracker(creative, config)
    }

    override fun trackEvent(creative: HBAdCreativeBean, code: Int, msg: String?, config: ReportPayload?) {
        // The creative is not used; only the code, the message (empty if null) and the payload
        // extras are reported as an error.
        reportError(code, msg ?: "", config?.extras)
    }

    /**
     * 广告曝光埋点
     */
    @CallSuper
    fun onAdExposed(
        isTest: Boolean,
        interActiveEffectiveTime: Int = 0,
        busInfo: Map<String, String>? = null
    ) {
        AdLog.log("simple exposed >> ${adSourcesBean?.impid} $interActiveEffectiveTime")
        // Exposure is reported for the whole ad source, not for a single creative.
        ExposureReporter.reportTracking(
            adSourcesBean,
            interActiveEffectiveTime,
            busInfo
        )
    }

    /**
     * 获取推广信息并进行广告事件追踪上报
     * @param creative AdCreativeBean
     * @param config ReportPayload
     */
    protected fun reportThirdTracker(creative: HBAdCreativeBean, config: ReportPayload?) {
        // A new parameter object replaces the creative's previous one on each call, so click
        // coordinates copied earlier are dropped. Example: ext width 750 on a view laid out 1080
        // wide gives reqWidth "750" and adsWidth "1080". Before layout, adsWidth is "0".
        val trackerExtraParam = HBThirdTrackerExtraParam()
        trackerExtraParam.reqWidth = "${adSourcesBean?.ext?.width ?: 0}"
        trackerExtraParam.reqHeight = "${adSourcesBean?.ext?.height ?: 0}"
        trackerExtraParam.adsWidth = "$width"
        trackerExtraParam.adsHeight = "$height"
        creative._thirdTrackerParam = trackerExtraParam
        ExposureReporter.reportExposure(context, adSourcesBean, creative, config?.extras)
    }

    /**
     * An index out of range returns false. Note that getCreativeAt also refreshes the creative's
     * tracker as a side effect.
     */
    fun hasMultiClickTemplate(index: Int = 0): Boolean {
        val creative = getCreativeAt(index) ?: return false
        return TemplateType.isMultiClickOrActivity(creative.templateId)
    }

    /**
     * Picks and stamps the creative, copies touch data, then lets the attached insert take over.
     * Only when it declines does this method perform the jump and call the click listeners.
     */
    fun onAdClickedByBusiness(
        view: View,
        index: Int = 0,
        url: Any? = null,
        busInfo: HashMap<String, String>? = null
    ) {
        getCreativeAt(index)?.run creative@{
            // Only a non-empty String replaces the creative's link; values of any other type are
            // ignored.
            if (url is String && url.isNotEmpty()) {
                link = url
            }
            setTrackerParams(this)
            //构建config
            val reportConfig = ReportConfig.Builder().setConfig(ext?.jumpConfig)
            if (!busInfo.isNullOrEmpty()) {
                reportConfig.setBusInfo(busInfo)
            }
            val config = reportConfig.create()
            // When the insert presenter handles the click, there is no jump and neither listener
            // callback fires.
            if (!processAdClickByAttachedInsert(this, busInfo)) {
                handleCreativeJump(context, this, config)
                // The V1 callback comes first. V2 listeners then get event type 0 with the link,
                // which may have been replaced above.
                adClickListener?.onViewAdClicked(view, index, this)
                (adClickListener as? AdClickListenerV2)?.run {
                    val event = ClickAdEvent(0, this@creative.link, this@creative)
                    onAdClicked(event)
                }
            }
        }
    }

    /** Shows or hides the ad view (an insert ad once its dialog is shown). */
    fun setAdVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden ad takes no layout space.
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Open entry point for subclasses; it passes no business info.
     */
    open fun onAdClicked(view: View, index: Int = 0, url: Any? = null) {
        onAdClickedByBusiness(view, index, url)
    }

    /**
     * Returns true only when creatives exist, the bean has a creative for the slot, the creative's
     * linkage is valid and this view is an HBContainerAdView. Every other case, including a thrown
     * exception, returns false so the caller falls back to the normal jump.
     */
    fun processAdClickByAttachedInsert(
        creative: HBAdCreativeBean?,
        busInfo: HashMap<String, String>? = null
    ): Boolean {
        try {
            if (this.adSourcesBean?.creative.isNullOrEmpty()) {
                return false
            }
            val adSource = this.adSourcesBean ?: return false
            if (creative == null) {
                return false
            }
            if (adSource.hasCreativeOfSlot() && creative.isLinkageValid()) {
                if (this is HBContainerAdView) {
                    val viewAdCallback = WeakViewAdCallback(this)
                    containerClickHandler.show(
                        this@BaseAdView.context,
                        adSource,
                        creative,
                        viewAdCallback
                    )
                    //点击处理不执行跳转
                    val config = ReportPayload()
                    config.extras = busInfo
                    // The click is reported with busInfo as extras, but no jump is made.
                    reportCreativeClick(this@BaseAdView.context, creative, config)
                    return true
                }
                return false
            }
        } catch (t: Throwable) {
        }

        return false
    }

    /**
     * Properties are initialized in declaration order, after the init block above, so init must
     * not use this field.
     */
    private val containerClickHandler = InsertAdPresenter()

    /**
     * Does nothing when the creative has no _thirdTrackerParam yet.
     */
    private fun setTrackerParams(creativeBean: HBAdCreativeBean) {
        creativeBean._thirdTrackerParam?.apply {
            this.clickDownX = this@BaseAdView.clickDownX
            this.clickDownY = this@BaseAdView.clickDownY
            this.clickUpX = this@BaseAdView.clickUpX
            this.clickUpY = this@BaseAdView.clickUpY
            this.clickScreenDownX = this@BaseAdView.clickScreenDownX
            this.clickScreenDownY = this@BaseAdView.clickScreenDownY
            this.clickScreenUpX = this@BaseAdView.clickScreenUpX
            this.clickScreenUpY = this@BaseAdView.clickScreenUpY
            this.clickDownTime = this@BaseAdView.clickDownTime
            this.clickUpTime = this@BaseAdView.clickUpTime
        }
    }

    /**
     * 获取广告信息，包括上报相关，此方法必须在adsourcesbean加载完成后调用
     * @param index 索引
     */
    @CallSuper
    fun getCreativeAt(index: Int): HBAdCreativeBean? {
        // Example: with 3 creatives, index 3 or -1 returns null before any tracker work.
        val list = adSourcesBean?.creative ?: return null
        if (index < 0 || index >= list.size) {
            return null
        }
        return list[index].run {
            // fillTracker gets the ad's ext and the index. The resulting tracker is stamped with
            // the unit id, trace id and timestamp, and with the current time as event time. Each
            // call stamps the event time again.
            fillTracker(adSourcesBean?.ext, index).apply {
                tracker?.run {
                    this.impId = adUnitId
                    this.adSourcesTraceId = adSourcesBean?.traceId
                    this.adSourcesTimestamp = adSourcesBean?.timestamp
                    this.adSourcesEventTime = "${System.currentTimeMillis()}"
                }
            }
        }
    }

    /**
     * Recorded at dispatch, so positions are captured even when a child consumes the touch. Move
     * and cancel events are not recorded, and super is always called.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            clickDownX = ev.x
            clickDownY = ev.y
            clickScreenDownX = ev.rawX
            clickScreenDownY = ev.rawY
            clickDownTime = System.currentTimeMillis()
        } else if (ev?.action == MotionEvent.ACTION_UP) {
            clickUpX = ev.x
            clickUpY = ev.y
            clickScreenUpX = ev.rawX
            clickScreenUpY = ev.rawY
            clickUpTime = System.currentTimeMillis()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 错误码上报
     */
    private fun reportError(code: Int, msg: String, extendMap: HashMap<String, String>?) {
        //内部埋点
        val params = hashMapOf(
            Pair("code", "$code"),
            Pair("message", msg),
            Pair("categoryId", "market")
        )
        // The adUnitId key is added only for a non-empty id.
        adUnitId.takeIf { !it.isNullOrEmpty() }?.run {
            params["adUnitId"] = this
        }
        // Merged last, so extendMap keys override code, message, categoryId and adUnitId.
        extendMap?.let {
            params.putAll(extendMap)
        }
        // Nothing is sent when no tracking listener is configured.
        AdsManager.adsConfig.adTrackingListener?.addCommonParams(params)
    }

    companion object {

        /**
         * A deeplink-style jump runs only when the jump config and linkType are present and
         * linkType is neither "activity" nor "jump". Every other case reports a plain click. Both
         * paths finish with a page/module tracking event.
         */
        fun handleCreativeJump(
            context: Context,
            creative: HBAdCreativeBean,
            config: ReportConfig?
        ) {
            var businessReportMap = config?.busInfo
            //设置uuid
            creative._liveUUID = AppHelper.generateUniqueId()
            //处理跳转逻辑
            val linkType = creative.ext?.linkType
            // Example: linkType "deeplink" with a jump config takes the JumpHandler path. linkType
            // "jump", or a missing jump config, goes to reportClick.
            if (config?.config != null && linkType != null && linkType != "activity" && linkType != "jump") {
                val result = JumpHandler().handleJump(context, creative)
                if (!result.isSuccess) {
                    //deeplink跳转失败
                    val map = HashMap<String, String>()
                    map["code"] = "${result.code}"
                    map["msg"] = result.message
                    // Business info is merged after code and msg, so its keys win.
                    if (!businessReportMap.isNullOrEmpty()) {
                        map.putAll(businessReportMap)
                    }
                    AdsManager.adsConfig.adTrackingListener?.trackEvent(
                        "apmError_deeplink_ad",
                        "platform", map
                    )
                    AdTrackReporter.reportThirdPartyInvoke(context, creative, false)
                } else {
                    val map = HashMap<String, String>()
                    // The tracker map comes first, then business info, so business keys override
                    // tracker keys.
                    val objectMap = creative.tracker?.transformMaoWithCreative(creative)
                    if (!objectMap.isNullOrEmpty()) {
                        map.putAll(objectMap)
                    }
                    if (!businessReportMap.isNullOrEmpty()) {
                        map.putAll(businessReportMap)
                    }
                    // reportWithExtend runs only when the creative is not already marked as
                    // clicked.
                    if (!creative.isClick) {
                        val config = ReportPayload()
                        config.extras = map
                        AdTrackReporter.reportWithExtend(context, creative, config)
                    }
                    AdTrackReporter.reportDeeplink(context, creative, result)
                }
                // Runs after both a failed and a successful jump.
                creative.tracker?.run {
                    val objectMap = this.transformMaoWithCreative(creative)
                    if (!businessReportMap.isNullOrEmpty()) {
                        objectMap.putAll(businessReportMap)
                    }
                    AdsManager.adsConfig.adTrackingListener?.trackEvent(
                        this.pageId ?: "",
                        this.moduleId ?: "",
                        objectMap
                    )
                }
            } else {
                // Non-jump path: click report plus tracking event, with no deeplink handling.
                AdTrackReporter.reportClick(context, creative)
                val trackingListener = AdsManager.adsConfig.adTrackingListener
                creative.tracker?.run {
                    val objectMap = this.transformMaoWithCreative(creative)
                    if (!businessReportMap.isNullOrEmpty()) {
                        objectMap.putAll(businessReportMap)
                    }
                    trackingListener?.trackEvent(this.pageId ?: "", this.moduleId ?: "", objectMap)
                }
            }
        }

        /**
         * Each call gets a new live UUID and reports through reportWithExtend. The tracking event
         * is sent only when both a listener and a tracker exist, and payload extras override
         * tracker keys of the same name.
         */
        fun reportCreativeClick(
            context: Context,
            creativeBean: HBAdCreativeBean,
            config: ReportPayload
        ) {
            //设置uuid
            creativeBean._liveUUID = AppHelper.generateUniqueId()
            AdTrackReporter.reportWithExtend(context, creativeBean, config)
            val trackingListener = AdsManager.adsConfig.adTrackingListener
            if (trackingListener != null) {
                val objectMap: HashMap<String, String>? = config.extras
                creativeBean.tracker?.run {
                    val map = this.transformMaoWithCreative(creativeBean)
                    if (!objectMap.isNullOrEmpty()) {
                        map.putAll(objectMap)
                    }
                    trackingListener.trackEvent(this.pageId ?: "", this.moduleId ?: "", map)
                }
            }
        }
    }
}
