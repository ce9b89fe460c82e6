/*
 * Shows a LayoutViewModel's items in a BorderRecyclerView, using a linear layout manager and an
 * adapter owned by this widget. Each bind checks the model and binder, creates the layout manager
 * once, applies nested scrolling, and attaches the adapter according to the model's version. It
 * then hands the adapter the binder's layout models, card context, data scope and items, and
 * optionally scrolls back to the first item.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.v2.binding2.LayoutBinder
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.widget.BorderRecyclerView


class RecyclerLayoutWidget(context: Context) : ContainerWidget(context) {
    /**
     * Created on the first full bind and reused afterwards, so the orientation read then stays
     * fixed for this widget.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * A single adapter serves for the widget's lifetime. The view may hold another adapter, which
     * the checks below replace.
     */
    private val adapter = RecyclerViewAdapter()

    override fun createView(): View {
        return applyProgress()
    }

    override fun applyProgress(): ViewGroup {
        return BorderRecyclerView(context)
    }

    override fun applyLayoutAndStyle(baseViewModel: BaseViewModel, template: ModelBinder) {
        super.applyLayoutAndStyle(baseViewModel, template)
        // Binds are skipped, keeping only the base styling and leaving the list untouched, when
        // the model isn't a LayoutViewModel, the binder isn't a LayoutBinder, or there are no
        // layout types.
        if (baseViewModel !is LayoutViewModel || template !is LayoutBinder || template.layoutsByType.size() == 0) return
        val layoutViewModel = baseViewModel as LayoutViewModel
        val orientation = layoutViewModel.orientation

        if (layoutManager == null) {
            // "column" gives a vertical list; any other value, null included, gives a horizontal
            // one.
            layoutManager = if (orientation == "column") {
                WKLinearLayoutManager(context, RecyclerView.VERTICAL, false)
            } else {
                WKLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            }
        }
        val recyclerView = view as RecyclerView
        // 设置嵌套滑动
        (view as? BorderRecyclerView)?.applyNestedScrolling(layoutViewModel.nestedScrolling)

        recyclerView.layoutManager = layoutManager
        // A null item animator means data changes are applied without change animations.
        recyclerView.itemAnimator = null
        val adapter = recyclerView.adapter
        // Version "1" also reattaches the adapter when the card context reports a render count of
        // 0. Setting it again, even to the same instance, makes RecyclerView clear its current
        // item views before rebinding.
        if (layoutViewModel.version == "1") {
            // adapter由当前组件持有，每次刷新重新设置数据
            if (adapter == null || adapter !is RecyclerViewAdapter || adapter != this.adapter) {
                recyclerView.adapter = this.adapter
            } else {
                val config = template.getCardContext()
                if (config?.getRenderCount() == 0) {
                    recyclerView.adapter = this.adapter
                }
            }
        } else {
            // Other versions attach only when a different adapter is present, so a rebind keeps
            // the existing item views.
            if (recyclerView.adapter != this.adapter) {
                recyclerView.adapter = this.adapter
            }
        }
        this.adapter.setLayoutModels(template.layoutsByType)
        this.adapter.setConfig(template.getCardContext())
        this.adapter.setDataScope(template.getData())
        this.adapter.setData(template.items)
        // scrollTop为true时回到顶部
        if (layoutViewModel.scrollTop == true) {
            // Puts item 0 flush with the start edge. layoutManager is non-null here because it was
            // created above.
            layoutManager?.scrollToPositionWithOffset(0, 0)
        }
    }
}
