/*
 * Loads an insert ad for this view and turns it into a dialog that is passed to the
 * InsertAdListener through handleDialog, which is not called for any show in this class. A load
 * starts in loadAdWithTactics and goes to InsertViewModel, which checks the creatives and preloads
 * resources before posting them to adSourceLiveData. The observer registered in init sends each
 * bean through dispatchSources to handleSources. handleSources takes one of three paths: a
 * partner-rendered creative wrapped in HBThirdInsertDialog, a template shown through showTemplate
 * in HBAdvertDialog, or a banner view placed in a dialog when slotType is 13. Click, template and
 * feedback callbacks close the stored dialog, and dismissal or any exception ends in
 * destroyContainer. SessionManager sessions record load, render and duration results along the
 * way.
 */
package com.cytavel.ads.widget.insert

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.cytavel.ads.base.AdExceptionListener
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.IReleasable
import com.cytavel.ads.base.viewmodel.factory.ViewModelFactory
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.event.AdEvent
import com.cytavel.ads.event.AdResult
import com.cytavel.ads.event.ClickAdEvent
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.ClickListener
import com.cytavel.ads.feedback.FeedbackPresenter
import com.cytavel.ads.library_ads_base.core.AdResult as AdLoadResult
import com.cytavel.ads.library_ads_base.core.SplashAd
import com.cytavel.ads.model.AdSession
import com.cytavel.ads.platforms.thirdparty3.CreativeListener
import com.cytavel.ads.reporter.ReportConfig
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.reporter.SessionManager
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.holder.TemplateHolderCreator
import com.cytavel.ads.util.AppHelper
import com.cytavel.ads.widget.BannerAdWidget
import com.cytavel.ads.widget.CreativeDisplay
import com.cytavel.ads.widget.HBAdViewModel
import com.cytavel.ads.widget.IndicatorConfigProvider
import com.cytavel.ads.widget.IndicatorStyle
import com.cytavel.ads.widget.insert.dialog.HBAdvertDialog
import com.cytavel.ads.widget.insert.dialog.HBThirdInsertDialog

class HBInsertAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseAdView(context, attrs, defStyleAttr), IndicatorConfigProvider {

    /**
     * Returned by getIndicatorConfig; stays null until setIndicatorConfig is called.
     */
    private var indicatorStyle: IndicatorStyle? = null
    private var insertListener: InsertAdListener? = null
    /**
     * Assigned only by the slotType-13 path and by showTemplate. Once it is non-null,
     * dispatchSources ignores any further beans. The third-party path never assigns it, so the
     * dismiss calls in this class do not reach HBThirdInsertDialog.
     */
    private var dialog: Dialog? = null
    /**
     * Set only on the template path and read when "adsJumpAndDismiss" builds its jump report.
     */
    private var currentCreative: HBAdCreativeBean? = null

    /**
     * Sessions are created in loadAdWithTactics and looked up again in handleSources by
     * loadSessionId. getSession may return null, so every report call there uses a safe call.
     */
    private val reporter: SessionManager = SessionManager()
    /**
     * Its templateManager holds the templates added through registerTemplate. handleSources fails
     * with code 3 while that map is empty.
     */
    private val templateManagerHolder = BannerAdWidget()

    /**
     * Kept as a field so that destroyContainer can remove the same observer instance it
     * registered.
     */
    private val sourcesObserver = Observer<HBAdSourcesBean> { ads ->
        dispatchSources(ads)
    }

    private val viewModel: InsertViewModel = ViewModelFactory.obtainViewModel(this, InsertViewModel::class.java)

    init {
        // Every value posted to adSourceLiveData reaches dispatchSources for as long as this
        // observer stays registered.
        viewModel.adSourceLiveData.observe(getLifecycleOwner(), sourcesObserver)
    }

    /**
     * Accepts a bean only if its impid equals this view's tag (set by setAdUnitIdTag). Its session
     * id must also be empty or equal to hashCode() as a string, which loadAdWithTactics passes to
     * AdSession.build. For example, a view with hashCode 12345 logs and drops a bean whose
     * _requestSessionId is "678".
     */
    private fun dispatchSources(ads: HBAdSourcesBean) {
        if (tag != ads.impid) return
        val exist = ads._requestSessionId
        // Ignore data that was requested by another view instance
        if (!exist.isNullOrEmpty() && exist != hashCode().toString()) {
            AdLog.log("数据被错误分发 componentId:${hashCode()} sessionId:${ads._requestSessionId}")
            return
        }
        // A non-null dialog means an ad is already in flight, so later emissions do not replace
        // it.
        if (tag != ads.impid || dialog != null) return
        handleSources(ads)
    }

    /**
     * The template map is checked before the creatives, so an empty registry reports code 3 even
     * when there are no creatives. Each failure is reported to the session first and then to
     * onException.
     */
    private fun handleSources(ads: HBAdSourcesBean) {
        adSourcesBean = ads
        val reportSession = reporter.getSession(ads._businessExtra?.loadSessionId)
        val manager = templateManagerHolder.templateManager

        if (manager.getTemplates().isEmpty()) {
            reportSession?.reportLoadFailure(3, "模版列表为空！")
            onException(3, "模版列表为空！")
            return
        }
        if (ads.creative.isNullOrEmpty()) {
            reportSession?.reportLoadFailure(1, "创意列表为空！")
            onException(1, "创意列表为空！")
            return
        }
        // Only the first creative decides whether the partner path is taken.
        val topCreative = ads.creative!![0]

        // Third-party insert ads are rendered by the partner platform
        if (!topCreative.thirdPartner.isNullOrBlank() && (ads.ext?.slotType == 9 || ads.ext?.slotType == 3)) {
            reportSession?.reportLoadSuccess("3")
            reportSession?.reportCreate(topCreative, ads)
            templateManagerHolder.loadInsertAd(
                this, context, ads, topCreative, object : CreativeListener {
                    override fun onSuccess(bean: HBAdCreativeBean?, result: AdLoadResult<SplashAd>) {
                        insertListener?.onPrepareShow()
                        // onPrepareShow has already fired by this point. With no valid activity,
                        // the method returns without a render report or a dialog.
                        val activity = AppHelper.findActivity(context) ?: return
                        if (!AppHelper.isActivityValid(activity)) return
                        reportSession?.reportRenderSuccess(bean ?: topCreative)
                        insertListener?.handleDialog(HBThirdInsertDialog(context, activity = activity, adProvider = result))
                    }

                    override fun onError(bean: HBAdCreativeBean?, errorCode: Int, msg: String) {
                        reportSession?.reportRenderFailure(errorCode, msg, bean ?: topCreative)
                        insertListener?.onAdError(errorCode, msg)
                    }

                    override fun onClick(bean: HBAdCreativeBean?) {
                        insertListener?.onAdClicked(ClickAdEvent(1, null, bean))
                    }

                    // Partner exposure marks the ad as visible. The template path does the same
                    // through onDialogShown.
                    override fun onExpose(bean: HBAdCreativeBean?) = setAdVisible(true)

                    override fun onClose(bean: HBAdCreativeBean?) {
                        insertListener?.onAdDismiss()
                    }
                })
            return
        }
        val validCreative = ads.creative!!.filter {
            manager.getTemplates().keys.contains(it.templateId)
        }
        if (validCreative.isEmpty()) {
            reportSession?.reportLoadFailure(3, "模版不匹配！")
            onException(3, "模版不匹配！")
            return
        }
        ads.creative = validCreative
        val slotType = ads.ext?.slotType
        // A null slotType or any value other than 13 takes the template path and reports load
        // success with "1".
        if (null == slotType || slotType != 13) {
            reportSession?.reportLoadSuccess("1")
            reportSession?.reportTotalDuration()
            currentCreative = validCreative[0]

            // Both objects end up dismissing the dialog. DialogCloseListener calls closeFeedback
            // on every setCreative, whatever bean it receives.
            val feedbackCallback = DialogFeedbackCallback(ads, this)
            val closeToggler = DialogCloseListener(feedbackCallback)
            val template = TemplateHolderCreator(manager)
                .withTemplateLoadListener(object : ITemplate.IOnTemplateLoadListener {
                    override fun onCreativeExtend(extBean: HBAdCreativeBean, payload: ReportPayload?) {
                        this@HBInsertAdView.onCreativeExtend(extBean, payload)
                    }
                    override fun onTemplateLoaded(template: ITemplate) {}
                    override fun onTemplateError(code: Int, msg: String?, extendMap: HashMap<String, String>?) {}
                })
                .setDataChangedListener(this@HBInsertAdView)
                .withInteractiveListener(this@HBInsertAdView)
                .withAdSourcesBean(ads)
                .createTemplateWithBean(
                    context, 0, currentCreative!!, feedbackCallback, closeToggler
                )
            // An exception while building the layout or dialog is printed and swallowed. In that
            // case no onException runs and no dialog is handed to the listener.
            kotlin.runCatching {
                AdDebugger()
                showTemplate(template, ads, currentCreative!!)
            }.onFailure { it.printStackTrace() }
        } else {
            // This is the slotType-13 path. A null banner view fails with code 3 but, unlike the
            // earlier failures, sends no session report.
            val templateView = templateManagerHolder.createBannerView(ads, this, slotType)
            if (templateView == null) {
                onException(3, "模版不匹配！")
                return
            }
            reportSession?.reportLoadSuccess("2")
            reportSession?.reportTotalDuration()
            // If createInsertDialog returns null, the method returns without any error callback.
            val insertDialog = templateManagerHolder.createInsertDialog(
                this, templateView, ads
            ) ?: return
            dialog = insertDialog
            insertDialog.apply {
                setOnShowListener { onShowIgnored(it) }
                // Dismissal notifies the listener, tears down the container, then releases the
                // banner view if it implements IReleasable. A release failure is only printed.
                setOnDismissListener {
                    insertListener?.onAdDismiss()
                    destroyContainer()
                    kotlin.runCatching {
                        AdDebugger()
                        (templateView as? IReleasable)?.release()
                    }.onFailure { e -> e.printStackTrace() }
                }
                insertListener?.onPrepareShow()
                insertListener?.handleDialog(this)
            }
        }
    }

    override fun onAdClicked(view: View, index: Int, url: Any?) {
        super.onAdClicked(view, index, url)
        // Closes the dialog after the base class has handled the click.
        dialog?.dismiss()
    }

    private fun showTemplate(
        insertView: ITemplate?,
        ads: HBAdSourcesBean,
        creative: HBAdCreativeBean
    ) {
        // Runs before the null checks, so a template without a view still gets this call.
        insertView?.showOrHideRecommendTag(false)
        val adView = insertView?.view
        val insertStyle: Int? = ads.ext?.slotType

        if (adView == null || insertStyle == null) {
            onException(9, "创建View失败！")
            return
        }

        adView.setBackgroundColor(Color.TRANSPARENT)
        removeAllViews()

        val templateWidth = creative.w.toInt()
        val templateHeight = creative.h.toInt()
        // Templates at least 750 wide and at least 1624 high fill the parent. The flag is computed
        // before the zero-size check but is used only after it.
        val screenScaleEnabled = (templateWidth >= 750 && templateHeight >= 1624)

        if (templateWidth <= 0 || templateHeight <= 0) {
            onException(9, "图片宽高不能为0")
            return
        }

        val layoutParams: FrameLayout.LayoutParams
        if (screenScaleEnabled) {
            layoutParams = generateDefaultLayoutParams().apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        } else {
            // Scale relative to a 750px wide design width
            val scale = templateWidth.toDouble() / 750
            val dialogWidth = context.resources.displayMetrics.widthPixels * scale
            layoutParams = generateDefaultLayoutParams().apply {
                this.width = dialogWidth.toInt()
                this.height = (dialogWidth / (templateWidth.toFloat() / templateHeight.toFloat())).toInt()
            }
        }

        addView(adView, layoutParams)

        // The media view and the fullscreen flag go to HBAdvertDialog.create, while this view
        // holds the template view laid out above.
        val mediaView = InsertMediaViewFactory(context).createView(creative)
        insertListener?.onPrepareShow()
        val advertDialog = HBAdvertDialog.create(
            this, mediaView, screenScaleEnabled, creative, ads
        ).apply {
            setOnShowListener { onDialogShown(it) }
            setOnDismissListener { onAdvertDismissed(it) }
        }
        dialog = advertDialog
        // A tap on the template view reports the click through the base onAdClicked(view) overload
        // and then closes the advert dialog.
        adView.setOnClickListener(object : ClickListener {
            override fun onItemClick(view: View) {
                onAdClicked(view)
                advertDialog.dismiss()
            }
        })
        insertView?.setOnOnTemplateClickListener(this)
        insertListener?.handleDialog(advertDialog)
    }

    /**
     * Visibility is marked only when the dialog is actually shown.
     */
    private fun onDialogShown(it: DialogInterface) {
        setAdVisible(true)
    }

    /**
     * Any dismissal, whether by click, event or user, notifies the listener and destroys the
     * container.
     */
    private fun onAdvertDismissed(it: DialogInterface) {
        insertListener?.onAdDismiss()
        destroyContainer()
    }

    private fun onShowIgnored(it: DialogInterface) {}

    /**
     * Type 0 forwards the click URL (empty if null) as an interactive message, reports the click
     * and closes the dialog. Types 1 and 2 only report the click, and any other type is ignored
     * here.
     */
    override fun onAdEvent(clickAdapter: AdEvent) {
        super.onAdEvent(clickAdapter)
        when (clickAdapter.eventType) {
            0 -> {
                insertListener?.onInteractiveMessage(clickAdapter.clickUrl.orEmpty())
                insertListener?.onAdClicked(clickAdapter)
                dialog?.dismiss()
            }
            1 -> insertListener?.onAdClicked(clickAdapter)
            2 -> insertListener?.onAdClicked(clickAdapter)
        }
    }

    override fun onCreativeEvent(
        creativeBean: HBAdCreativeBean,
        eventName: String,
        map: Map<String, Any?>?
    ): Boolean {
        // Dismisses only when the base class reports an inner click as handled. The base result is
        // returned unchanged.
        val handled = super.onCreativeEvent(creativeBean, eventName, map)
        if (eventName == "callADS_innerClickEvent" && handled) {
            dialog?.dismiss()
        }
        return handled
    }

    override fun onTemplateAdapter(adapter: AdResult) {
        super.onTemplateAdapter(adapter)
        insertListener?.onInteractiveEvent(adapter)
    }

    /**
     * Any template-loaded callback delivered to this view closes the current dialog. The listener
     * given to TemplateHolderCreator in handleSources leaves onTemplateLoaded empty.
     */
    override fun onTemplateLoaded(template: ITemplate) {
        super.onTemplateLoaded(template)
        dismissDialog()
    }

    override fun onTemplateDataChanged(changedInfo: Map<String, Any?>) {
        super.onTemplateDataChanged(changedInfo)
        // The "method" entry selects the action, and any other value leaves the dialog as it is.
        when (changedInfo["method"]) {
            "adsDismissDialog" -> dialog?.dismiss()
            "adsJumpAndDismiss" -> {
                // Without a currentCreative, as on the partner and slotType-13 paths, no jump
                // happens and the dialog is only dismissed.
                currentCreative?.let { creative ->
                    val builder = ReportConfig.Builder()
                    builder.setConfig(creative.ext?.jumpConfig)
                    val report = builder.create()
                    handleCreativeJump(context, creative, report)
                }
                dialog?.dismiss()
            }
        }
    }

    /**
     * Templates must be registered before sources arrive, otherwise handleSources fails with code
     * 3. Returns this so calls can be chained.
     */
    fun registerTemplate(key: String, clazz: Class<*>): HBInsertAdView {
        templateManagerHolder.templateManager.registerTemplate(key, clazz)
        return this
    }

    fun setInsertListener(listener: InsertAdListener?): HBInsertAdView {
        insertListener = listener
        // The same listener also receives the base class's ad click callbacks.
        setOnAdClickListener(listener)
        return this
    }

    /**
     * The tag becomes the filter that dispatchSources compares against each bean's impid.
     */
    override fun setAdUnitIdTag(adUnitId: String?) {
        tag = adUnitId
    }

    override fun getIndicatorConfig(): IndicatorStyle? = indicatorStyle

    fun setIndicatorConfig(config: IndicatorStyle) {
        indicatorStyle = config
    }

    override fun loadAdWithTactics(tactics: Tactics, listener: Any?) {
        loadAdWithTactics(tactics, listener, null)
    }

    /**
     * Creates a report session and passes its id, together with this view's hashCode as owner, to
     * the view model so that dispatchSources can match the response. Exceptions thrown while
     * starting the load are only printed.
     */
    override fun loadAdWithTactics(
        tactics: Tactics,
        preListener: Any?,
        prefetchData: HBAdSourcesBean?
    ) {
        kotlin.runCatching {
            AdDebugger()
            val report = reporter.createSession(adUnitId ?: "", 0)
            viewModel.loadAdCore(
                adUnitId, preListener, tactics, object : AdExceptionListener {
                    override fun onException(
                        errorCode: Int, message: String, reportInfo: HashMap<String, String>?
                    ) {
                        // Load errors reach the listener through this view's onException before
                        // the session records the failure.
                        this@HBInsertAdView.onException(errorCode, message, reportInfo)
                        report.reportLoadFailure(errorCode, message)
                    }
                }, prefetchData, AdSession.Builder()
                    .setId(report.sessionId)
                    .build(hashCode().toString())
            )
        }.onFailure { it.printStackTrace() }
    }

    /**
     * Notifies the listener first, then the base class, then destroys the container. After that
     * the observer is removed, so this view receives no later sources.
     */
    override fun onException(
        errorCode: Int, message: String, reportInfo: HashMap<String, String>?
    ) {
        insertListener?.onAdError(errorCode, message)
        super.onException(errorCode, message, reportInfo)
        destroyContainer()
    }

    override fun resumeContainer() {
        super.resumeContainer()
        kotlin.runCatching {
            AdDebugger()
            templateManagerHolder.pause()
        }.onFailure { it.printStackTrace() }
    }

    override fun destroyContainer() {
        kotlin.runCatching {
            AdDebugger()
            // Removing the observer stops delivery of any pending or future sources. Errors here
            // are swallowed so that super.destroyContainer still runs.
            viewModel.adSourceLiveData.removeObserver(sourcesObserver)
            templateManagerHolder.destroy()
        }.onFailure { it.printStackTrace() }
        super.destroyContainer()
    }

    /**
     * Feedback is always disabled and show and hide do nothing. closeFeedback reaches into the
     * view's private dialog field to dismiss it.
     */
    class DialogFeedbackCallback(
        private val adSourcesBean: HBAdSourcesBean,
        private val view: HBInsertAdView
    ) : FeedbackPresenter {

        override fun getAdSourcesBeanData(): HBAdSourcesBean = adSourcesBean

        override fun showFeedback() {}

        override fun hideFeedback() {}

        override fun closeFeedback() {
            view.dialog?.dismiss()
        }

        override fun isFeedbackEnabled(creativeInfo: HBAdCreativeBean?): Boolean = false
    }

    /**
     * Used as the close handler for template creation, so any creative set on it closes the
     * dialog.
     */
    class DialogCloseListener(private val callback: DialogFeedbackCallback) : CreativeDisplay {
        override fun setCreative(bean: HBAdCreativeBean?) {
            callback.closeFeedback()
        }
    }

    /**
     * Both arguments are ignored; it only dismisses the current dialog.
     */
    fun dismissOnError(s: Int, message: String?) {
        dialog?.dismiss()
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    class InsertViewModel : HBAdViewModel() {
        /**
         * Empty creatives fail with code 1 and a failed preload fails with code 5. The callback
         * that posts the sources runs only after InsertAdValidator reports that the resources were
         * preloaded.
         */
        override suspend fun deliverAdSource(
            ads: HBAdSourcesBean,
            callback: (HBAdSourcesBean) -> Unit,
            exception: (errorCode: Int, message: String) -> Unit
        ) {
            if (ads.creative.isNullOrEmpty()) {
                exception(1, "接口返回数据为空")
                return
            }
            val hasDownload = InsertAdValidator.preloadAdSources(ads)
            if (hasDownload) {
                callback(ads)
            } else {
                exception(5, "资源预加载失败")
            }
        }
    }
}
