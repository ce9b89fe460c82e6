/*
 * Hosts a WKBorderBanner and feeds it one BannerMultipleTypesAdapter. applyLayoutAndStyle acts
 * only for a LayoutViewModel with a PlainLayoutBinder that reports a change. It sets the loop
 * time, auto play and direction, attaches the adapter when needed, then pushes layouts, card
 * context, scope and items into it. Indicator widgets call bindIndicator to attach themselves to
 * this banner.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.v2.binding2.PlainLayoutBinder
import com.cytavel.magiccube.v2.data.ComputedValue
import com.cytavel.magiccube.widget.banner.WKBorderBanner
import com.cytavel.magiccube.widget.banner.indicator.BaseIndicator

class BannerView constructor(context: Context) : ContainerWidget(context) {

    /**
     * Created on the first changed update from template.items and reused for every later one.
     */
    private var adapter: BannerMultipleTypesAdapter? = null

    override fun createView(): View {
        return applyProgress()

    }

    override fun applyProgress(): ViewGroup {

        return WKBorderBanner<ComputedValue, BannerMultipleTypesAdapter>(context)
    }

    override fun applyLayoutAndStyle(baseViewModel: BaseViewModel, template: ModelBinder) {
        super.applyLayoutAndStyle(baseViewModel, template)
        // Any other model or binder type, or an unchanged binder, keeps the banner as it is.
        if (baseViewModel !is LayoutViewModel) {
            return
        }
        if (template !is PlainLayoutBinder) {
            return
        }
        if (!template.isChanged()) {
            return
        }

        //无限轮播
        val infiniteLoop = baseViewModel.infiniteLoop ?: true
        // applyProgress creates the view as this banner type. Unset values default to infinite
        // loop on, auto play on and a 5000 ms interval.
        @Suppress("UNCHECKED_CAST")
        val banner = view as WKBorderBanner<ComputedValue, BannerMultipleTypesAdapter>

        //设置循环间隔
        banner.setLoopTime(baseViewModel.loopTime?.toLong() ?: 5000L)
        //判断自动播放
        banner.isAutoLoop(baseViewModel.autoLoop ?: true)
        //设置内容方向
        banner.setOrientation(if (baseViewModel.orientation == "column") {
            // Only "column" gives 1; any other value, null included, gives 0.
            1
        } else {
            0
        })

        val adapter = this.adapter ?: BannerMultipleTypesAdapter(template.items).also { this.adapter = it }
        val bannerCurrentAdapter = banner.getAdapter()
        // Under version "1", an adapter already attached is set again only while the card's render
        // count is 0; otherwise it is set when the banner holds none or a different one. Other
        // versions set it only when it is not already attached.
        if (baseViewModel.version == "1") {
            if (bannerCurrentAdapter != null && bannerCurrentAdapter == adapter) {
                if (template.getCardContext()?.getRenderCount() == 0)
                    banner.setAdapter(adapter, infiniteLoop)
            } else {
                banner.setAdapter(adapter, infiniteLoop)
            }
        } else {
            if (banner.getAdapter() != adapter) {
                banner.setAdapter(adapter, infiniteLoop)
            }
        }
        // Layouts, context and scope are pushed before the items, so holders created for the new
        // items can find their layout and context.
        adapter.setLayoutModels(template.layoutsByType)
        adapter.setConfig(template.getCardContext())
        adapter.setDataScope(template.getData())
        adapter.setData(template.items)
    }

    /**
     * Does nothing when the view is not a banner.
     */
    fun bindIndicator(indicator: BaseIndicator) {
        (view as? WKBorderBanner<*, *>)?.setIndicator(indicator, false)
    }
}
