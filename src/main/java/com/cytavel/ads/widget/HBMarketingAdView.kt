/*
 * Marketing ad strip that inflates a layout holding left, middle and right ad containers and fills
 * them from a marketing sources bean. bindAdSources picks one of two modes. In single mode only
 * the middle container shows. In multi mode the middle container loads the main image, and the two
 * side containers are resized, placed and loaded. Side sizes are scaled against a 375-unit design
 * width measured on the shorter screen side. After either mode, a posted task reports the top
 * color and the measured height, and revert hides all three containers.
 */
package com.cytavel.ads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytavel.ads.R
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.library_ads_base.ui.ViewUtils
import com.cytavel.ads.feedback.widget.FeedbackDpUtil
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBMarketingAdSourcesBean
import com.cytavel.ads.widget.container.HBContainerAdView
import kotlin.math.floor
import kotlin.math.min

class HBMarketingAdView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) :
    ConstraintLayout(context, attributeSet, defStyle) {

    /**
     * With this view as the root, the inflated children attach directly to it, so contentView is
     * this view and the lookups below search it.
     */
    private val contentView =
        LayoutInflater.from(context).inflate(R.layout.hb_ad_marketing_view, this)

    private var leftContainer: HBContainerAdView? = null
    private var middleContainer: HBContainerAdView? = null
    private var rightContainer: HBContainerAdView? = null
    private var sourcesBean: HBMarketingAdSourcesBean? = null

    /**
     * Pixels per design unit; it stays 0 until showMultiTemplate runs, so dpToPx returns 0 before
     * then.
     */
    private var screenScale: Float = 0f

    init {
        leftContainer = contentView.findViewById(R.id.ad_left_container)
        middleContainer = contentView.findViewById(R.id.ad_middle_container)
        rightContainer = contentView.findViewById(R.id.ad_right_container)
    }

    /**
     * 根据样式多样性展示不同类型样式（如果多样性，有左中右；如果非多样性，有中）
     *
     * @param backColorCallback 回调topColor和当前视图高度
     */
    fun bindAdSources(sourcesBean: HBMarketingAdSourcesBean?, backColorCallback: ((color: String?, height: Int) -> Unit)? = null) {
        // Stored so the show methods can read the chosen image beans; a null bean falls through to
        // single mode with null ad data.
        this.sourcesBean = sourcesBean
        if (sourcesBean?.multiType == true) {
            showMultiTemplate(backColorCallback)
        } else {
            showSingleTemplate(backColorCallback)
        }
    }

    private fun showSingleTemplate(backColorCallback: ((color: String?, height: Int) -> Unit)? = null) {
        AdLog.e("showSingleTemplate: ", "mantianxing")
        leftContainer?.run {
            ViewUtils.gone(this)
        }
        rightContainer?.run {
            ViewUtils.gone(this)
        }
        middleContainer?.run {
            ViewUtils.visible(this)
            withAdUnitId(sourcesBean?.singleImageBean?.adm?.impid)
            loadAd(sourcesBean?.singleImageBean?.adm)
        }
        // Posted so the height is read on a later turn of the message loop, after pending layout
        // has had a chance to run; the callback fires only while the middle container is visible.
        post {
            if (middleContainer?.visibility == View.VISIBLE) {
                backColorCallback?.invoke(sourcesBean?.topColor, height)
            }
        }
    }

    private fun showMultiTemplate(backColorCallback: ((color: String?, height: Int) -> Unit)? = null) {
        AdLog.e("showMultiTemplate: ", "mantianxing")
        // Example: a 1080 by 2340 px screen gives 1080 / 375 = 2.88, so the four sizes below
        // become floor(230.4) = 230, floor(224.64) = 224, floor(80.64) = 80 and floor(48.96) = 48
        // px.
        screenScale = getScreenWidth() / 375F // dp为基准，375为标准屏幕宽度（适配多种尺寸用）
        val viewWidth = dpToPx(80f)
        val viewHeight = dpToPx(78f)
        val margin = dpToPx(28f)
        val topMargin = dpToPx(17f)
        middleContainer?.run {
            AdLog.e("adContainerMiddle", "mantianxing")
            ViewUtils.visible(this)
            withAdUnitId(sourcesBean?.multiMainImageBean?.adm?.impid)
            loadAd(sourcesBean?.multiMainImageBean?.adm)
        }
        // The left container gets only a left margin and the right one only a right margin, while
        // both share the same size and top margin.
        leftContainer?.let { container ->
            layoutContainer(
                container,
                viewWidth,
                viewHeight,
                margin,
                0,
                topMargin,
                sourcesBean?.multiLeftImageBean?.adm?.impid,
                sourcesBean?.multiLeftImageBean?.adm
            )
        }
        rightContainer?.let { container ->
            layoutContainer(
                container,
                viewWidth,
                viewHeight,
                0,
                margin,
                topMargin,
                sourcesBean?.multiRightImageBean?.adm?.impid,
                sourcesBean?.multiRightImageBean?.adm
            )
        }
        post {
            if (middleContainer?.visibility == View.VISIBLE) {
                backColorCallback?.invoke(sourcesBean?.topColor, height)
            }
        }
    }

    private fun layoutContainer(
        container: HBContainerAdView?,
        width: Int,
        height: Int,
        leftMargin: Int,
        rightMargin: Int,
        topMargin: Int,
        contentId: String?,
        marketingBean: HBAdSourcesBean?
    ) {
        ViewUtils.visible(container)
        // If the params are not margin params, the size and margins stay unchanged but the ad
        // still loads; setting layoutParams back requests a new layout with the edited values.
        val params = container?.layoutParams
        (params as? ViewGroup.MarginLayoutParams)?.apply {
            this.width = width
            this.height = height
            this.leftMargin = leftMargin
            this.rightMargin = rightMargin
            this.topMargin = topMargin
        }
        container?.layoutParams = params
        container?.withAdUnitId(contentId)
        container?.loadAd(marketingBean)
    }

    /**
     * Floors rather than rounds, so 17 at scale 2.88 gives 48 px, not 49.
     */
    private fun dpToPx(dp: Float): Int {
        val m = screenScale * dp
        return floor(m).toInt()
    }

    /**
     * Hides all three containers but keeps sourcesBean and the loaded content; a later
     * bindAdSources makes the containers for its mode visible again.
     */
    fun revert() {
        AdLog.e("revert----------", "mantianxing")
        contentView?.run {
            leftContainer?.run {
                ViewUtils.gone(this)
            }
            middleContainer?.run {
                ViewUtils.gone(this)
            }
            rightContainer?.run {
                ViewUtils.gone(this)
            }
        }
    }

    fun reset() {
    }

    /**
     * Returns the shorter screen side, so the scale computed in showMultiTemplate is the same in
     * portrait and landscape.
     */
    fun getScreenWidth(): Int {
        val screenWidth: Int = FeedbackDpUtil.getScreenWidth(context)
        val screenHeight: Int = FeedbackDpUtil.getScreenHeight(context)
        return min(screenWidth, screenHeight)
    }

}
