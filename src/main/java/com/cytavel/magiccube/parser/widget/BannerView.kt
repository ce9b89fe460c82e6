package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.v2.binding2.PlainLayoutBinder
import com.cytavel.magiccube.widget.banner.WKBorderBanner
import com.cytavel.magiccube.widget.banner.indicator.BaseIndicator

/**
 * Banner container backed by WKBorderBanner, reusing one BannerMultipleTypesAdapter across
 * updates.
 */
class BannerView constructor(context: Context) : ContainerWidget(context) {

    private var adapter: BannerMultipleTypesAdapter? = null

    override fun createView(): View {
        return applyProgress()

    }

    override fun applyProgress(): ViewGroup {

        return WKBorderBanner<Any>(getContext())
    }

    override fun applyLayoutAndStyle(baseViewModel: BaseViewModel, template: ModelBinder) {
        super.applyLayoutAndStyle(baseViewModel, template)
        if (baseViewModel !is LayoutViewModel) {
            return
        }
        if (template !is PlainLayoutBinder) {
            return
        }
        // Nothing is applied unless the binder reports changes.
        if (!template.isDirty()) {
            return
        }

        //无限轮播
        val infiniteLoop = baseViewModel.getInfiniteLoop() ?: true
        val banner: WKBorderBanner<Any> = getView() as WKBorderBanner<Any>

        //设置循环间隔
        banner.setLoopTime(baseViewModel.getLoopTime()?.toLong() ?: 5000L)
        //判断自动播放
        banner.setAutoLoop(baseViewModel.getAutoLoop() ?: true)
        //设置内容方向
        banner.setOrientation(if (baseViewModel.getOrientation() == "column") {
            1
        } else {
            0
        })

        // The adapter is created once; later updates only refresh its data through setData.
        if (adapter == null) {
            adapter = BannerMultipleTypesAdapter(template.getItemDataList())
        }
        val bannerCurrentAdapter = banner.getAdapter()
        // For version "1", an adapter already set is set again only when the render count is 0;
        // otherwise it is set whenever it is not already this adapter.
        if (baseViewModel.getVersion() == "1") {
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
        // Models, config and scope are set before the data, so holders built for the new data find
        // their layout models.
        adapter?.setLayoutModels(template.getItemViewModels())
        adapter?.setConfig(template.getCardContext())
        adapter?.setDataScope(template.getExpressionContext())
        adapter?.setData(template.getItemDataList())
    }

    fun bindIndicator(indicator: BaseIndicator) {
        (getView() as? WKBorderBanner<Any>)?.setIndicator(indicator, false)
    }
}
