/*
 * Lists computed values in a RecyclerView and picks each row's layout by the value's hash code. It
 * works like the banner adapter but keeps its own copy of the items. setData swaps the list and
 * rebinds everything. Holders get the card context at creation and the current scope at bind. Rows
 * wrap their content and take the widget's layout params. A type with no layout gets a bare
 * FrameLayout placeholder.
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

class RecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Filled only by setData, so changes to the caller's list show only after the next setData.
     */
    private val scopeDataList = ArrayList<ComputedValue>()
    private val layoutModels = SparseArray<LayoutViewModel>()
    private var config: CardContext? = null

    private var dataScope: ExpressionContext? = null

    fun setConfig(cardContext: CardContext?) { config = cardContext }

    fun getDataScope(): ExpressionContext? { return dataScope }

    fun setData(newData: List<ComputedValue>) {
        this.scopeDataList.clear()
        scopeDataList.addAll(newData)
        // The whole set is reported as changed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return scopeDataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Equal hash code values share a view type and therefore a layout and its holders.
        return scopeDataList[position].getHashCodeValue()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        try {
            //获取模型
            val layoutModel = layoutModels[viewType]
            //模型不为空
            if (layoutModel != null) {
                //外层套一个容器
                val parentView = FrameLayout(parent.context)
                // Rows wrap their content instead of filling the list.
                parentView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // autoFit is left at true, so the container takes the rendered widget's layout
                // params.
                return ListItemViewHolder(
                    parentView,
                    parent,
                    viewType,
                    layoutModel,
                    config
                )
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        // Reached when no layout matches the type or when holder creation threw.
        return EmptyViewHolder(parent.context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        runSafely {
            if (holder is ListItemViewHolder) {
                // Placeholder holders are skipped; a null scope or context makes the holder clear
                // itself.
                holder.bind(dataScope, scopeDataList[position])
            }
        }
    }

    /**
     * 默认ViewHolder
     */
    class EmptyViewHolder : RecyclerView.ViewHolder {
        /**
         * Unlike the banner placeholder, no layout params are set here.
         */
        constructor(context: Context) : super(FrameLayout(context)) {}
    }


    fun setLayoutModels(itemTypeVMMap: SparseArray<LayoutViewModel>) {
        // Clearing first makes types missing from the new map fall back to the placeholder.
        this.layoutModels.clear()
        layoutModels.putAll(itemTypeVMMap)
    }

    fun setDataScope(scope: ExpressionContext?) { dataScope = scope }
}
