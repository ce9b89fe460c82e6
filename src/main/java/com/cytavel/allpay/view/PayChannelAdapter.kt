/*
 * Binds payment channel rows for a RecyclerView: title, icons, check mark, tags, instalment
 * options and an optional sub-channel list. convert decides for each row whether the top-level
 * check mark is shown. It is hidden for balance rows without enough balance, for rows with
 * instalment infos and for rows with a sub-channel list. Instalment taps update the selected flags
 * and report the row index through subItemSelectListener. Sub-channel picks report through
 * payTypeSelectListener and re-bind the row.
 */
package com.cytavel.allpay.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavel.allpay.R
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.adapter.SubChannelListAdapter
import com.cytavel.allpay.paycomponent.model.entity.HuaBeiInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.utils.EmptyUtils

class PayChannelAdapter(data: MutableList<PayTypeBean>?) :
    BaseQuickAdapter<PayTypeBean, BaseViewHolder>(R.layout.all_pay_item_channel_view, data) {

    /**
     * Receives the chosen sub-channel bean and the parent row's index in data.
     */
    var payTypeSelectListener: ((PayTypeBean, Int) -> Unit)? = null

    /**
     * Receives the parent row's index after an instalment option is tapped.
     */
    var subItemSelectListener: ((Int) -> Unit)? = null

    /**
     * Passed to item.isBalanceEnough at bind time; null is treated as "0".
     */
    var balance: String? = "0"

    override fun convert(helper: BaseViewHolder, item: PayTypeBean) {
        val tvTitle = helper.getView<TextView>(R.id.pay_item_title_tv)

        val ivCheck = helper.getView<ImageView>(R.id.check_iv)
        val channelCode = item.channelCode
        val payChannelText = EmptyUtils.nullToEmpty(item.payChannel)

        val subChannelRv = helper.getView<RecyclerView>(R.id.huabei_recyclerview)
        val icon = helper.getView<ImageView>(R.id.pay_item_icon_iv)
        val payItemTipsTv = helper.getView<TextView>(R.id.pay_tips_tv)
        val dividerLine = helper.getView<View>(R.id.divider_line)

        // Starts from the channel kind and can be cleared by the instalment or sub-channel
        // sections below; only the final value controls the check mark's visibility.
        var isCheckEnable: Boolean
        // ALL_BALANCE_PAY is always rendered as having enough balance, whatever isBalanceEnough
        // returns.
        if (item.isBalanceChannel() || channelCode == PayTypeEnum.ALL_BALANCE_PAY.channelCode) {
            // A null or blank account balance is shown as "0" in the title.
            val balanceShow = if (item.accountBalance.isNullOrBlank()) "0" else item.accountBalance
            if (item.isBalanceEnough(balance ?: "0") || channelCode == PayTypeEnum.ALL_BALANCE_PAY.channelCode) {
                // 余额够用
                tvTitle.text = payChannelText +
                    context.getString(R.string.pay_dialog_account_balance_enough, balanceShow)
                helper.itemView.alpha = 1f
                loadIcon(icon, item.icon)
                isCheckEnable = true
            } else {
                // 余额不够用
                tvTitle.text = payChannelText +
                    context.getString(R.string.pay_dialog_account_balance_not_enough, balanceShow)
                helper.itemView.alpha = 0.5f

                // A null balanceEnough flag swaps in the fixed unable icon; any non-null value
                // keeps the item's own icon.
                if (item.balanceEnough == null) {
                    loadIcon(icon, unableIconUrl)
                } else {
                    loadIcon(icon, item.icon)
                }

                isCheckEnable = false
            }
        } else {
            tvTitle.text = payChannelText
            helper.itemView.alpha = 1f
            loadIcon(icon, item.icon)
            isCheckEnable = true
        }

        // The selected or regular drawable follows isCheck even when the check view is hidden
        // further down.
        ivCheck.setImageResource(
            if (item.isCheck) {
                R.drawable.allpay_sheet_pay_icon_sel
            } else {
                R.drawable.allpay_sheet_pay_icon_regular
            }
        )

        val aliRecommendTv = helper.getView<TextView>(R.id.ali_recommend_tv)
        // The recommend tag depends only on the Ali Pay channel code, not on any item field.
        aliRecommendTv.visibility = if (channelCode == PayTypeEnum.ALI_PAY.channelCode) {
            View.VISIBLE
        } else {
            View.GONE
        }

        val payItemSubIcon = helper.getView<ImageView>(R.id.pay_item_sub_icon_iv)
        val subIconUrl = item.subIconUrl
        if (subIconUrl.isNullOrBlank()) {
            payItemSubIcon.visibility = View.GONE
        } else {
            // An exception from the image loader hides the sub icon instead of failing the bind. A
            // null config or loader skips loading but still leaves the view visible.
            try {
                AllPayConfigManager.config?.imageLoader?.loadImage(context, subIconUrl, payItemSubIcon)
                payItemSubIcon.visibility = View.VISIBLE
            } catch (e: Exception) {
                payItemSubIcon.visibility = View.GONE
            }
        }

        val payItemDescTv = helper.getView<TextView>(R.id.pay_item_desc_tv)
        if (item.promptTag.isNullOrBlank()) {
            payItemDescTv.visibility = View.GONE
        } else {
            payItemDescTv.visibility = View.VISIBLE
            payItemDescTv.text = item.promptTag
        }

        // 处理花呗子选项
        updateFqTips(item, payItemTipsTv)

        if (item.fqInfos != null && item.fqInfos!!.isNotEmpty()) {
            subChannelRv.visibility = View.VISIBLE

            // A new sub adapter is built on every bind over a copied list. The HuaBeiInfoBean
            // objects are the same ones, so updateFqSelection changes item.fqInfos directly.
            val payChannelSubAdapter = PayChannelSubAdapter(context, item.fqInfos!!.toMutableList())
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            subChannelRv.layoutManager = layoutManager
            subChannelRv.adapter = payChannelSubAdapter
            payChannelSubAdapter.setOnItemClickListener { clickedAdapter, _, position ->
                val subAdapter = clickedAdapter as PayChannelSubAdapter
                // Example: tapping position 1 of three options sets selected to false, true,
                // false.
                updateFqSelection(position, subAdapter.data)
                subAdapter.notifyDataSetChanged()
                // indexOf looks the row up at click time; it yields -1 if the item is no longer in
                // data.
                subItemSelectListener?.invoke(data.indexOf(item))
            }

            // 花呗分期的选项卡不可选择
            isCheckEnable = false
        } else {
            subChannelRv.visibility = View.GONE
        }

        // 处理数字钱包的二级选项
        val dcepreRv = helper.getView<RecyclerView>(R.id.dcepRv)
        val moreSubChannelIv = helper.getView<ImageView>(R.id.moreSubChannelIv)
        // Only an exact "Y" enables the sub-channel section.
        if (!item.hasSubChannel.isNullOrEmpty() && item.hasSubChannel == "Y") {
            if (!item.subChannelList.isNullOrEmpty()) {
                moreSubChannelIv.visibility = View.VISIBLE
                val subChannelListAdapter = SubChannelListAdapter(context, item.subChannelList.orEmpty().toMutableList())
                val layoutManager = LinearLayoutManager(context)
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                dcepreRv.layoutManager = layoutManager
                dcepreRv.adapter = subChannelListAdapter
                // isSubChannelShow decides expansion. The arrow points up when expanded with
                // nothing checked, points down when collapsed, and is hidden when expanded with a
                // checked sub-channel.
                dcepreRv.visibility = if (item.isSubChannelShow) View.VISIBLE else View.GONE

                if (item.isSubChannelShow) {
                    if (hasCheckedSubChannel(item)) {
                        moreSubChannelIv.visibility = View.GONE
                    } else {
                        moreSubChannelIv.visibility = View.VISIBLE
                        moreSubChannelIv.setImageResource(R.drawable.allpay_icon_dc_wallet_up_arrow)
                    }
                } else {
                    moreSubChannelIv.visibility = View.VISIBLE
                    moreSubChannelIv.setImageResource(R.drawable.allpay_icon_dc_wallet_down_arrow)
                }

                // Reports the chosen sub-channel with the parent index, then re-binds this row so
                // the arrow, tips and list state are redrawn.
                subChannelListAdapter.setOnChannelSelectListener { adapter, position ->
                    payTypeSelectListener?.invoke(adapter.data[position], data.indexOf(item))
                    notifyItemChanged(data.indexOf(item))
                }

                // 如果存在二级选项时一级选项不可选择
                isCheckEnable = false
            } else {
                moreSubChannelIv.visibility = View.GONE
                dcepreRv.visibility = View.GONE
            }
        } else {
            moreSubChannelIv.visibility = View.GONE
            dcepreRv.visibility = View.GONE
        }

        // Example: a balance row with enough balance that also has instalment infos ends with the
        // check mark hidden.
        ivCheck.visibility = if (isCheckEnable) View.VISIBLE else View.GONE

        // The first row in data hides its divider; every other row shows it.
        if ((!data.isNullOrEmpty() && data.indexOf(item) == 0)) {
            dividerLine.visibility = View.GONE
        } else {
            dividerLine.visibility = View.VISIBLE
        }
    }

    /**
     * 处理花呗二级item 选中状态
     */
    private fun updateFqSelection(selectedPosition: Int, infos: List<HuaBeiInfoBean>) {
        // With selectedPosition in range exactly one option is selected afterwards; an
        // out-of-range position clears all of them.
        infos.forEachIndexed { index, huaBeiInfoBean ->
            huaBeiInfoBean.selected = index == selectedPosition
        }
    }

    /**
     * 刷新花呗可选支付项样式
     */
    private fun updateFqTips(payTypeBean: PayTypeBean, payItemTipsTv: TextView) {
        // Instalment tips take priority over sub-channel tips when a row has both, because they
        // are checked first.
        when {
            !payTypeBean.fqInfos.isNullOrEmpty() -> {
                payItemTipsTv.visibility = View.VISIBLE
                payItemTipsTv.text = context.getString(R.string.pay_item_fq_tips)
            }
            // Sub-channel tips appear only while the sub-channel list is expanded.
            payTypeBean.hasSubChannel == "Y" &&
                !payTypeBean.subChannelList.isNullOrEmpty() &&
                payTypeBean.isSubChannelShow -> {
                payItemTipsTv.visibility = View.VISIBLE
                payItemTipsTv.text = context.getString(R.string.pay_item_sub_channel_tips)
            }
            else -> {
                payItemTipsTv.visibility = View.GONE
            }
        }
    }

    /**
     * A null or blank URL hides the icon. Otherwise the view is shown and loading goes to the
     * configured image loader, which is skipped when the config or loader is null.
     */
    private fun loadIcon(icon: ImageView, url: String?) {
        if (url.isNullOrBlank()) {
            icon.visibility = View.GONE
        } else {
            icon.visibility = View.VISIBLE
            AllPayConfigManager.config?.imageLoader?.loadImage(context, url, icon)
        }
    }

    /**
     * Returns false for a null or empty list and true if any sub-channel is checked.
     */
    private fun hasCheckedSubChannel(bean: PayTypeBean): Boolean {
        val subChannels = bean.subChannelList
        if (subChannels.isNullOrEmpty()) return false
        return subChannels.any { it.isCheck }
    }

    /**
     * Only stores the value and issues no notify; rows use it the next time they are bound.
     */
    fun updateBalance(balance: String?) {
        this.balance = balance
    }

    companion object {
        /**
         * 余额不可用时的 icon
         */
        private const val unableIconUrl = "https://static.payment.example/channel_003_unable.png"
    }
}
