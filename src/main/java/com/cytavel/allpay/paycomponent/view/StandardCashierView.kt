/*
 * A LinearLayout that inflates the cashier dialog and keeps its pay button, optional sign button
 * and authorization row in step with the payment-channel list held by a HelloPayTypeAdapter.
 * setListAdapter must come before bindPayTypes and the click setters, because nearly every method
 * reads listAdapter and quietly does nothing when it is null. bindPayTypes settles newSignStyle,
 * from a channel config provider when one is configured and as false otherwise, and then calls
 * refreshSignState. refreshSignState, using currentPayTypeBean, shows one of three things:
 * nothing, the sign button, or the auth row with either an open button or a switch. Switch state
 * is kept on the checked bean's switchStates and read back by getSwitchStatus, while
 * updatePayButton restyles the pay button each time the sign button's visibility changes.
 */
package com.cytavel.allpay.paycomponent.view

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cytavel.allpay.R
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.adapter.HelloPayTypeAdapter
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.publicbundle.util.DensityUtils
import com.cytavel.allpay.view.PayMaxHeightRecyclerView
import com.cytavel.publicbundle.logger.AppLogger
import com.cytavel.ui.model.entity.TypefacesType
import com.cytavel.ui.util.TypefaceCache

/**
 * 原收银台视图
 */
class StandardCashierView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * String values returned by getSwitchStatus and getSignStyle.
     */
    companion object {
        const val SWITCH_NONE = "NONE"
        const val SWITCH_ON = "ON"
        const val SWITCH_OFF = "OFF"
        const val SIGN_STYLE_NEW = "NEW"
        const val SIGN_STYLE_OLD = "OLD"
        const val SIGN_STYLE_UNKNOWN = "UN_KNOW"
    }

    /**
     * Three states: null until bindPayTypes settles a style. While it is null, refreshSignState
     * hides all sign widgets and setOneStepPaymentViewVisible does nothing.
     */
    private var newSignStyle: Boolean? = null
    /**
     * Last value passed to setPayBtnDiscountText, kept so updatePayButton can apply it again after
     * the sign button's visibility changes.
     */
    private var payButtonDiscountText: String? = null
    /**
     * Set only by setListAdapter. Most methods return early while it is null.
     */
    private var listAdapter: HelloPayTypeAdapter? = null
    /**
     * Invoked by onMorePayChannelClick after the footer row has been removed, with that row's
     * label text.
     */
    var onMorePayChannelViewClickListener: ((adapter: HelloPayTypeAdapter, moreViewHint: String) -> Unit)? = null
    var onCancelListener: (() -> Unit)? = null
    var onWeChatPayScoreOpenClickListener: ((payTypeBean: PayTypeBean) -> Unit)? = null
    var signPayShowListener: ((payTypeBean: PayTypeBean) -> Unit)? = null

    /**
     * Inflates the layout into this view and wires the close and cancel views and the auth row.
     * The typeface load is wrapped in runCatching, so if it fails the price keeps its default
     * typeface and construction continues.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.pay_view_hellopay_dialog, this)
        findViewById<View>(R.id.cancelView).setOnClickListener {
            onCancelClick(it)
        }
        findViewById<ImageView>(R.id.pay_close_iv).setOnClickListener {
            onCloseClick(it)
        }
        findViewById<RelativeLayout>(R.id.auth_layout).setOnClickListener {
            onAuthLayoutClick(it)
        }
        kotlin.runCatching {
            findViewById<TextView>(R.id.payPriceTv).typeface = TypefaceCache.loadTypeface(context, TypefacesType.DIN_ALTERNATE)
        }
        initRecyclerView()
        // Caps list height at 40% of screen height, so a 2000 px tall screen gives a maximum of
        // 800 px.
        findViewById<PayMaxHeightRecyclerView>(R.id.mRv)?.maxHeight = (DensityUtils.getScreenSize(context).y * 0.4).toInt()
    }

    open fun onLayoutReady() {}

    /**
     * Cancel and close both go to the same onCancelListener.
     */
    private fun onCancelClick(v: View) {
        onCancelListener?.invoke()
    }

    private fun onCloseClick(v: View) {
        onCancelListener?.invoke()
    }

    private fun onAuthLayoutClick(v: View) {
        // Flips the switch on the first checked item. It returns when no item is checked, and also
        // when the switch icon is hidden, as it is in the open-button mode set by showAuthLayout.
        // A null switchStates counts as closed, so the first tap opens it and shows the open icon.
        val firstPayTypeBean = listAdapter?.data?.firstOrNull { it.isCheck } ?: return
        if (findViewById<ImageView>(R.id.switch_auth_logo).visibility == View.GONE) {
            return
        }
        val isOpen = firstPayTypeBean.switchStates == true
        findViewById<ImageView>(R.id.switch_auth_logo).setImageResource(
            if (isOpen) R.drawable.auth_closestatus_btn else R.drawable.auth_openstatus_btn
        )
        firstPayTypeBean.switchStates = !isOpen
    }

    private fun initRecyclerView() {
        // Turns off change animations on the current animator and then removes the animator, so
        // list updates are not animated.
        findViewById<PayMaxHeightRecyclerView>(R.id.mRv).layoutManager = LinearLayoutManager(context)
        (findViewById<PayMaxHeightRecyclerView>(R.id.mRv).itemAnimator as SimpleItemAnimator?)?.run {
            supportsChangeAnimations = false
        }
        findViewById<PayMaxHeightRecyclerView>(R.id.mRv).itemAnimator = null
    }

    fun updateTitle(title: String?, subTitle: String?) {
        // When both texts are empty, the title container is hidden and the channel layer's top
        // margin is reset to 0. Otherwise the margin is set to -18dp so the layer overlaps the
        // title container, and each title line is hidden on its own when its text is empty. The
        // margin changes only apply when the layer's params are RelativeLayout.LayoutParams.
        if (title.isNullOrEmpty() && subTitle.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llTitleContainer).visibility = View.GONE
            (findViewById<LinearLayout>(R.id.order_info_and_channel_layer).layoutParams as? RelativeLayout.LayoutParams)?.run {
                topMargin = 0
            }
        } else {
            (findViewById<LinearLayout>(R.id.order_info_and_channel_layer).layoutParams as? RelativeLayout.LayoutParams)?.run {
                topMargin = DensityUtils.dp2px(context, -18f)
            }
            findViewById<LinearLayout>(R.id.llTitleContainer).visibility = View.VISIBLE
            if (title?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tvTitle).text = title
                findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            }
            if (subTitle?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tvSubTitle).text = subTitle
                findViewById<TextView>(R.id.tvSubTitle).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvSubTitle).visibility = View.GONE
            }
        }
    }

    /**
     * 设置价格
     */
    fun setPayPrice(payPrice: String) {
        findViewById<TextView>(R.id.payPriceTv).text = payPrice
    }

    /**
     * 设置按钮点击监听器
     */
    fun setOnPayBtnClickListener(c: ((bean: PayTypeBean) -> Unit)? = null) {
        // Works out the bean to pay with. A checked top-level item with no sub channels is passed
        // straight to c. Otherwise the first item that has sub channels is found, which may not be
        // the checked one, and its checked sub item is passed. Example: [A, B checked with subs
        // [b1, b2 checked]] invokes c with b2. Nothing is invoked when c is null, the data is
        // empty, or no sub item is checked.
        findViewById<RelativeLayout>(R.id.pay_btn).setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                listAdapter?.run {
                    if (c == null || data.isNullOrEmpty()) {
                        return
                    }
                    val checkPayBean = data?.firstOrNull { it.isCheck }
                    if (checkPayBean != null && checkPayBean.subChannelList.isNullOrEmpty()) {
                        c.invoke(checkPayBean)
                        return
                    }
                    val subChannelPayBean = data?.find { it.subChannelList.isNullOrEmpty() == false }
                    if (subChannelPayBean?.subChannelList.isNullOrEmpty()) {
                        return
                    }
                    subChannelPayBean?.subChannelList?.find { it.isCheck }?.let {
                        c.invoke(it)
                    }
                }
            }
        })
    }

    fun setOnSignBtnClickListener(c: ((bean: PayTypeBean) -> Unit)? = null) {
        // Unlike the pay button, this passes the first checked top-level item as it is, with no
        // sub-channel lookup.
        findViewById<RelativeLayout>(R.id.signBtn).setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                AppLogger.log("StandardCashierView OnSignClick =====")
                listAdapter?.run {
                    if (c == null || data.isNullOrEmpty()) {
                        return
                    }
                    data?.find { it.isCheck }?.let {
                        c.invoke(it)
                    }
                }
            }
        })
    }

    /**
     * Must be called before bindPayTypes and the click setters, which all read this field.
     */
    fun setListAdapter(adapter: HelloPayTypeAdapter) {
        listAdapter = adapter
    }

    /**
     * 添加更多支付渠道View
     */
    fun addMorePayChannelView(isShowRedPoint: Boolean, payMoreLabel: String?, discountText: String?) {
        // The created row is added as an adapter footer, and clicking it removes it again.
        createMorePayChannelView(context, isShowRedPoint, payMoreLabel, discountText)?.let {
            listAdapter?.addFooterView(it)
            it.setOnClickListener { itView ->
                onMorePayChannelClick(itView)
            }
        }
    }

    private fun onMorePayChannelClick(itView: View) {
        // Acts only while the adapter reports at least one footer. It removes the clicked row so
        // the "more" entry disappears, then passes the label text read from that removed row to
        // the listener.
        listAdapter?.let { adapter ->
            if (adapter.footerLayoutCount > 0) {
                adapter.removeFooterView(itView)
                onMorePayChannelViewClickListener?.run {
                    val moreViewHint = itView.findViewById<TextView>(R.id.pay_type_more_tv).text.toString()
                    invoke(adapter, moreViewHint)
                }
            }
        }
    }

    /**
     * 设置营销价
     *
     * @param priceLine 营销价格
     */
    fun setPriceLine(priceLine: String?) {
        // An empty price clears and hides the view. Otherwise the price is formatted with
        // all_pay_rmb_format and struck through; paintFlags is replaced by strike-through plus
        // anti-alias rather than combined with the existing flags.
        if (priceLine.isNullOrEmpty()) {
            findViewById<TextView>(R.id.price_line_tv).text = ""
            findViewById<TextView>(R.id.price_line_tv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.price_line_tv).text = context.getString(R.string.all_pay_rmb_format, priceLine)
            findViewById<TextView>(R.id.price_line_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.price_line_tv).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }
    }

    /**
     * 设置title抬头折扣信息
     *
     * @param text 文案
     */
    fun setTitleDiscountText(text: String?) {
        if (text.isNullOrEmpty()) {
            findViewById<TextView>(R.id.youhui_title).text = ""
            findViewById<TextView>(R.id.youhui_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.youhui_title).text = text
            findViewById<TextView>(R.id.youhui_title).visibility = View.VISIBLE
        }
    }

    /**
     * 设置支付按钮抬头折扣信息
     *
     * @param text 文案
     */
    fun setPayBtnDiscountText(text: String?) {
        // Stores the text before the visibility checks so updatePayButton can apply it again
        // later. While the sign button is visible the tag stays hidden, whatever the text.
        payButtonDiscountText = text
        if (findViewById<RelativeLayout>(R.id.signBtn).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.youhui_tag).text = ""
            findViewById<TextView>(R.id.youhui_tag).visibility = View.GONE
        } else if (text.isNullOrEmpty()) {
            findViewById<TextView>(R.id.youhui_tag).text = ""
            findViewById<TextView>(R.id.youhui_tag).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.youhui_tag).text = payButtonDiscountText
            findViewById<TextView>(R.id.youhui_tag).visibility = View.VISIBLE
        }
    }


    /**
     * 绑定支付通道数据
     */
    fun bindPayTypes(businessType: String, hideChannelPayInfo: Boolean, isChannelListDirectPay: Boolean, directPaySignStatus: Int, hasSelectPayType: Int) {
        // With no adapter the method returns at once, and no scroll happens either. Sign state is
        // refreshed with a null bean, so currentPayTypeBean keeps its earlier value.
        val adapter = listAdapter ?: return
        findViewById<PayMaxHeightRecyclerView>(R.id.mRv).adapter = adapter
        val config = AllPayConfigManager.config?.runtime?.channelConfigProvider
        if (config == null) {
            newSignStyle = false
            refreshSignState(hideChannelPayInfo, isChannelListDirectPay, directPaySignStatus, null)
        } else {
            // newSignStyle is only set when this callback runs. scrollToChannel below does not
            // wait for it.
            config.queryPayStatus(businessType) { newStyle: Boolean ->
                AppLogger.log("StandardCashierView businessType:$businessType newStyle:$newStyle")
                this@StandardCashierView.newSignStyle = newStyle
                refreshSignState(hideChannelPayInfo, isChannelListDirectPay, directPaySignStatus, null)
            }
        }
        scrollToChannel(hasSelectPayType)
    }

    fun scrollToChannel(index: Int) {
        // Accepts 0 to size - 1. With 3 items, index 3 is rejected. With a null adapter the size
        // counts as 0, so the upper bound is -1 and every index returns.
        if (index < 0 || index > ((listAdapter?.data?.size ?: 0) - 1)) {
            return
        }
        findViewById<PayMaxHeightRecyclerView>(R.id.mRv).scrollToPosition(index)
    }


    /**
     * Replaced only when refreshSignState gets a non-null bean. The show methods read it, and
     * showAuthLayout and showSwitchAuth dereference it with !!.
     */
    var currentPayTypeBean: PayTypeBean? = null

    fun refreshSignState(hideChannelPayInfo: Boolean, isChannelListDirectPay: Boolean, directPaySignStatus: Int, newPayTypeBean: PayTypeBean?) {
        // A null argument keeps the earlier bean, which is how bindPayTypes refreshes without
        // changing the selection.
        if (null != newPayTypeBean) {
            currentPayTypeBean = newPayTypeBean
        }
        if (null == newSignStyle) {
            hideSignAndAuth()
            return
        }
        // 隐藏通道信息
        if (hideChannelPayInfo) {
            hideSignAndAuth()
            return
        }
        // Both flags are false when there is no current bean, so every path below that
        // dereferences currentPayTypeBean has a non-null bean.
        val supportAgreement = currentPayTypeBean?.supportAgreement == true
        // 微信单独签约
        val supportWxpayScore = currentPayTypeBean?.supportWxpayScore == true
        // 通道没有签约信息
        if (!supportAgreement && !supportWxpayScore) {
            hideSignAndAuth()
            return
        }
        var needShowSignPayView = false
        // 签约状态展示
        when (newSignStyle) {
            true -> {
                // New style: status 2 hides everything when supportAgreement is set, and otherwise
                // shows the sign button for the score-only channel. Any other status shows the
                // sign button. Example: supportAgreement = true with status 1 gives the sign
                // button.
                when (directPaySignStatus) {
                    2 -> {
                        if (supportAgreement) {
                            hideSignAndAuth()
                        } else {
                            showSignButton(currentPayTypeBean)
                            needShowSignPayView = true
                        }
                    }
                    else -> {
                        showSignButton(currentPayTypeBean)
                        needShowSignPayView = true
                    }
                }
            }
            // 老的微信签约
            false -> {
                // Old style: a channel with supportWxpayScore gets the auth row with an open
                // button. An agreement-only channel is hidden when isChannelListDirectPay is set,
                // and otherwise shows the auth switch.
                when {
                    supportWxpayScore -> {
                        showAuthLayout()
                        needShowSignPayView = true
                    }
                    isChannelListDirectPay -> {
                        // 已经勾选
                        hideSignAndAuth()
                    }
                    // 没有勾选
                    else -> {
                        showSwitchAuth()
                        needShowSignPayView = true
                    }
                }
            }
            else -> {
            }
        }
        // Fires only when something was shown and a current bean exists.
        if (needShowSignPayView) {
            currentPayTypeBean?.let { payTypeBean ->
                signPayShowListener?.invoke(payTypeBean)
            }
        }
    }

    /**
     * 隐藏签约相关
     */
    fun hideSignAndAuth() {
        // Also puts the pay button back to its normal style through updatePayButton.
        findViewById<RelativeLayout>(R.id.auth_layout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.signBtn).visibility = View.GONE
        updatePayButton(false)
    }


    private fun showSignButton(bean: PayTypeBean?) {
        // The visibility has to be set before updatePayButton, which reads signBtn visibility
        // through setPayBtnDiscountText.
        findViewById<RelativeLayout>(R.id.signBtn).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.auth_layout).visibility = View.GONE
        updateSignButton(bean)
        updatePayButton(true)
    }

    /**
     * @param inSigning 是否签约中
     */
    private fun updatePayButton(inSigning: Boolean) {
        // In signing mode the button gets the gray background, 5A6066 text, the direct-pay string
        // and a regular typeface. Otherwise it gets the primary background, white bold text and
        // the go-to-pay string. It ends by applying the stored discount text again, which hides
        // youhui_tag while the sign button is visible.
        findViewById<RelativeLayout>(R.id.pay_btn).setBackgroundResource(if (inSigning) R.drawable.allpay_selector_btn_gray7_radius_8 else R.drawable.allpay_selector_btn_b1_gg_radius_8)
        findViewById<TextView>(R.id.paySubmitTv).setTextColor(context.resources.getColor(if (inSigning) R.color.color_5A6066 else R.color.color_W))
        findViewById<TextView>(R.id.paySubmitTv).text = context.getString(if (inSigning) R.string.pay_dialog_direct_pay else R.string.pay_dialog_go_to_pay)
        findViewById<TextView>(R.id.paySubmitTv).typeface = if (inSigning) {
            Typeface.DEFAULT
        } else {
            Typeface.DEFAULT_BOLD
        }
        setPayBtnDiscountText(payButtonDiscountText)
    }

    private fun updateSignButton(bean: PayTypeBean?) {
        // A null bean leaves the button's previous content in place. supportAgreement picks both
        // the background and the icon, and the title and description rows are each hidden when
        // their text is empty.
        bean ?: return
        findViewById<RelativeLayout>(R.id.signBtn).setBackgroundResource(if (bean.supportAgreement) R.drawable.allpay_selector_btn_b1_gg_radius_8 else R.drawable.allpay_selector_btn_green_radius_8)
        findViewById<ImageView>(R.id.signIconIv).setImageResource(if (bean.supportAgreement) R.drawable.channel_sign_alipay_icon else R.drawable.channel_sign_wechat_score_icon)
        if (bean.signButtonTitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.signTitleTv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.signTitleTv).text = bean.signButtonTitle
            findViewById<TextView>(R.id.signTitleTv).visibility = View.VISIBLE
        }
        if (bean.agreementText.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.signDescLl).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.signDescTv).text = bean.agreementText
            findViewById<RelativeLayout>(R.id.signDescLl).visibility = View.VISIBLE
        }
    }

    private fun createMorePayChannelView(context: Context, show: Boolean, payMoreLabel: String?, discountText: String?): View? {
        // Inflated without a parent, so layout_ attributes on the item's root are not applied
        // here. An empty label falls back to pay_type_defalut_more, and the red point follows
        // show.
        return LayoutInflater.from(context).inflate(R.layout.pay_view_hello_pay_more_item_view, null)?.apply {
            val titleTV = findViewById<TextView>(R.id.pay_type_more_tv)
            titleTV.text = if (payMoreLabel.isNullOrEmpty()) context.getString(R.string.pay_type_defalut_more) else payMoreLabel
            findViewById<ImageView>(R.id.pay_type_more_red_point_iv).visibility = if (show) View.VISIBLE else View.GONE
            val titleDiscountTV = findViewById<TextView>(R.id.moreDiscountTv)
            if (discountText.isNullOrEmpty()) {
                titleDiscountTV.text = ""
                titleDiscountTV.visibility = View.GONE
            } else {
                titleDiscountTV.text = discountText
                titleDiscountTV.visibility = View.VISIBLE
            }
        }
    }

    private fun loadChannelIcon(payTypeBean: PayTypeBean?, logoIv: ImageView) {
        // An empty or null icon hides the logo. When no imageLoader is configured the method
        // returns and the logo keeps its current state.
        val iconUrl = payTypeBean?.icon ?: ""
        if (!TextUtils.isEmpty(iconUrl)) {
            val imageLoader = AllPayConfigManager.config?.imageLoader ?: return
            imageLoader.loadImage(context, iconUrl, logoIv)
        } else {
            logoIv.visibility = View.GONE
        }
    }

    /**
     * @param isOpen 是否打开自动授权开关
     */
    private fun setSwitchState(isOpen: Boolean) {
        // Writes the state to the checked adapter item first, then shows the open or closed icon
        // to match.
        setCheckedSwitchState(isOpen)
        findViewById<ImageView>(R.id.switch_auth_logo).setImageResource(if (isOpen) R.drawable.auth_openstatus_btn else R.drawable.auth_closestatus_btn)
    }

    /**
     * 显示支付分开通按钮
     */
    private fun showAuthLayout() {
        // Called from refreshSignState only when supportWxpayScore is true, which needs a non-null
        // currentPayTypeBean, so the !! below holds on that path. Hiding the switch icon makes
        // onAuthLayoutClick ignore taps. The open button reads currentPayTypeBean when it is
        // clicked, so a later refresh changes which bean the listener gets.
        findViewById<RelativeLayout>(R.id.auth_layout)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.auth_layout)?.setBackgroundResource(R.drawable.pay_shape_bg_bottom_gray_radius_8)
        findViewById<RelativeLayout>(R.id.signBtn).visibility = View.GONE
        updatePayButton(false)
        findViewById<TextView>(R.id.auth_tv).text = currentPayTypeBean!!.agreementText
        findViewById<Button>(R.id.openBtn).visibility = View.VISIBLE
        findViewById<Button>(R.id.openBtn).setOnClickListener {
            val payWayBean = currentPayTypeBean
            payWayBean?.let { onWeChatPayScoreOpenClickListener?.invoke(it) }
        }
        findViewById<ImageView>(R.id.switch_auth_logo).visibility = View.GONE
        val logoIv = (findViewById<ImageView>(R.id.auth_logo))
        if (null != logoIv) {
            logoIv.visibility = View.VISIBLE
            logoIv.findViewById<ImageView>(R.id.auth_logo)?.setImageResource(R.drawable.channel_wechat_score)
        }
    }

    /**
     * 显示自动授权Switch
     */
    private fun showSwitchAuth() {
        // A null switchStates is shown as off and written back as false on the checked adapter
        // item, which need not be currentPayTypeBean.
        findViewById<RelativeLayout>(R.id.auth_layout)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.auth_layout)?.setBackgroundResource(R.drawable.pay_shape_bg_bottom_gray_radius_8)
        findViewById<RelativeLayout>(R.id.signBtn).visibility = View.GONE
        updatePayButton(false)
        findViewById<TextView>(R.id.auth_tv).text = currentPayTypeBean!!.agreementText
        findViewById<Button>(R.id.openBtn).visibility = View.GONE
        findViewById<ImageView>(R.id.switch_auth_logo).visibility = View.VISIBLE
        if (null == currentPayTypeBean?.switchStates) {
            setSwitchState(false)
        } else {
            setSwitchState(currentPayTypeBean?.switchStates!!)
        }
        val logoIv = (findViewById<ImageView>(R.id.auth_logo))
        if (null != logoIv) {
            logoIv.visibility = View.VISIBLE
            loadChannelIcon(currentPayTypeBean, logoIv)
        }
    }

    /**
     * 设置选中的支付方式的开关状态
     * @param isOpen 是否打开
     */
    fun setCheckedSwitchState(isOpen: Boolean) {
        // Does nothing when no item is checked.
        listAdapter?.data?.find { it.isCheck }?.switchStates = isOpen
    }

    /**
     * 设置支付按钮是否可用
     * @param isEnable 是否可用
     */
    fun setSubmitBtnEnable(isEnable: Boolean) {
        // The text color depends on sign-button visibility. When the sign button is hidden the
        // text stays white whether the button is enabled or not. When it is visible, enabled uses
        // 5A6066 and disabled uses BCC4CC.
        findViewById<RelativeLayout>(R.id.pay_btn).isEnabled = isEnable
        if (isEnable) {
            findViewById<TextView>(R.id.paySubmitTv).setTextColor(context.resources.getColor(if (findViewById<RelativeLayout>(R.id.signBtn).visibility == View.VISIBLE) R.color.color_5A6066 else R.color.color_W))
        } else {
            findViewById<TextView>(R.id.paySubmitTv).setTextColor(context.resources.getColor(if (findViewById<RelativeLayout>(R.id.signBtn).visibility == View.VISIBLE) R.color.color_BCC4CC else R.color.color_W))
        }
    }

    /**
     * 设置签约按钮是否可用
     * @param isEnable 是否可用
     */
    fun setSignEnable(isEnable: Boolean) {
        // Title and description both switch between white and BCC4CC together with the enabled
        // state.
        findViewById<RelativeLayout>(R.id.signBtn).isEnabled = isEnable
        findViewById<TextView>(R.id.signTitleTv).setTextColor(context.resources.getColor(if (isEnable) R.color.color_W else R.color.color_BCC4CC))
        findViewById<TextView>(R.id.signDescTv).setTextColor(context.resources.getColor(if (isEnable) R.color.color_W else R.color.color_BCC4CC))
    }

    fun setWxScoreOpenBtnEnable(isEnable: Boolean) {
        // Acts only while the auth row is visible. The open button is shown only if the checked
        // item supports the score channel, so this can show the button even after showSwitchAuth
        // hid it.
        if (findViewById<RelativeLayout>(R.id.auth_layout).visibility == View.VISIBLE) {
            val wxScoreItem = listAdapter?.data?.find { it.isCheck && it.supportWxpayScore }
            findViewById<Button>(R.id.openBtn).visibility = if (wxScoreItem == null) View.GONE else View.VISIBLE
            findViewById<Button>(R.id.openBtn).isEnabled = isEnable
            findViewById<Button>(R.id.openBtn).setTextColor(context.resources.getColor(if (isEnable) R.color.color_blue else R.color.color_666666))
        }
    }

    /**
     * 设置签约按钮是否可显示
     * @param isVisible 是否可显示
     */
    fun setOneStepPaymentViewVisible(isVisible: Boolean) {
        // Does nothing until a style is settled. The new style toggles the sign button and matches
        // the pay button's signing look to it. The old style toggles the auth row and always keeps
        // the pay button in its normal look.
        newSignStyle?.let {
            if (it) {
                findViewById<RelativeLayout>(R.id.signBtn).visibility = if (isVisible) View.VISIBLE else View.GONE
                updatePayButton(isVisible)
            } else {
                findViewById<RelativeLayout>(R.id.auth_layout).visibility = if (isVisible) View.VISIBLE else View.GONE
                updatePayButton(false)
            }
        }
    }

    /**
     * true maps to NEW, false to OLD and null to UN_KNOW.
     */
    fun getSignStyle() = if (newSignStyle == true) SIGN_STYLE_NEW else if (newSignStyle == false) SIGN_STYLE_OLD else SIGN_STYLE_UNKNOWN

    fun getListAdapter(): HelloPayTypeAdapter? = listAdapter

    fun getSwitchStatus(): String {
        // NONE whenever the auth row or its switch is missing or gone, including the open-button
        // mode. Otherwise the result is ON only when the checked item's switchStates is true, and
        // OFF for false, null or no checked item.
        if (null == findViewById<RelativeLayout>(R.id.auth_layout) || findViewById<RelativeLayout>(R.id.auth_layout)?.visibility == View.GONE) {
            return SWITCH_NONE
        }
        if (null == findViewById<ImageView>(R.id.switch_auth_logo) || findViewById<ImageView>(R.id.switch_auth_logo)?.visibility == View.GONE) {
            return SWITCH_NONE
        }
        return if (listAdapter?.data?.find { it.isCheck }?.switchStates == true) {
            SWITCH_ON
        } else {
            SWITCH_OFF
        }
    }

    fun getPayTextString(): String = findViewById<TextView>(R.id.paySubmitTv)?.text?.toString() ?: ""

    fun getSignTextString(): String {
        findViewById<RelativeLayout>(R.id.signBtn)?.let {
            if (it.visibility == View.VISIBLE) {
                // The sign button takes priority and gives "title[desc]", so title "Sign" with
                // description "Agree" gives "Sign[Agree]". The description text is read even when
                // its row is hidden.
                return "${findViewById<TextView>(R.id.signTitleTv).text?.toString() ?: ""}[${findViewById<TextView>(R.id.signDescTv).text?.toString() ?: ""}]"
            }
        }
        // Only when the sign button is not visible is the auth row's text used. If neither is
        // visible the result is empty.
        findViewById<RelativeLayout>(R.id.auth_layout)?.let {
            if (it.visibility == View.VISIBLE) {
                return findViewById<TextView>(R.id.auth_tv).text?.toString() ?: ""
            }
        }
        return ""
    }

}
