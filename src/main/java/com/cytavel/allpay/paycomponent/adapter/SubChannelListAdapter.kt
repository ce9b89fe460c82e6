/*
 * Binds each sub payment channel to a row that shows its title (with the phone number when there
 * is one), icon, corner badge, prompt tag and a radio check image, and tracks one selected row.
 * While binding, a checked item records its own index as the selection. setOnChannelSelectListener
 * installs a click handler that moves the check from the previous row to the tapped one, refreshes
 * both rows and then reports the new position. selectedPosition is the state that binding and
 * clicks share, so it has to match the item whose isCheck is true for the uncheck step to reach
 * the right row.
 */
package com.cytavel.allpay.paycomponent.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavel.allpay.R
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.PayTypeUtils
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.publicbundle.util.DensityUtils
import com.cytavel.allpay.utils.EmptyUtils

/**
 * 子支付渠道列表适配器
 */
class SubChannelListAdapter(
    context: Context, data: MutableList<PayTypeBean>
) : BaseQuickAdapter<PayTypeBean, BaseViewHolder>(R.layout.pay_view_hello_pay_sub_item_view, data) {

    //已选中的position
    private var selectedPosition: Int = -1

    /**
     * Every view is set on each call, with visibility set in both branches, so a recycled row
     * never keeps the icon, badge or tag of an earlier item.
     */
    override fun convert(helper: BaseViewHolder, item: PayTypeBean) {
        val title = helper.getView<TextView>(R.id.paySubItemTitleTv)
        val checkBox = helper.getView<ImageView>(R.id.paySubItemCheckIv)
        val mTxtTitle = EmptyUtils.nullToEmpty(item.payChannel)
        val imageView = helper.getView<ImageView>(R.id.paySubItemIconIv)
        val dividerLine = helper.getView<View>(R.id.divider_line)
        checkBox.visibility = View.VISIBLE
        // With payChannel "Card" and phoneNum "1234" the title is "Card(1234)". Without a phone
        // number, only the channel name is shown.
        title.text = if (!item.phoneNum.isNullOrEmpty()) "$mTxtTitle(${item.phoneNum})" else mTxtTitle

        if (item.icon.isNullOrBlank()) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            AllPayConfigManager.config?.imageLoader?.loadImage(context, item.icon!!, imageView)
        }
        checkBox.setImageResource(
            if (item.isCheck) R.drawable.icon_radio_select else R.drawable.icon_radio_default
        )
        //支付渠道的角标图标
        val subIconIv = helper.getView<ImageView>(R.id.paySubItemSubIconIv)
        // A checked item sets selectedPosition to its index. indexOf finds the first element equal
        // to the item, so the first equal element in data wins.
        if (item.isCheck) {
            setSelectedPosition(data.indexOf(item))
        }
        if (!item.subIconUrl.isNullOrBlank()) {
            // If the image loader throws, the badge is hidden rather than left visible and empty.
            try {
                AllPayConfigManager.config?.imageLoader?.loadImage(context, item.subIconUrl!!, subIconIv)
                subIconIv.visibility = View.VISIBLE
            } catch (e: Exception) {
                subIconIv.visibility = View.GONE
            }
        } else {
            subIconIv.visibility = View.GONE
        }
        //支付渠道描述提示信息
        val subTitleTv = helper.getView<TextView>(R.id.paySubItemDescTv)
        if (!item.promptTag.isNullOrEmpty()) {
            subTitleTv.text = item.promptTag
            subTitleTv.visibility = View.VISIBLE
        } else {
            subTitleTv.text = ""
            subTitleTv.visibility = View.GONE
        }

        val params: ViewGroup.LayoutParams? = dividerLine.layoutParams
        val linearParams = if (params is LinearLayout.LayoutParams) {
            params
        } else {
            null
        }

        // The first row gets a 12dp left divider inset and every other row gets 48dp. When the
        // divider's params are not LinearLayout.LayoutParams, linearParams is null and the margin
        // stays as it was.
        if (!data.isNullOrEmpty() && data.indexOf(item) == 0) {
            linearParams?.leftMargin = DensityUtils.dp2px(dividerLine.context, 12f)
        } else {
            linearParams?.leftMargin = DensityUtils.dp2px(dividerLine.context, 48f)
        }
    }

    /**
     * 设置选中的Position

     * @param position
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * 设置切换支付渠道监听

     * @param channelSelectedBlock
     */
    fun setOnChannelSelectListener(channelSelectedBlock: (adapter: SubChannelListAdapter, position: Int) -> Unit) {
        // Tapping the row that is already selected does nothing. Otherwise the tapped row is
        // checked and refreshed first, then the old row is unchecked only when
        // PayTypeUtils.isValidIndex accepts the previous selectedPosition.
        setOnItemClickListener { adapter, view, position ->
            val subChannelAdapter = adapter as SubChannelListAdapter
            if (selectedPosition != position) {
                subChannelAdapter.data[position].isCheck = true
                subChannelAdapter.notifyItemChanged(position)
                if (PayTypeUtils.isValidIndex(subChannelAdapter.selectedPosition)) {
                    subChannelAdapter.data[subChannelAdapter.selectedPosition].isCheck = false
                    subChannelAdapter.notifyItemChanged(subChannelAdapter.selectedPosition)
                }
                // selectedPosition and the isCheck flags of both rows are already updated when
                // channelSelectedBlock receives the adapter and position.
                selectedPosition = position
                channelSelectedBlock(subChannelAdapter, position)
            }
        }
    }
}
