/*
 * Binds HuaBeiInfoBean items into cells sized three per row. Each cell shows prinAndFee with
 * fqNum, then either a free text or eachFee, and its holder mirrors the item's selected flag. Cell
 * width is derived from the screen width minus 66dp, converted by the companion's dpToPx.
 */
package com.cytavel.allpay.view

import android.content.Context
import android.content.res.Resources
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavel.allpay.R
import com.cytavel.allpay.paycomponent.model.entity.HuaBeiInfoBean
import com.cytavel.publicbundle.util.DensityUtils

class PayChannelSubAdapter(context: Context, mDatas: MutableList<HuaBeiInfoBean>?)
    : BaseQuickAdapter<HuaBeiInfoBean, BaseViewHolder>(R.layout.pay_view_item_huabei, mDatas) {


    override fun convert(helper: BaseViewHolder, item: HuaBeiInfoBean) {

        // three items per row, after 66dp of horizontal spacing
        val screenWidth = DensityUtils.getScreenSize(context).x
        // At 1080px wide and density 3, 66dp becomes 199px, so each cell is (1080-199)/3 = 293px,
        // with the remainder dropped.
        helper.itemView.layoutParams.width = (screenWidth - dpToPx(66F)) / 3

        val variableLabel = helper.getView<TextView>(R.id.benjin_tv)
        variableLabel.text = context.getString(R.string.pay_huabei_benjin, item.prinAndFee, item.fqNum)

        // True only when hasFee is exactly "0"; null or any other value takes the eachFee branch.
        val hasFee: Boolean = "0" == item.hasFee

        val selectionLabel = helper.getView<TextView>(R.id.fenqi_tv)
        if (hasFee) {
            selectionLabel.text = context.getString(R.string.pay_huabei_free)
        } else {
            selectionLabel.text = context.getString(R.string.pay_huabei_fenqi, item.eachFee)
        }

        //if selected
        val selectNum = item.selected ?: false
        // A null selected flag clears the holder's selected state.
        val huabeiNum = helper.getView<RelativeLayout>(R.id.huabei_holder)
        (huabeiNum).isSelected = selectNum
    }

    companion object {

        private fun getSystemResources(): Resources {
            return Resources.getSystem()
        }

        fun dpToPx(dp: Float): Int {
            // Adds 0.5 and then rounds up, so 66dp at density 3 gives ceil(198.5) = 199. Uses the
            // system density, not the density of the adapter's context.
            return Math.ceil((dp * getSystemResources().displayMetrics.density + 0.5f).toDouble()).toInt()
        }

    }
}
