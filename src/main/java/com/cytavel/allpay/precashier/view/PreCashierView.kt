/*
 * Shows the pre-cashier pay channel list, with the back and cancel views both calling
 * onCancelListener. The caller stores a HelloPayTypeAdapter with setListAdapter, may add a
 * more-channels footer, then binds the adapter with attachAdapter. Tapping the footer removes it
 * and hands the adapter to onMorePayChannelViewClickListener so the caller can extend the list.
 */
package com.cytavel.allpay.precashier.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cytavel.allpay.R
import com.cytavel.allpay.paycomponent.adapter.HelloPayTypeAdapter
import com.cytavel.allpay.view.PayMaxHeightRecyclerView
import com.cytavel.publicbundle.util.DensityUtils

class PreCashierView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr) {

    var onCancelListener: (() -> Unit)? = null
    var onMorePayChannelViewClickListener: ((HelloPayTypeAdapter) -> Unit)? = null
    private var adapter: HelloPayTypeAdapter? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        LayoutInflater.from(context).inflate(R.layout.pre_pay_view_hellopay_dialog, this)

        findViewById<ImageView>(R.id.pre_pay_back_iv).setOnClickListener { onCancelListener?.invoke() }
        findViewById<View>(R.id.cancelView).setOnClickListener { onCancelListener?.invoke() }
        setupRecyclerView()
        // Caps the list at 60% of screen height, so a 2000 px tall screen allows at most 1200 px
        // before it scrolls.
        findViewById<PayMaxHeightRecyclerView>(R.id.pre_pay_view_rv)?.maxHeight = (DensityUtils.getScreenSize(context).y * 0.6).toInt()
    }


    fun setListAdapter(adapter: HelloPayTypeAdapter) {
        this.adapter = adapter
    }

    /**
     * Must run after setListAdapter; with no adapter the footer is built but never added.
     */
    fun addMoreChannelView(isActivityAvailable: Boolean, moreText: String?, moreDiscount: String?) {
        createMoreItemView(context, isActivityAvailable, moreText, moreDiscount)?.let {
            adapter?.addFooterView(it)
            // The listener fires only while the adapter still reports a footer, and the footer is
            // removed before the caller gets the adapter.
            it.setOnClickListener { clickedView ->
                adapter?.let { currentAdapter ->
                    if (currentAdapter.footerLayoutCount > 0) {
                        currentAdapter.removeFooterView(clickedView)
                        onMorePayChannelViewClickListener?.invoke(currentAdapter)
                    }
                }
            }
        }
    }

    /**
     * Binds the stored adapter to the list; returns without change if setListAdapter was never
     * called.
     */
    fun attachAdapter(selectIndex: Int) {
        val adapter = adapter ?: return
        findViewById<PayMaxHeightRecyclerView>(R.id.pre_pay_view_rv).adapter = adapter
    }

    fun scrollToChannel(index: Int) {
        // Ignores out-of-range indexes: with 3 items only 0 to 2 scroll, and with no adapter the
        // upper bound is -1 so every index is ignored.
        if (index < 0 || index > (adapter?.data?.size ?: 0) - 1) {
            return
        }
        findViewById<PayMaxHeightRecyclerView>(R.id.pre_pay_view_rv).scrollToPosition(index)
    }

    private fun setupRecyclerView() {
        findViewById<PayMaxHeightRecyclerView>(R.id.pre_pay_view_rv).layoutManager = LinearLayoutManager(context)
        val itemAnimator = findViewById<PayMaxHeightRecyclerView>(R.id.pre_pay_view_rv).itemAnimator as SimpleItemAnimator?
        if (itemAnimator != null) {
            // Turns off change animations so rebinding an item, such as on a selection change,
            // updates in place without a cross-fade.
            itemAnimator.supportsChangeAnimations = false
        }
    }

    /**
     * 创建更多
     *
     * @param isActivityAvailable 是否活动
     * @param moreText            更多
     * @param moreDiscount        更多活动
     */
    private fun createMoreItemView(
        context: Context,
        isActivityAvailable: Boolean,
        moreText: String?,
        moreDiscount: String?
    ): View? {

        val inflate =
            LayoutInflater.from(context).inflate(
                R.layout.pay_view_hello_pay_more_item_view,
                null
            ) ?: return null

        // A null or empty moreText falls back to the default more-channels string.
        inflate.findViewById<TextView>(R.id.pay_type_more_tv).text =
            moreText.takeUnless { it.isNullOrEmpty() }
                ?: context.getString(R.string.pay_type_defalut_more)

        // The red dot shows only when an activity is available.
        inflate.findViewById<ImageView>(R.id.pay_type_more_red_point_iv)
            .visibility = if (isActivityAvailable) View.VISIBLE else View.GONE

        // A null or empty discount hides the label and clears its text.
        inflate.findViewById<TextView>(R.id.moreDiscountTv).apply {
            if (moreDiscount.isNullOrEmpty()) {
                text = ""
                visibility = View.GONE
            } else {
                text = moreDiscount
                visibility = View.VISIBLE
            }
        }

        return inflate
    }
}
