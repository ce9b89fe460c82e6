/*
 * Supplies banner pages from a list of computed values and picks each page's layout by the value's
 * hash code. The layouts must be set with setLayoutModels, the card context with setConfig and the
 * scope with setDataScope before pages are created or bound. onCreateItem looks the layout up by
 * view type and hands the card context to each ListItemViewHolder. onBindItem passes the current
 * scope to that holder. A page whose type has no layout, or whose creation throws, gets an empty
 * full-size placeholder that binding skips.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.util.putAll
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.data.ComputedValue
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.widget.banner.adapter.BannerAdapter

class BannerMultipleTypesAdapter(data: MutableList<ComputedValue>) :
    BannerAdapter<ComputedValue, RecyclerView.ViewHolder>(data) {
    /**
     * Keyed by view type, which is an item's hash code value; setLayoutModels replaces the whole
     * map.
     */
    private val layoutModels = SparseArray<LayoutViewModel>()

    /**
     * Captured by each holder when it is created, so a later setConfig only reaches holders
     * created after it.
     */
    private var config: CardContext? = null

    /**
     * Read at every bind, unlike config, so a new scope reaches existing holders on their next
     * bind.
     */
    private var dataScope: ExpressionContext? = null

    override fun onBindItem(holder: RecyclerView.ViewHolder?, data: ComputedValue?, position: Int, size: Int) {
        runSafely {
            // Placeholder holders and null items are left unbound.
            if (holder is ListItemViewHolder && data != null) {
                holder.bind(dataScope, data)
            }
        }
    }

    fun setConfig(cardContext: CardContext?) { config = cardContext }

    fun getDataScope(): ExpressionContext? { return dataScope }

    /**
     * Items with equal hash code values share a view type, so they share one layout and may reuse
     * each other's holders.
     */
    override fun getItemViewType(position: Int): Int {
        return getItemData(position).getHashCodeValue()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    /**
     * 创建ViewHolder
     */
    override fun onCreateItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        try {
            //获取模型
            val layoutModel = layoutModels[viewType]
            //模型不为空
            if (layoutModel != null) {
                //外层套一个容器
                val parentView = FrameLayout(parent.context)
                // The page container fills the banner; the holder gets autoFit false below, so it
                // keeps these params instead of taking the widget's.
                parentView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                return ListItemViewHolder(
                    parentView,
                    parent,
                    viewType,
                    layoutModel,
                    config,
                    false
                )
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        // Reached when no layout is registered for the type or when holder creation threw.
        return EmptyViewHolder(parent.context)
    }

    /**
     * 默认ViewHolder
     */
    class EmptyViewHolder : RecyclerView.ViewHolder {
        constructor(context: Context) : super(FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }) {}
    }


    fun setLayoutModels(itemTypeVMMap: SparseArray<LayoutViewModel>) {
        // Clearing first makes types missing from the new map fall back to the placeholder.
        layoutModels.clear()
        layoutModels.putAll(itemTypeVMMap)
    }

    fun setDataScope(scope: ExpressionContext?) { dataScope = scope }
}
