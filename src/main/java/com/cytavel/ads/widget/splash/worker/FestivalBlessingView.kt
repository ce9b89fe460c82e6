/*
 * Adds a single festival overlay to a container: either a centred greeting label for birthdays or
 * an inflated layout with a registration date and a year count for anniversaries. show reads the
 * festival model and type, then dispatches to the matching builder. Each builder first detaches
 * the view stored in overlayView and then records its own, so one instance keeps at most one
 * overlay attached. Sizes are converted from rpx strings by MagicBoxLayout.rpxToPx, and any
 * throwable raised while building is caught and printed.
 */
package com.cytavel.ads.widget.splash.worker

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cytavel.ads.R
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBFestivalModel
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.util.DateUtils
import com.cytavel.magiccube.util.TypefaceCache
import com.cytavel.magiccube.widget.MagicBoxLayout

class FestivalBlessingView {

    private var inflater: LayoutInflater? = null
    private var overlayView: View? = null

    fun show(viewGroup: ViewGroup, creativeBean: HBAdCreativeBean) {
        // Without a festival model, the method returns before the try block. An unmatched type
        // adds nothing and leaves any earlier overlay in place.
        val data = creativeBean.modeSegment?.festivalModel ?: return
        try {
            //1.确认节日类型
            val nowType = creativeBean.findFestivalType()
            AdDebugger()
            when (nowType) {
                "birthBlessing" -> {
                    showBirthBlessing(viewGroup, data)
                }

                "anniversaryBlessing" -> {
                    showAnniversaryBlessing(viewGroup, data)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Removes the overlay from whatever parent it has. A null or detached overlay makes this a
     * no-op. The field is kept so the birthday path can reuse the view.
     */
    private fun removeOverlay() {
        (overlayView?.parent as? ViewGroup)?.removeView(overlayView)
    }

    private fun showBirthBlessing(viewGroup: ViewGroup, data: HBFestivalModel) {
        //1.移除上一个叠加层
        removeOverlay()
        //2.构建并添加文本标签
        val tvBirth = overlayView as? TextView ?: TextView(viewGroup.context)
        tvBirth.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxLayout.rpxToPx("40rpx"))
        tvBirth.setTextColor(Color.WHITE)
        tvBirth.textAlignment = View.TEXT_ALIGNMENT_CENTER
        // A null or empty nickname gives empty text, but the label is still added.
        tvBirth.text = data.usr_pub_nick_name.takeIf { !it.isNullOrEmpty() }?.let {
            "亲爱的$it"
        } ?: ""
        // The full width together with centred alignment centres the greeting across the
        // container.
        val tvBirthParam = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tvBirthParam.topMargin = MagicBoxLayout.rpxToPx("174rpx").toInt()
        tvBirth.layoutParams = tvBirthParam
        viewGroup.addView(tvBirth)
        this.overlayView = tvBirth
    }

    private fun showAnniversaryBlessing(viewGroup: ViewGroup, data: HBFestivalModel) {
        //1.移除上一个叠加层
        removeOverlay()
        //2.构建并添加文本标签
        val view = (inflater ?: LayoutInflater.from(viewGroup.context).also {
            inflater = it
        }).inflate(R.layout.hb_ad_layout_anniversary, viewGroup, false)
        //标题
        val anniversary = view.findViewById<TextView>(R.id.hbAdTvTitle)
        anniversary.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxLayout.rpxToPx("36rpx"))
        // An empty formatted date leaves the title blank instead of showing only the suffix.
        anniversary.text = DateUtils.formatToChineseDate(data.usr_pub_create_time)
            .takeIf { !it.isNullOrEmpty() }
            ?.let { "${it}注册了哈啰" } ?: ""
        (anniversary.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // This applies only when the inflated params are MarginLayoutParams. Otherwise the
            // margin is silently skipped.
            topMargin = MagicBoxLayout.rpxToPx("220rpx").toInt()
        }
        //显示数量
        val yearCount = view.findViewById<TextView>(R.id.hbAdTvYearCount)
        //设置字体样式
        yearCount.setTypeface(
            TypefaceCache.getTypeface(viewGroup.context, "DINAlternate-Bold"),
            Typeface.NORMAL
        )
        yearCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxLayout.rpxToPx("120rpx"))
        val yearDiff = DateUtils.yearDiffFromNow(data.usr_pub_create_time)
        // A difference of 0 or less leaves the count empty. For example, 3 shows "3".
        yearCount.text = if (yearDiff > 0) "$yearDiff" else ""
        (yearCount.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            height = MagicBoxLayout.rpxToPx("140rpx").toInt()
            topMargin = MagicBoxLayout.rpxToPx("282rpx").toInt()
        }
        // A freshly inflated view is added on every call. The previous one was removed above.
        viewGroup.addView(view)
        this.overlayView = view
    }
}
