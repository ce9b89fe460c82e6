/*
 * Drives one ad slot from request to display. loadAdWithTactics asks the view model for sources,
 * tagged with this view's hash as the session, and each emission of adSourceLiveData reaches
 * dispatchSources. That method drops results for another ad unit or session, lets
 * hbContainerManager filter the creatives, preloads them with AdContainerPreloader and only then
 * builds and binds the content view in showSources. Any failure along the way goes through
 * onException, which hides the view and tells the listener. destroyContainer must run to detach
 * the observer.
 */
package com.cytavel.ads.widget.container

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.lifecycle.Observer
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.IReleasable
import com.cytavel.ads.base.viewmodel.factory.ViewModelFactory
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.event.AdEvent
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.model.AdSession
import com.cytavel.ads.widget.HBAdViewModel
import com.cytavel.ads.widget.IndicatorStyle
import com.cytavel.ads.widget.TemplateAdController

/**
 * Container ad view: loads the ad sources of one slot (its ad unit id) and shows their creatives
 * through the templates of [com.cytavel.ads.widget.TemplateAdController], as a banner, grid, list
 * or average grid by the slot's type.
 */
open class HBContainerAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseAdView(context, attrs, defStyleAttr), IReleasable {

    enum class IndicatorType { TYPE_BAR, TYPE_CIRCLE }

    /**
     * The feedback button placed at [gravity] of the container, inside it or, with [inside] false,
     * outside its edge; sizes and distances in px.
     */
    data class CloseButtonConfig(
        @DrawableRes var imageRes: Int,
        var width: Int,
        var height: Int,
        var gravity: Int = Gravity.RIGHT,
        var inside: Boolean = true,
        var spacing: Int = 0,
        var margin: Int = 0,
        var centered: Boolean = false
    )

    /** Load result and ad events of the container; override what is needed. */
    open class ContainerAdListener {
        open fun onAdLoadSuccess() {}

        open fun onAdLoadFailed(adError: Int, message: String?) {}

        open fun onAdEvent(adEvent: AdEvent) {}
    }

    /** Style of the banner's page indicator; null keeps the default style. */
    var indicatorConfig: IndicatorStyle? = null

    /** Feedback button beside a single creative; null shows none. */
    var closeButtonConfig: CloseButtonConfig? = null

    /**
     * Holds a single listener; a later setAdListener replaces it and null silences every callback.
     */
    private var adListener: ContainerAdListener? = null

    private val viewModel: HBAdViewModel =
        ViewModelFactory.obtainViewModel(this, HBAdViewModel::class.java)

    /**
     * Kept in a field so destroyContainer can remove exactly this observer.
     */
    private val sourcesObserver = Observer<HBAdSourcesBean> { ads -> dispatchSources(ads) }

    init {
        // Observing with the lifecycle owner stops delivery once the owner is destroyed; a
        // LiveData also hands its latest value to a newly active observer, so results meant for
        // another view can arrive here and must be filtered.
        viewModel.adSourceLiveData.observe(getLifecycleOwner(), sourcesObserver)
    }

    fun setAdListener(listener: ContainerAdListener?) {
        adListener = listener
    }

    /** Whether the templates draw the ads' default background. */
    fun setEnableAdsDefaultBg(enabled: Boolean) {
        hbContainerManager.setClickEnabled(enabled)
    }

    /** True when the container's height follows the slot's delivered width to height ratio. */
    fun isDeliveryRatioEnabled(): Boolean = hbContainerManager.fixedSize

    /**
     * The ad unit id lives in the view tag, and dispatchSources compares it with each result's
     * impid, so changing the tag changes which results are shown.
     */
    override fun setAdUnitIdTag(adUnitId: String?) {
        tag = adUnitId
    }

    override fun loadAdWithTactics(tactics: Tactics, args: Any?) {
        loadAdWithTactics(tactics, args, null)
    }

    override fun loadAdWithTactics(tactics: Tactics, args: Any?, placeholder: HBAdSourcesBean?) {
        // The session id is this view's hashCode, so sources that another view requested through
        // the same (activity-wide) view model are not shown here.
        viewModel.loadAdCore(
            adUnitId, args, tactics, this, placeholder,
            AdSession.Builder().build(hashCode().toString())
        )
    }

    private fun dispatchSources(ads: HBAdSourcesBean) {
        // For example, with tag "a1" a result whose impid is "a2" is dropped.
        if (tag != ads.impid) return
        val requester = ads._requestSessionId
        // A missing session id is accepted; otherwise it must equal the hash string that
        // loadAdWithTactics sent.
        if (!requester.isNullOrEmpty() && requester != hashCode().toString()) return
        // Two steps must pass before anything changes on screen: filterCreatives calls its first
        // lambda on success, which starts the preload, and only the preload's success reaches
        // showSources; either failure goes to notifyError.
        hbContainerManager.filterCreatives(ads, {
            AdContainerPreloader(hbContainerManager).preloadAd(
                this@HBContainerAdView, this, { showSources(it) }, { code, message ->
                    notifyError(code, message)
                })
        }, { code, message -> notifyError(code, message) })
    }

    private fun showSources(ads: HBAdSourcesBean) {
        // The previous content is removed, so each successful load replaces the display instead of
        // adding to it.
        adSourcesBean = ads
        removeAllViews()
        // Subclasses force a layout through contentType; a missing ext gives a null slot type,
        // which the default passes through.
        val contentView = hbContainerManager.createAdView(this, contentType(ads.ext?.slotType))
        addView(
            contentView,
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        // Binding and the feedback button come after addView, so both work on a content view
        // already in this container; a null closeButtonConfig is passed on as is.
        hbContainerManager.bindAdSource(contentView, ads)
        hbContainerManager.attachFeedbackButton(this, ads, contentView, closeButtonConfig)
        // Visible only on success; onException sets GONE, so a later successful load brings the
        // view back.
        visibility = View.VISIBLE
        AdLog.log("container loaded >> ${ads.impid} ${ads.creative?.size}")
        adListener?.onAdLoadSuccess()
    }

    /** The content layout ([TemplateAdController] type) for the slot's type. */
    protected open fun contentType(slotType: Int?): Int? = slotType

    /** Fails the load: reports the error, hides the container and tells the listener. */
    fun notifyError(code: Int, message: String?) {
        // A null message becomes empty text because onException takes a non-null String.
        onException(code, message ?: "", null)
    }

    override fun onException(code: Int, msg: String, extendMap: HashMap<String, String>?) {
        // The base handling runs before the view is hidden, so it still sees the previous
        // visibility.
        super.onException(code, msg, extendMap)
        visibility = View.GONE
        adListener?.onAdLoadFailed(code, msg)
    }

    override fun onAdEvent(adapter: AdEvent) {
        super.onAdEvent(adapter)
        adListener?.onAdEvent(adapter)
    }

    override fun destroyContainer() {
        // Removed before the base teardown, so no result that arrives during or after it reaches
        // dispatchSources.
        viewModel.adSourceLiveData.removeObserver(sourcesObserver)
        super.destroyContainer()
    }

    override fun release() {
        destroyContainer()
    }

    /**
     * release and destroy both end in destroyContainer, so calling either one tears the view down.
     */
    fun destroy() {
        release()
    }
}
