/*
 * Builds banner carousels and interstitial dialogs inside a BaseAdView, and sends template,
 * exposure and click events back to that container. createBannerView connects a
 * TemplateHolderCreator to the container, keeps it for pause and destroy, and returns a
 * BannerViewPager that passes each page view through modifyTemplate. createInsertDialog inflates a
 * dialog layout into the container and sizes the child against a 750-unit design width. It then
 * attaches the indicator and pushes pager data through bindAdSources and applyPagerConfig.
 * loadInsertAd keeps one CreativeLoader and reuses it across calls.
 */
package com.cytavel.ads.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.cytavel.ads.R
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.IReleasable
import com.cytavel.ads.base.view.HBReleasableFrameLayout
import com.cytavel.ads.base.view.RatioLinearLayout
import com.cytavel.ads.base.view.banner.BannerViewPager
import com.cytavel.ads.base.view.banner.IOnTemplateModifier
import com.cytavel.ads.base.view.banner.indicator.IndicatorView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.DensityUtils
import com.cytavel.ads.library_ads_base.ui.ViewUtils
import com.cytavel.ads.platforms.thirdparty3.CreativeListener
import com.cytavel.ads.platforms.thirdparty3.CreativeLoader
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.HBDSLActivityTemplate
import com.cytavel.ads.template.HBDSLTemplate
import com.cytavel.ads.template.holder.TemplateHolderCreator
import com.cytavel.ads.template.manager.HBAdTemplateManager
import com.cytavel.ads.util.AppHelper
import com.cytavel.ads.widget.insert.dialog.HBBannerInsertDialog
import java.util.HashMap

class BannerAdWidget : IOnTemplateModifier {

    /**
     * Lazy with the default synchronized mode: the manager is built on first access, and each
     * widget instance gets its own manager.
     */
    internal val templateManager by lazy(TemplateManagerFactory)

    /**
     * Only the creator from the latest createBannerView is kept, so pause and destroy reach that
     * one alone.
     */
    private var creator: TemplateHolderCreator? = null
    /**
     * Created on the first loadInsertAd that finds a valid activity, then reused by later calls.
     */
    private var insertLoader: CreativeLoader? = null
    private var listener: CreativeListener? = null

    /**
     * Does nothing if createBannerView has not run yet.
     */
    fun pause() {
        creator?.release()
    }

    /**
     * The fields are not cleared, so a later call acts on the same creator and loader again.
     */
    fun destroy() {
        creator?.reset()
        insertLoader?.cancel()
    }

    /**
     * The container is registered as tracker, data-changed, click and interactive listener, so all
     * holder events land on it.
     */
    fun createBannerView(
        adSources: HBAdSourcesBean,
        baseAdView: BaseAdView,
        displayType: Int? = 1,
    ): View {
        val creator = TemplateHolderCreator(templateManager)
        creator.withTracker(baseAdView)
        creator.withAdSourcesBean(adSources)
        creator.setDataChangedListener(baseAdView)
        creator.withTemplateLoadListener(TemplateLoadListener(baseAdView, adSources))
        creator.withClickListener(baseAdView)
        creator.withInteractiveListener(baseAdView)
        this.creator = creator
        return BannerViewPager(baseAdView.context).apply {
            parentContainer = baseAdView
            setAdSourceBean(baseAdView.getAdSourceBean())
            withHolderCreator(creator)
            // The pager calls modifyTemplate for each page view, so every page gets the centered,
            // screen-scaled wrapper.
            setOnTemplateModifier(this@BannerAdWidget)
            withPageChangeListener(BannerPageListener(baseAdView))
        }
    }

    fun loadInsertAd(
        adView: BaseAdView,
        context: Context,
        adSources: HBAdSourcesBean,
        creative: HBAdCreativeBean,
        listener: CreativeListener,
    ) {
        // Stored before the activity check, so it is kept even when the method returns without
        // loading.
        this.listener = listener
        val activity = AppHelper.findActivity(context)
        if (activity == null || !AppHelper.isActivityValid(activity)) return
        // A reused loader keeps the activity it was first built with, even if a later context
        // resolves to another activity.
        val loader = insertLoader ?: CreativeLoader(activity)
        loader.setTracker(adView)
        loader.load(adSources, creative, listener)
        insertLoader = loader
    }

    /**
     * Sends template errors, and extend events for creatives that belong to this ad source, on to
     * the container.
     */
    private class TemplateLoadListener(
        private val container: BaseAdView,
        private val ad: HBAdSourcesBean,
    ) : ITemplate.IOnTemplateLoadListener {

        override fun onTemplateError(errorCode: Int, message: String?, map: HashMap<String, String>?) {
            container.onTemplateError(errorCode, message, map)
        }

        override fun onCreativeExtend(creative: HBAdCreativeBean, payload: ReportPayload?) {
            val list = ad.creative ?: return
            // indexOf uses equals and returns -1 when the creative is not in this source's list,
            // so extend events for other sources' creatives are dropped.
            val index = list.indexOf(creative)
            if (index >= 0 && index < list.size) {
                AdLog.debug("多帧插屏精准曝光：" + ad.impid + " " + index)
                container.onCreativeExtend(creative, payload)
            }
        }

        /**
         * Successful template loads are ignored.
         */
        override fun onTemplateLoaded(template: ITemplate) = Unit
    }

    override fun modifyTemplate(data: Any, container: View, view: View): View {
        // Applied before the early returns, so views that are not wrapped still get a transparent
        // background.
        view.setBackgroundColor(Color.TRANSPARENT)
        val model = data as? HBAdCreativeBean ?: return view
        val mediaWidth = model.w
        val mediaHeight = model.h
        // Without a positive size the view is returned unwrapped and keeps its own layout.
        if (mediaWidth <= 0 || mediaHeight <= 0) return view
        val screenW = view.context.resources.displayMetrics.widthPixels
        // The creative width is treated as a share of a 750-unit design width. Example: w 750, h
        // 375 on a 1080-pixel screen gives width 1080, ratio 2 and height 540.
        val newWidth = (screenW * (mediaWidth / 750.0)).toInt()
        val aspectRatio = mediaWidth / mediaHeight
        val newHeight = (newWidth / aspectRatio).toInt()
        val contentContainer = HBReleasableFrameLayout(container.context)
        // Existing FrameLayout params are reused and only resized. Any other params type is
        // replaced by match-parent params, and the view is centered in the wrapper.
        val layoutParams = view.layoutParams as? FrameLayout.LayoutParams
            ?: FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        if (layoutParams.width != newWidth || layoutParams.height != newHeight) {
            layoutParams.width = newWidth
            layoutParams.height = newHeight
        }
        view.layoutParams = layoutParams
        val parent = (view.parent as? ViewGroup)
        // A view may have only one parent, so addView would throw IllegalStateException if it
        // stayed attached to the old one.
        parent?.removeView(view)
        contentContainer.addView(view)
        // Registering lets the wrapper release the inner view along with itself.
        if (view is IReleasable) contentContainer.register(view)
        return contentContainer
    }

    /**
     * Has effect only for a BannerViewPager; it updates the pager, its TemplateHolderCreator, and
     * the carousel settings from the same bean.
     */
    private fun bindAdSources(view: View, bean: HBAdSourcesBean) {
        if (view is BannerViewPager) {
            view.setAdSourceBean(bean)
            (view.holderCreator as? TemplateHolderCreator)?.withAdSourcesBean(bean)
            applyPagerConfig(view, bean.creative, bean.ext)
        }

    }

    private fun applyPagerConfig(
        view: BannerViewPager,
        list: List<HBAdCreativeBean>?,
        extend: HBAdSourcesBean.AdSourcesExtBean?
    ) {
        // Each part is applied only when present, so a null ext or null creative list leaves that
        // pager setting as it was.
        if (extend != null) {
            view.withAutoTurningTime(extend.carouselTime)
            view.withAutoPlay(extend.autoCarousel)
            view.withAspectRatio(extend.width, extend.height)
        }

        if (list != null) {
            view.setPages(list)
        }
    }

    private fun setupIndicator(view: View, indicatorView: IndicatorView) {
        // Semi-transparent white dots for pages that are not selected, white for the selected one,
        // starting at index 0. Children that are not pagers get the indicator hidden.
        if (view is BannerViewPager) {
            indicatorView
                .setNormalColor(Color.parseColor("#66FFFFFF"))
                .setSelectedColor(Color.WHITE)
                .setCurrentIndex(0)
            indicatorView.setIndicatorWidth(8f)
            indicatorView.setIndicatorHeight(8f)
            view.withIndicator(indicatorView)
        } else {
            ViewUtils.hide(indicatorView)
        }

    }

    /**
     * Returns null and reports code 9 to the container when the ext width or height is not
     * positive, or when slotType is null.
     */
    fun createInsertDialog(container: BaseAdView, child: View, adSourcesBean: HBAdSourcesBean): Dialog? {
        val slotType = adSourcesBean.ext?.slotType
        val width = adSourcesBean.ext?.width ?: 0
        val height = adSourcesBean.ext?.height ?: 0
        if (width <= 0 || height <= 0 || slotType == null) {
            container.onException(9, "图片宽高不能为0")
            return null
        }
        // Clears the container so the inflated dialog layout becomes its only child.
        container.removeAllViews()
        val holder =
            View.inflate(container.context, R.layout.hb_ad_dialog_insert_banner, null)
        val imageLayout = holder.findViewById<RatioLinearLayout>(R.id.hbDialogLayout)
        val closeView = holder.findViewById<AppCompatImageView>(R.id.actionDialogClose)
        val indicatorView = holder.findViewById<IndicatorView>(R.id.indicatorView)
        // A close button margin of 60dp is used with more than one creative, and 30dp with one or
        // none.
        val isMultiImg = (adSourcesBean.creative?.size ?: 0) > 1
        if (isMultiImg) {
            (closeView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                DensityUtils.dp(60)
        } else {
            (closeView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                DensityUtils.dp(30)
        }
        val screenW = child.context.resources.displayMetrics.widthPixels
        // Example: width 600, height 300 on a 1080-pixel screen gives scaledWidth 864.0, ratio 2.0
        // and newHeight 432. The unrounded width is used so that the height is not skewed by
        // truncation.
        val scaledWidth = screenW * (width / 750.0)
        val newWidth = scaledWidth.toInt()
        val aspectRatio = width.toFloat() / height.toFloat()
        val newHeight = (scaledWidth / aspectRatio).toInt()
        child.layoutParams = ViewGroup.LayoutParams(newWidth, newHeight)
        imageLayout.addView(child)
        container.addView(holder)
        // Built after the holder is added, so the dialog is created over a container that already
        // holds the layout and close button.
        val dialog = HBBannerInsertDialog.create(container, closeView, newWidth)
        // The indicator is attached to the pager before bindAdSources calls setPages.
        setupIndicator(child, indicatorView)
        bindAdSources(child, adSourcesBean)
        return dialog
    }

    /**
     * Used as the lazy initializer; each invoke returns a new manager, with temp_activity and
     * temp_multi_click both mapped to the activity template class.
     */
    private object TemplateManagerFactory : () -> HBAdTemplateManager {
        private fun createTemplateManager(): HBAdTemplateManager {
            return HBAdTemplateManager().apply {
                registerTemplate("temp_style", HBDSLTemplate::class.java)
                registerTemplate("temp_activity", HBDSLActivityTemplate::class.java)
                registerTemplate("temp_multi_click", HBDSLActivityTemplate::class.java)
            }
        }

        override fun invoke(): HBAdTemplateManager {
            return createTemplateManager()
        }
    }

    private class BannerPageListener(private val container: BaseAdView) :
        BannerViewPager.OnBannerPageChangeListener {

        override fun onPageReport(page: Int, map: Map<String, String>?) {
            // Each page exposure is reported with false as the first argument, along with the page
            // index and its map.
            container.onAdExposed(false, page, map)
        }

        override fun onCellClick(view: View, code: Int, obj: Any?) {
            container.onAdClicked(view, code, obj)
        }
    }

}
