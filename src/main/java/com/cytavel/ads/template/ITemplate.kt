/*
 * Describes a template's lifecycle. Listeners and per-impression data (impid, ad source, feedback,
 * round corners) are set on the template, then bindingDataStart and bindingData render the
 * creative. The visibility checks drive exposure, IReleasable ends the template, and load results
 * reach the container through IOnTemplateLoadListener.
 */
package com.cytavel.ads.template

import android.view.View
import com.cytavel.ads.base.IReleasable
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.widget.AdEventListener
import com.cytavel.ads.widget.CreativeDisplay

/**
 * An ad template: a view that renders one creative's template data. Templates are created by
 * [com.cytavel.ads.template.manager.HBAdTemplateManager] from a templateId and wired and bound by
 * a [com.cytavel.ads.template.holder.HolderCreator].
 */
interface ITemplate : IReleasable {

    /**
     * Identifies the kind of template; the templates shown set it to a fixed templateId string
     * such as "temp_img".
     */
    var templateType: TemplateType

    /** The view that is added to the ad container. */
    val view: View

    /** Renders the creative's template data. */
    fun bindingData(templateBean: TemplateBean?)

    /** Called right before [bindingData]. */
    fun bindingDataStart()

    fun setInsertCLickListener(insertClickListener: InsertClickListener?)

    fun setItemRoundCorner(itemRoudHelper: HBItemRoudHelper?)

    fun bindImpid(impid: String?)

    fun bindAdSourceBean(adSourcesBean: HBAdSourcesBean?)

    /**
     * Both the list and its entries may be null.
     */
    fun processFeedbackView(feedbackType: Int, feedbackList: List<HBAdSourcesBean.AdFeedbackBean?>?)

    fun showOrHideRecommendTag(show: Boolean)

    fun processRecommendTag(adSourcesBean: HBAdSourcesBean, adCreativeBean: HBAdCreativeBean)

    /** Checks the template's visibility now, even when the check was stopped. */
    fun forceCheckValid()

    /**
     * Stops the automatic visibility check; forceCheckValid still checks after this.
     */
    fun stopCheckValid()

    fun setFeedbackClickListener(feedClickListener: FeedbackClickListener?)

    fun setOnTemplateDataChangedListener(listener: IOnTemplateDataChangedListener?)

    fun setOnTemplateInteractiveListener(listener: IOnTemplateInteractiveListener?)

    fun setOnOnAdContainerHandler(mIOnAdContainerHandler: CreativeDisplay?)

    fun setOnOnTemplateClickListener(mOnTemplateClickListener: AdEventListener?)

    /** Load state of a template, reported to its container. */
    interface IOnTemplateLoadListener {

        // Has an empty default, so only listeners that track the start need to override it.
        fun onTemplateLoadStart() {}

        fun onTemplateLoaded(template: ITemplate)

        // extendMap may be null; it carries extra string details of the error.
        fun onTemplateError(code: Int, msg: String?, extendMap: HashMap<String, String>?)

        /** The creative was shown on screen. */
        fun onCreativeExtend(creative: HBAdCreativeBean, config: ReportPayload?)
    }

    /** Clicks on the feedback ("not interested") button and its items. */
    interface FeedbackClickListener {

        fun feedbackItemClick(index: Int)

        fun feedbackBtnClick()

        fun onFeedbackPopDismiss()
    }

    /** Registered per templateId with the template class. */
    interface InsertClickListener

    /** A template that renders a third-party platform ad. */
    interface IPLAdTemplate

    /** A third-party template that a banner may bind ahead of being shown. */
    interface IPLAdBannerPreload {
        /**
         * HBPLBannerAdTemplate returns true only after a platform ad view was placed in it.
         */
        fun hasLoaded(): Boolean
    }
}
