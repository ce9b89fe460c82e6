/*
 * Creates ad templates from creative beans and wires them to shared collaborators and listeners.
 * Those are stored through setters and chainable with* methods and read at each bind, so they must
 * be set before templates are created; later changes do not reach templates already bound.
 * createTemplateWithBean asks the template manager for a template by the bean's templateId, then
 * bindTemplate injects configuration and listeners, fills the tracker, binds data, and adds the
 * feedback view and recommendation tag. Feedback clicks are reported first, and presenter and
 * toast work then runs on the main thread.
 */
package com.cytavel.ads.template.holder

import android.content.Context
import com.cytavel.ads.R
import com.cytavel.ads.base.ITracker
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.feedback.FeedbackPresenter
import com.cytavel.ads.platforms.PlatformManager
import com.cytavel.ads.reportcache.AdEventDispatcher
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.template.HBAdGifTemplate
import com.cytavel.ads.template.HBAdImageTemplate
import com.cytavel.ads.template.HBAdLottieAnimationTemplate
import com.cytavel.ads.template.HBAdVideoTemplate
import com.cytavel.ads.template.IOnTemplateDataChangedListener
import com.cytavel.ads.template.IOnTemplateInteractiveListener
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.adv.IHBNativeUnifiedAd
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.manager.HBAdTemplateManager
import com.cytavel.ads.template.manager.HBNativeUnifiedAdManager
import com.cytavel.ads.widget.AdEventListener
import com.cytavel.ads.widget.AutoScrollSwitch
import com.cytavel.ads.widget.CreativeDisplay
import com.cytavel.ui.widget.CustomToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class TemplateHolderCreator(var templateManager: HBAdTemplateManager) : HolderCreator {

    /**
     * Supplies each creative's adapter in bindTemplate and drops it in onCreativeReceived; while
     * unset, templates receive a null adapter.
     */
    private var hbAdLoaderManager: PlatformManager? = null
    private var nativeUnifiedAdManager: HBNativeUnifiedAdManager? = null

    private var templateConfig: AutoScrollSwitch? = null
    private var tracker: ITracker? = null

    private var templateLoadListener: ITemplate.IOnTemplateLoadListener? = null
    private var clickListener: AdEventListener? = null
    private var interactiveListener: IOnTemplateInteractiveListener? = null
    private var dataChangedListener: IOnTemplateDataChangedListener? = null

    /**
     * Keyed by a creative's templateId; a missing key or an unset map gives the template a null
     * listener.
     */
    private var insertClickListeners: Map<String, ITemplate.InsertClickListener?>? = null

    /**
     * Its impid and _businessExtra are copied into every template or bean built here; null leaves
     * both null.
     */
    private var adSourcesBean: HBAdSourcesBean? = null

    override fun onCreativeReceived(creativeBean: HBAdCreativeBean) {
        super.onCreativeReceived(creativeBean)
        // Drops the adapter held for this creative; nothing happens while the loader manager is
        // unset.
        hbAdLoaderManager?.removeAdapter(creativeBean)
    }

    fun setHbAdLoaderManager(hbAdLoaderManager: PlatformManager) {
        this.hbAdLoaderManager = hbAdLoaderManager
    }

    fun setTemplateConfig(templateConfig: AutoScrollSwitch) {
        this.templateConfig = templateConfig
    }

    /**
     * The with* methods return this so calls can be chained, unlike the plain setters, which
     * return Unit.
     */
    fun withTemplateLoadListener(listener: ITemplate.IOnTemplateLoadListener): TemplateHolderCreator {
        this.templateLoadListener = listener
        return this
    }

    fun withClickListener(listener: AdEventListener): TemplateHolderCreator {
        this.clickListener = listener
        return this
    }

    fun withTracker(tracker: ITracker): TemplateHolderCreator {
        this.tracker = tracker
        return this
    }

    fun withInteractiveListener(listener: IOnTemplateInteractiveListener): TemplateHolderCreator {
        this.interactiveListener = listener
        return this
    }

    fun withAdSourcesBean(adSourcesBean: HBAdSourcesBean?): TemplateHolderCreator {
        this.adSourcesBean = adSourcesBean
        return this
    }

    fun setDataChangedListener(listener: IOnTemplateDataChangedListener): TemplateHolderCreator {
        this.dataChangedListener = listener
        return this
    }

    fun setInsertClickListeners(listener: Map<String, ITemplate.InsertClickListener?>) {
        insertClickListeners = listener
    }

    fun setNativeUnifiedAdManager(manager: HBNativeUnifiedAdManager) {
        this.nativeUnifiedAdManager = manager
    }

    /**
     * All configuration, listeners and the creative bean are assigned before bindingDataStart and
     * bindingData run. Feedback and the recommendation tag are added only after the data is bound.
     */
    override fun bindTemplate(
        context: Context, template: ITemplate, data: HBAdCreativeBean,
        type: Int, presenter: FeedbackPresenter?, display: CreativeDisplay?,
    ) {
        if (template is BaseTemplate) {
            template.setTemplateConfig(templateConfig)
            // The adapter is looked up per creative, so each bound template gets the one matching
            // its own data.
            template.setPLNativeAdLoader(hbAdLoaderManager?.getAdapter(data))
            template.setITracker(tracker)
        }

        if (template is IHBNativeUnifiedAd) {
            template.bindHBNativeUnifiedAdManager(nativeUnifiedAdManager)
        }
        template.setOnOnTemplateClickListener(clickListener)
        template.setOnTemplateDataChangedListener(dataChangedListener)
        template.setOnOnAdContainerHandler(display)
        template.bindAdSourceBean(adSourcesBean)
        template.bindImpid(adSourcesBean?.impid)
        // Uses the same templateId key as createTemplateWithListeners, so both creation paths
        // attach the same insert listener.
        template.setInsertCLickListener(insertClickListeners?.get(data.templateId))
        template.setOnTemplateInteractiveListener(interactiveListener)
        if (template is BaseTemplate) {
            template.creativeBean = data
            template.setOnTemplateLoadListener(templateLoadListener)
        }

        // With a null presenter or missing slot data, fillTracker receives a null ext together
        // with the type.
        data.fillTracker(presenter?.getAdSourcesBeanData()?.ext, type)

        template.bindingDataStart()
        template.bindingData(data.modeSegment)

        processFeedBack(context, presenter, data, template)
        addRecommendTag(presenter, data, template)
    }

    override fun createTemplate(context: Context, type: Int): ITemplate? {
        return templateManager.createTemplateByType(context, type)
    }

    override fun createTemplateWithBean(
        context: Context,
        type: Int,
        any: Any,
        presenter: FeedbackPresenter?,
        display: CreativeDisplay?
    ): ITemplate? {
        // Unchecked cast: any argument that is not an HBAdCreativeBean throws ClassCastException.
        val bean = any as HBAdCreativeBean
        // Looks up by the bean's templateId rather than by type, as createTemplate does; if the
        // manager returns null, nothing is bound and null is returned.
        templateManager.createTemplate(context, bean.templateId)?.let {
            // Overwrites the bean's business extra before binding, setting it to null when no
            // sources bean is set.
            bean._businessExtra = adSourcesBean?._businessExtra
            bindTemplate(context, it, bean, type, presenter, display)
            return it
        }
        return null
    }

    fun createTemplateWithListeners(
        context: Context,
        type: Int,
        any: Any,
        imageLoadListener: ImageLoadListener?,
        videoListener: HBAdVideoTemplate.VideoListener?
    ): ITemplate? {
        // This lighter path binds no data and sets no tracker, config or feedback. The image
        // listener reaches image, GIF and Lottie templates only; the video listener reaches video
        // templates only.
        val bean = any as HBAdCreativeBean
        templateManager.createTemplate(context, bean.templateId)?.let { template ->
            if (template is BaseTemplate) {
                template.creativeBean = bean
            }
            template.setInsertCLickListener(insertClickListeners?.get(bean.templateId))
            if (template is HBAdImageTemplate)
                template.setImageLoadListener(imageLoadListener)
            if (template is HBAdGifTemplate)
                template.setImageLoadListener(imageLoadListener)
            if (template is HBAdLottieAnimationTemplate)
                template.setImageLoadListener(imageLoadListener)
            if (template is HBAdVideoTemplate)
                template.setVideoListener(videoListener)

            template.bindAdSourceBean(adSourcesBean)
            template.setOnTemplateDataChangedListener(dataChangedListener)
            return template
        }
        return null
    }

    private fun processFeedBack(
        context: Context,
        presenter: FeedbackPresenter?,
        creativeBean: HBAdCreativeBean,
        ITemplate: ITemplate?
    ) {
        // Feedback is shown only if every check passes: the slot enables feedback, the creative
        // has no third partner, the creative's own flag is true (a null flag counts as off), and
        // feedbackTypes is non-empty. Any failed check leaves the template without a feedback
        // view.
        presenter?.getAdSourcesBeanData()?.let {
            val extBean = it.ext
            if (extBean?.openFeedback == true) {
                val tp = creativeBean.thirdPartner
                if (!tp.isNullOrBlank())
                    return
                val flag = creativeBean.ext?.openFeedback ?: return
                if (flag == false) {
                    return
                }
                if (extBean.feedbackTypes.isNullOrEmpty())
                    return
                // Example: slotType 9 gives feedType 2; any other value, such as 2, gives feedType
                // 1.
                val feedType = if (extBean.slotType == 9) {
                    2
                } else {
                    1
                }
                ITemplate?.processFeedbackView(feedType, extBean.feedbackTypes)
                ITemplate?.setFeedbackClickListener(object : ITemplate.FeedbackClickListener {
                    override fun feedbackItemClick(index: Int) {
                        // Clicks from the template's view are marked exposed and show the success
                        // toast, unlike the public feedbackItemClick.
                        val payload = ReportPayload().apply { exposed = true }
                        feedbackItemClickEvent(
                            context,
                            index,
                            creativeBean,
                            presenter,
                            true,
                            payload = payload
                        )
                    }

                    override fun feedbackBtnClick() {
                        // The negative feedback event is recorded right away, while showing the
                        // feedback UI is posted to the main thread.
                        AdEventDispatcher.trackNegativeFeedback(creativeBean)
                        GlobalScope.launch(Dispatchers.Main) {
                            presenter?.showFeedback()
                        }
                    }

                    override fun onFeedbackPopDismiss() {
                        GlobalScope.launch(Dispatchers.Main) {
                            presenter.hideFeedback()
                        }
                    }
                })

            }
        }
    }

    /**
     * Reports index 0 with no payload and no toast. The callback runs only after the presenter
     * work on the main thread, and only if a presenter is given.
     */
    fun feedbackItemClick(
        context: Context,
        data: HBAdCreativeBean,
        presenter: FeedbackPresenter?,
        callback: (() -> Unit)? = null
    ) {
        feedbackItemClickEvent(context, 0, data, presenter, false, callback)
    }

    /**
     * 拆分动作上报和数据处理
     */
    private fun feedbackItemClickEvent(
        context: Context,
        index: Int,
        creativeBean: HBAdCreativeBean,
        presenter: FeedbackPresenter?,
        isShowSuccess: Boolean,
        callback: (() -> Unit)? = null,
        payload: ReportPayload? = null
    ) {
        // With a null presenter, nothing is reported and the callback is never invoked.
        if (presenter != null) {
            AdEventDispatcher.trackFeedbackContent(index, creativeBean, payload)
            GlobalScope.launch(Dispatchers.Main) {
                // closeFeedback is called only when the presenter reports feedback disabled for
                // this creative; otherwise the feedback UI stays open.
                if (!presenter.isFeedbackEnabled(creativeBean)) {
                    presenter.closeFeedback()
                }
                if (isShowSuccess)
                    CustomToast.show(context, context.getString(R.string.hb_ad_feedback_recieve))
                callback?.invoke()
            }
        }
    }

    /**非广告的商品添加推荐字眼
     * @presenter 物料数据
     * @creativeBean 当前广告的物料数据
     */
    private fun addRecommendTag(
        presenter: FeedbackPresenter?,
        creativeBean: HBAdCreativeBean,
        iTemplate: ITemplate?
    ) {
        // A missing presenter, template, slot data or ext each end the call silently, with no tag
        // added.
        if (presenter == null || iTemplate == null) return
        val adSourcesBeanData = presenter.getAdSourcesBeanData() ?: return
        val extBean = adSourcesBeanData.ext ?: return
        //后台广告無需添加
        if (extBean.slotType == 2) return
        //第三方广告無需添加
        if (creativeBean.withThirdPartner()) return
        iTemplate.processRecommendTag(adSourcesBeanData, creativeBean)
    }
}
