/*
 * Shows a list of ToastData items as a horizontal RecyclerView inside this frame, with
 * CommonListAdapter creating and binding the rows. The address-view callbacks never touch rows
 * directly. They pass click, padding, text and background settings to the adapter, which keeps
 * them and applies them again on each bind, so they work whether they come before or after
 * setList.
 */
package com.cytavel.vehicle.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class HMUICommonAddressListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CommonAddressView {

    /**
     * Built once, with a default 20-pixel right gap after each row. Each setList call reuses this
     * same recycler.
     */
    private var recyclerView: RecyclerView = RecyclerView(context).apply {
        val defaultSpacing = 20
        addItemDecoration(SpacesItemDecoration(defaultSpacing))
    }
    private val adapter = CommonListAdapter(context)
    private var items: List<ToastData> = mutableListOf()

    //构建UI
    fun setList(list: List<ToastData>) {
        this.items = list
        // The same recycler is added again below, and a view can only be added while it has no
        // parent, so it is detached here first.
        removeAllViews()


        // 更新数据
        adapter.replaceItems(list)

        // 水平方向一排
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        addView(recyclerView)
    }

    override fun setCommonAddressClickListener(listener: ValueCallback?) {
        adapter.clickListener = listener
    }

    inner class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.right = space
        }
    }

    override fun onSelected(param: Int?) {
        param?.let {
            // RecyclerView adds up the offsets of all its decorations. A value of 10 therefore
            // gives a 30-pixel gap next to the default 20, and each call adds one more decoration.
            recyclerView.addItemDecoration(SpacesItemDecoration(it))
        }
    }

    override fun onOffsetChanged(textSize: Float, textColor: Int) {
        // Styles every row, including rows created later.
        adapter.setItemTextStyle(textSize, textColor)
    }

    override fun onBoundsChanged(
        paddingLeft: Int,
        paddingTop: Int,
        paddingRight: Int,
        paddingBottom: Int
    ) {
        adapter.setItemPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    override fun onBoundsUpdated(color: Int, radius: Int, strokeWidth: Int, strokeColor: Int) {
        adapter.setItemBackground(color, radius, strokeWidth, strokeColor)
    }

    fun reset() {
    }
}
