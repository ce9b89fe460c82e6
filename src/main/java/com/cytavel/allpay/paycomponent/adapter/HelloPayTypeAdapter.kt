/*
 * Binds a list of PayTypeBean payment channels into rows with one registered item layout. For each
 * row, convert first sets the title, icon, dimming and whether the radio check icon may show,
 * based on balance channels and phone numbers. It then adds the recommend tag, sub icon, prompt
 * tag and tips. Last, it may build a nested horizontal Huabei instalment list or a vertical
 * sub-channel list, either of which hides the check icon. Clicks in those nested lists change the
 * shared item beans and report the row's index in data through onHuabeiSelected or onItemSelected,
 * which the host sets.
 */
package com.cytavel.allpay.paycomponent.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavel.allpay.R
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.model.entity.HuaBeiInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.utils.EmptyUtils

/**
 * payMoney is what each balance channel is checked against through isBalanceEnough. A data list
 * that is already mutable at runtime is passed to the base adapter without copying; any other list
 * is copied into a new mutable list.
 */
class HelloPayTypeAdapter(
    private var payMoney: String,
    data: List<PayTypeBean>,
    private val viewType: Int = TYPE_CHANNEL
) : BaseMultiItemQuickAdapter<PayTypeBean, BaseViewHolder>((data as? MutableList<PayTypeBean>) ?: data.toMutableList()) {

    init {
        // Registers the single row layout, which holds every view that convert looks up, including
        // both nested lists and the tips text.
        addItemType(PayTypeBean.PAY_TYPE_ITEM, R.layout.pay_view_hello_pay_item_view)
    }

    /**
     * Set by the host. Both callbacks get the outer row's index in data, looked up with indexOf
     * when a nested item is clicked, not the position at bind time.
     */
    var onItemSelected: ((position: Int) -> Unit)? = null
    var onHuabeiSelected: ((position: Int) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: PayTypeBean) {
        val titleTextView = helper.getView<TextView>(R.id.pay_item_title_tv)
        val checkIcon = helper.getView<ImageView>(R.id.check_iv)
        val channelCode = item.channelCode
        val channelName: String = EmptyUtils.nullToEmpty(item.payChannel)
        // Set on every branch below, and the Huabei or sub-channel sections may clear it later; it
        // is only applied to checkIcon near the end of convert.
        var showCheckIcon: Boolean
        val huabeiRecyclerView: RecyclerView = helper.getView(R.id.huabei_recyclerview)
        val iconView: ImageView = helper.getView(R.id.pay_item_icon_iv)
        val descText: TextView = helper.getView(R.id.pay_item_desc_tv)
        val tipsTextView: TextView = helper.getView(R.id.pay_tips_tv)
        val dividerLine: View = helper.getView(R.id.divider_line)

        // A row is a balance row if isBalanceChannel says so or if it is ALL_BALANCE_PAY.
        // ALL_BALANCE_PAY always counts as enough, so it is never dimmed.
        if (item.isBalanceChannel() || channelCode == PayTypeEnum.ALL_BALANCE_PAY.channelCode) {
            // A null or blank balance is shown as "0", so the title becomes channelName followed
            // by the formatted balance text with 0.
            val accountBalance = if (item.accountBalance.isNullOrBlank()) "0" else item.accountBalance
            val enough = item.isBalanceEnough(payMoney) || channelCode == PayTypeEnum.ALL_BALANCE_PAY.channelCode

            if (!enough) {
                titleTextView.text =
                    channelName + context.getString(R.string.pay_dialog_account_balance_not_enough, accountBalance)
                showCheckIcon = false
                // Half alpha dims the row. The other branches reset it to 1 because row views are
                // recycled.
                helper.itemView.alpha = 0.5f
                if (item.balanceEnough == null) {
                    //余额查询为空时显示置灰图标
                    loadIcon(UNABLE_ICON_URL, iconView)
                } else {
                    // A null item.icon is passed on as is, and loadIcon hides the view.
                    loadIcon(item.icon, iconView)
                }
            } else {
                titleTextView.text =
                    channelName + context.getString(R.string.pay_dialog_account_balance_enough, accountBalance)
                showCheckIcon = true
                helper.itemView.alpha = 1f
                loadIcon(item.icon, iconView)
            }
        } else {
            // Non-balance channels show the phone number in brackets when there is one, e.g. name
            // "Pay" and phone "1234" give "Pay(1234)".
            titleTextView.text =
                if (item.phoneNum.isNullOrEmpty()) channelName
                else channelName + "(" + item.phoneNum + ")"
            showCheckIcon = true
            helper.itemView.alpha = 1f
            loadIcon(item.icon, iconView)
        }

        //选中状态icon
        checkIcon.setImageResource(
            if (item.isCheck) R.drawable.icon_radio_select
            else R.drawable.icon_radio_default
        )

        //是否展示支付宝推荐标签
        helper.getView<TextView>(R.id.ali_recommend_tv).visibility =
            if (channelCode == PayTypeEnum.ALI_PAY.channelCode) View.VISIBLE
            else View.GONE

        //子标题icon
        val subIconView: ImageView = helper.getView(R.id.pay_item_sub_icon_iv)
        // A null or blank URL hides the sub icon without calling loadIcon.
        if (!item.subIconUrl.isNullOrBlank()) {
            loadIcon(item.subIconUrl!!, subIconView)
        } else {
            subIconView.visibility = View.GONE
        }

        // 提示标签
        if (item.promptTag.isNullOrEmpty()) {
            descText.visibility = View.GONE
        } else {
            descText.text = item.promptTag
            descText.visibility = View.VISIBLE
        }

        // 提示文案
        bindTips(item, tipsTextView)

        // 花呗分期列表，有分期时不显示选中icon
        if (!item.fqInfos.isNullOrEmpty()) {
            huabeiRecyclerView.visibility = View.VISIBLE
            // A new nested adapter is built on each bind. Its list is a copy of fqInfos that holds
            // the same HuaBeiInfoBean objects, so the selected flags that selectHuabei sets stay
            // on item.
            val adapter = HuabeiListAdapter(context, item.fqInfos!!)
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = RecyclerView.HORIZONTAL
            huabeiRecyclerView.layoutManager = linearLayoutManager
            huabeiRecyclerView.adapter = adapter

            adapter.setOnItemClickListener { baseQuickAdapter: BaseQuickAdapter<*, *>,
                        _: View, position: Int ->
                val mAdapter = baseQuickAdapter as HuabeiListAdapter
                val fqInfosList = mAdapter.data
                selectHuabei(position, fqInfosList)
                mAdapter.notifyDataSetChanged()
                // indexOf matches by equals, so this is the first equal item in data, or -1 if
                // item is no longer there.
                onHuabeiSelected?.invoke(data.indexOf(item))
            }
            // Rows with instalments hide the radio icon; the nested cards show the selection
            // instead.
            showCheckIcon = false
        } else {
            huabeiRecyclerView.visibility = View.GONE
        }

        //处理数字人名币子渠道的选择与展示
        val subChannelRecyclerView: RecyclerView = helper.getView(R.id.dcepRv)
        val subChannelArrowIcon: ImageView = helper.getView(R.id.moreSubChannelIv)
        // 判断是否有子渠道, 有子渠道才显示小箭头
        if (item.hasSubChannel.isNullOrEmpty() || "Y" != item.hasSubChannel) {
            subChannelArrowIcon.visibility = View.GONE
            subChannelRecyclerView.visibility = View.GONE
        } else {
            if (item.subChannelList.isNullOrEmpty()) {
                subChannelArrowIcon.visibility = View.GONE
                subChannelRecyclerView.visibility = View.GONE
            } else {
                subChannelArrowIcon.visibility = View.VISIBLE
                // orEmpty only guards against null here, since the list was checked to be
                // non-empty above.
                val dcepAdapter = SubChannelListAdapter(context, item.subChannelList.orEmpty().toMutableList())
                val linearLayoutManager = LinearLayoutManager(context)
                linearLayoutManager.orientation = RecyclerView.VERTICAL
                subChannelRecyclerView.layoutManager = linearLayoutManager
                subChannelRecyclerView.adapter = dcepAdapter
                // Arrow state: collapsed shows the down arrow; expanded with no checked
                // sub-channel shows the up arrow; expanded with a checked sub-channel hides the
                // arrow.
                subChannelRecyclerView.visibility = if (item.isSubChannelShow) View.VISIBLE else View.GONE
                if (item.isSubChannelShow) {
                    if (hasSelectedSubChannel(item)) {
                        subChannelArrowIcon.visibility = View.GONE
                    } else {
                        subChannelArrowIcon.visibility = View.VISIBLE
                        subChannelArrowIcon.setImageResource(R.drawable.allpay_icon_dc_wallet_up_arrow)
                    }
                } else {
                    subChannelArrowIcon.visibility = View.VISIBLE
                    subChannelArrowIcon.setImageResource(R.drawable.allpay_icon_dc_wallet_down_arrow)
                }
                // When a sub-channel is picked, the host is told first and then the outer row is
                // rebound, so the arrow and tips are recomputed from the updated item.
                dcepAdapter.setOnChannelSelectListener { _: SubChannelListAdapter, _: Int ->
                    onItemSelected?.invoke(data.indexOf(item))
                    notifyItemChanged(data.indexOf(item))
                }
                showCheckIcon = false
            }
        }
        //选中状态icon
        checkIcon.visibility = if (showCheckIcon) View.VISIBLE else View.GONE

        //处理首个item不显示分割线
        if (!data.isNullOrEmpty() && data.indexOf(item) == 0) {
            dividerLine.visibility = View.GONE
        } else {
            dividerLine.visibility = View.VISIBLE
        }
    }

    /**
     * True when any sub-channel has isCheck set; a null or empty list gives false.
     */
    private fun hasSelectedSubChannel(bean: PayTypeBean): Boolean {
        if (bean.subChannelList.isNullOrEmpty()) {
            return false
        }
        val subChannelList = bean.subChannelList ?: return false

        return subChannelList.any { it.isCheck }
    }

    /**
     * Marks only the bean at index i as selected and clears the rest, e.g. i = 1 over three beans
     * gives false, true, false. An i outside the list clears them all.
     */
    private fun selectHuabei(i: Int, list: List<HuaBeiInfoBean>) {
        var index = 0
        for (huaBeiInfo in list) {
            huaBeiInfo.selected = index == i
            index++
        }
    }

    /**
     * Instalment tips take priority. Sub-channel tips show only when hasSubChannel is "Y", the
     * list is non-empty and the row is expanded; otherwise the tips view is hidden.
     */
    private fun bindTips(bean: PayTypeBean, view: TextView) {
        if (!bean.fqInfos.isNullOrEmpty()) {
            view.visibility = View.VISIBLE
            view.text = context.getString(R.string.pay_item_fq_tips)
        } else {
            if ("Y" == bean.hasSubChannel && !bean.subChannelList.isNullOrEmpty() && bean.isSubChannelShow) {
                view.visibility = View.VISIBLE
                view.text = context.getString(R.string.pay_item_sub_channel_tips)
            } else {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * Hides the view when the context is a finishing or destroyed Activity, or when the URL is
     * null or empty. If no config or image loader is set, the safe calls skip loading and the view
     * stays visible with its old image. A thrown exception is printed and the view is hidden.
     */
    private fun loadIcon(s: String?, view: ImageView) {
        if (context is Activity && ((context as Activity).isDestroyed || (context as Activity).isFinishing)) {
            view.visibility = View.GONE
            return
        }
        if (s.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            try {
                AllPayConfigManager.config?.imageLoader?.loadImage(context, s, view)
            } catch (e: Exception) {
                e.printStackTrace()
                view.visibility = View.GONE
            }
        }
    }

    companion object {
        const val TYPE_CHANNEL = 1
        const val TYPE_SUB_CHANNEL = 2

        private const val UNABLE_ICON_URL = "https://cdn.example/channel_003_unable.png"
    }
}
