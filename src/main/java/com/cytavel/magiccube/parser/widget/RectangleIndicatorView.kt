/*
 * Shows a rectangle indicator for a banner. applyLayoutAndStyle reads colors and sizes from a
 * BannerIndicatorModel through the template, with a fallback string for each. It finds the banner
 * node by bannerNodeId, searching from the root of the node tree, and attaches the indicator to
 * it. It then writes the parsed colors and the rpx sizes, converted to whole pixels, into the
 * indicator config. The current position is reset to -1 both when the view is created and on every
 * apply.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import com.cytavel.magiccube.parser.util.RpxParser
import android.view.View
import com.cytavel.magiccube.model.contractmodel.BannerIndicatorModel
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.parser.engine.ColorParser
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.v2.log2.VNode
import com.cytavel.magiccube.widget.banner.indicator.BaseIndicator
import com.cytavel.magiccube.widget.banner.indicator.RectangleIndicator

class RectangleIndicatorView(
    context: Context, private val node: VNode
) : BaseWidgetView<View>(context) {
    override fun createView(): View {
        return applyProgress()
    }

    protected fun applyProgress(): BaseIndicator {
        var indicatorView: BaseIndicator =
            RectangleIndicator(context)
        indicatorView.indicatorConfig.setCurrentPosition(-1)
        return indicatorView
    }

    override fun applyLayoutAndStyle(baseViewModel: BaseViewModel, template: ModelBinder) {
        super.applyLayoutAndStyle(baseViewModel, template)
        // A model of another type leaves viewModel null, so every key and the banner id below are
        // null.
        val viewModel: BannerIndicatorModel? = baseViewModel as? BannerIndicatorModel
        val rectangleIndicatorView: BaseIndicator = view as BaseIndicator
        // Holds the id of the banner node to attach to, not an indicator config.
        val indicatorConfig = viewModel?.bannerNodeId

        // Each fallback applies when the template value has no string.
        val bannerNormalColor =
            template.getValue(viewModel?.normalColor).string ?: "#ffffff"
        val bannerSelectedColor =
            template.getValue(viewModel?.selectedColor).string ?: "#000000"
        val bannerNormalWidth =
            template.getValue(viewModel?.normalWidth).string ?: "26rpx"
        val bannerSelectedWidth =
            template.getValue(viewModel?.selectedWidth).string ?: "26rpx"
        val bannerIndicatorSpace =
            template.getValue(viewModel?.indicatorSpace).string ?: "10rpx"
        val bannerIndicatorRadius =
            template.getValue(viewModel?.indicatorRadius).string ?: "6rpx"


        // The search starts at the root so the banner can sit anywhere in the tree. If it is not
        // found, nothing is attached, but the config below is still set.
        val carouselNode = node.findRootParent()?.findNodeById(indicatorConfig)
        val banner: BannerView? = carouselNode?.view as? BannerView

        banner?.bindIndicator(rectangleIndicatorView)

        rectangleIndicatorView.indicatorConfig.setCurrentPosition(-1)
        rectangleIndicatorView.indicatorConfig.setNormalColor(ColorParser.parseColor(bannerNormalColor))
        rectangleIndicatorView.indicatorConfig.setSelectedColor(ColorParser.parseColor(bannerSelectedColor))
        // Sizes are parsed as rpx, converted to px and truncated, so 13.7 px becomes 13.
        rectangleIndicatorView.indicatorConfig.setNormalWidth(RpxParser.parse(bannerNormalWidth).toPx().toInt())
        rectangleIndicatorView.indicatorConfig.setSelectedWidth(RpxParser.parse(bannerSelectedWidth).toPx().toInt())
        rectangleIndicatorView.indicatorConfig.setIndicatorSpace(RpxParser.parse(bannerIndicatorSpace).toPx().toInt())
        rectangleIndicatorView.indicatorConfig.setRadius(RpxParser.parse(bannerIndicatorRadius).toPx().toInt())
    }
}
