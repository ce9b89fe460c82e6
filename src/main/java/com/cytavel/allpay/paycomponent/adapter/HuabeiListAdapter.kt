/*
 * Shows Huabei instalment options as fixed-width cards. Each card shows principal with fee and the
 * instalment count, a line that reads either free or the fee per instalment, and a selected state
 * taken from the bean.
 */
package com.cytavel.allpay.paycomponent.adapter

import android.content.Context
import android.content.res.Resources
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavel.allpay.R
import com.cytavel.allpay.paycomponent.model.entity.HuaBeiInfoBean
import com.cytavel.publicbundle.util.DensityUtils
import kotlin.math.ceil

/**
 * 花呗方式的适配器
 *
 * @param context 上下文
 * @param mDatas   数据
 */
internal class HuabeiListAdapter(context: Context, mDatas: List<HuaBeiInfoBean>) :
    BaseQuickAdapter<HuaBeiInfoBean, BaseViewHolder>(R.layout.pay_view_item_huabei, mDatas.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: HuaBeiInfoBean) {
        val lp = helper.itemView.layoutParams
        // The card width is the screen width minus 66dp, split in three with integer division,
        // e.g. 1080 px at density 3 gives (1080 - 199) / 3 = 293 px.
        lp.width = (DensityUtils.getScreenSize(context).x - 66f.dpToPx()) / 3

        val tvPayMoney = helper.getView<TextView>(R.id.benjin_tv)
        tvPayMoney.text =
            context.getString(R.string.pay_huabei_benjin, item.prinAndFee, item.fqNum)
        if ("0" == item.hasFee) {
            helper.getView<TextView>(R.id.fenqi_tv).text =
                context.getString(R.string.pay_huabei_free)
        } else {
            helper.getView<TextView>(R.id.fenqi_tv).text =
                context.getString(R.string.pay_huabei_fenqi, item.eachFee)
        }
        // A null selected counts as not selected.
        helper.getView<RelativeLayout>(R.id.huabei_holder)
            .isSelected = item.selected == true
    }

    companion object {
        private fun systemResources(): Resources = Resources.getSystem()

        /**
         * Adds 0.5 and then rounds up, e.g. 10 dp at density 1.5 gives ceil(15.5) = 16 px.
         */
        fun Float.dpToPx() =
            ceil((this * systemResources().displayMetrics.density + 0.5f).toDouble()).toInt()
    }
}
