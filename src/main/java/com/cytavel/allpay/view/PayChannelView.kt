/*
 * Shows the payment channels returned by the server, keeps track of which one is selected, and
 * shows a sign row with a switch or an open button under the list. loadPayChannels marks the view
 * as loading and stores the PayModel. The query then runs on the io scheduler, and its answer is
 * handled on the main thread. On success PayTypeUtils fills showChannelList and foldChannelList,
 * and the adapter shows the first list. The selection lives in three places that must agree:
 * selectedChannel, selectedIndex and each bean's isCheck. Row clicks, adapter callbacks, the more
 * row and each render all update them.
 */
package com.cytavel.allpay.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.cytavel.allpay.R
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.network.BizApiService
import com.cytavel.allpay.network.ServiceFactory
import com.cytavel.allpay.paycomponent.PayTypeUtils
import com.cytavel.allpay.paycomponent.cashier.CashierHelper
import com.cytavel.allpay.paycomponent.callback.PayDataListener
import com.cytavel.allpay.paycomponent.model.entity.DisplayModeEnum
import com.cytavel.allpay.paycomponent.model.entity.PayModel
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 支付渠道视图：负责渠道列表、默认选中、签约区域与对外回调。
 */
class PayChannelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set to TYPE_SPECIFIC while a channel request is waiting for its answer, and set back to
     * TYPE_NONE when the answer is handled, so loadPayChannels can refuse to overlap requests.
     */
    private var loadState = TYPE_NONE
    /**
     * Holds the last successful response; a failed request does not clear it, so the sign logic
     * and getCurrentChannel keep reading the earlier data.
     */
    private var payTypeData: PayTypeData? = null
    private var payModel: PayModel? = null
    private var selectedChannel: PayTypeBean? = null
    /**
     * When true, refreshSignLayout hides the sign row and getCurrentChannel ignores switchStates,
     * but isDefaultOpenSign still leads to the agreement code.
     */
    private var signSkipped = false
    /**
     * Becomes true once the more row is clicked and is never reset here; it is passed to
     * PayTypeUtils.setupPayTypes on every later render.
     */
    private var moreExpanded = false
    var onChannelLoadCallback: PayDataListener? = null
    var onMoreBtnClick: ((PayTypeData?) -> Unit)? = null
    var onMoreListShow: ((PayTypeData?) -> Unit)? = null
    var onChannelExpose: ((PayTypeData?) -> Unit)? = null
    var onLoadActivityFinishListener: (() -> Unit)? = null
    var onWeChatPayScoreOpenClickListener: ((String?, String?, String?, String?, PayTypeData?) -> Unit)? =
        null

    /**
     * Channels kept behind the more row; the more row click appends them to the adapter's data.
     */
    val foldChannelList: MutableList<PayTypeBean> = ArrayList()
    /**
     * The list passed to channelAdapter.setList; both lists are cleared and refilled by
     * PayTypeUtils on each successful load.
     */
    val showChannelList: MutableList<PayTypeBean> = ArrayList()
    private var channelAdapter = PayChannelAdapter(mutableListOf())
    private var extraOrderNo: String? = ""
    /**
     * Adapter position of the checked bean, or -1; every use first checks it against
     * adapter.data.size because a reload can leave it stale.
     */
    private var selectedIndex: Int = -1

    companion object {
        const val TYPE_DEFAULT = 0
        const val TYPE_SPECIFIC = 1
        const val TYPE_NONE = 0
    }

    init {
        // Inflation must come before initChannelList and the listeners below, because they look up
        // views inside the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.all_pay_channel_view, this)
        initChannelList()

        // Appends the folded channels to the end of the shown data and hides the row;
        // selectedIndex is recomputed because the checked channel may be one of the folded ones.
        findViewById<LinearLayout>(R.id.more_layer).setOnClickListener {
            moreExpanded = true
            findViewById<LinearLayout>(R.id.more_layer).visibility = GONE
            channelAdapter.addData(foldChannelList as Collection<PayTypeBean>)
            selectedIndex = PayTypeUtils.findCheckedIndex(channelAdapter.data)
            onMoreBtnClick?.invoke(payTypeData)
        }

        // Flips the selected channel's switchStates, then redraws the sign row, which updates both
        // the switch image and its isSelected flag.
        findViewById<ImageView>(R.id.iv_switch).setOnClickListener {
            selectedChannel?.let {
                it.switchStates = !it.switchStates
                refreshSignLayout()
            }
        }
    }

    /**
     * 对外获取当前选中渠道。
     */
    fun getCurrentChannel(): PayChannelState? {
        val payType = selectedChannel ?: return null

        // Signed users, or channels without agreement support, pay with channelCode; otherwise
        // agreementChannelCode is used when sign is on by default or the switch is on and not
        // skipped. Example: signState false, supportAgreement true, default-open false,
        // switchStates true, signSkipped false gives agreementChannelCode; with signSkipped true
        // it gives channelCode.
        val channelCode =
            if (payTypeData?.signState == true || !payType.supportAgreement) payType.channelCode
            else {
                if (payTypeData?.isDefaultOpenSign() == true || (payType.switchStates && !signSkipped)) payType.agreementChannelCode
                else payType.channelCode
            }

        return PayChannelState().apply {
            this.payTypeData = this@PayChannelView.payTypeData
            this.payType = payType
            // Repeats the condition of the agreement branch above, so isSelected is true exactly
            // when label came from agreementChannelCode.
            isSelected =
                this@PayChannelView.payTypeData?.signState != true && payType.supportAgreement &&
                    (this@PayChannelView.payTypeData?.isDefaultOpenSign() == true || (payType.switchStates && !signSkipped))
            label = channelCode
        }
    }

    fun setSignSkipped(skipped: Boolean) {
        signSkipped = skipped
    }

    /**
     * Returns "NONE" when the sign row or the switch is GONE, as in the WeChat score layout.
     * Otherwise it returns "" when the switch is selected and "OFF" when it is not. It relies on
     * setSwitchState keeping isSelected in step with switchStates.
     */
    fun getSignSwitch(): String {
        return if (this.findViewById<RelativeLayout>(R.id.sign_layout)?.visibility != GONE && this.findViewById<ImageView>(
                R.id.iv_switch
            )?.visibility != GONE
        ) {
            if (this.findViewById<ImageView>(R.id.iv_switch)?.isSelected == true) {
                return ""
            } else {
                return "OFF"
            }
        } else ("NONE")
    }

    fun getSignTextString(): String {
        // Only VISIBLE counts here, while getSignSwitch treats any state other than GONE as shown.
        if (findViewById<RelativeLayout>(R.id.sign_layout)?.visibility == VISIBLE) {
            return findViewById<TextView>(R.id.auth_tv).text?.toString() ?: ""
        }
        return ""
    }

    fun setOneStepPaymentViewVisible(visible: Boolean) {
        findViewById<RelativeLayout>(R.id.sign_layout).visibility =
            if (visible) VISIBLE else GONE
    }

    fun setWxScoreOpenBtnEnable(enabled: Boolean) {
        // The open button appears only when a checked item in the adapter supports WeChat pay
        // score; its enabled state and text color are set whether or not it is shown.
        val wxScoreChannelBean =
            channelAdapter.data.firstOrNull { it.isCheck && it.supportWxpayScore }
        findViewById<Button>(R.id.openBtn).run {
            visibility = wxScoreChannelBean?.run { VISIBLE } ?: GONE
            isEnabled = enabled
            setTextColor(
                context.resources.getColor(
                    if (enabled) R.color.color_blue else R.color.color_666666
                )
            )
        }
    }

    fun release() {}

    fun setOnChannelLoadListener(listener: PayDataListener?): Unit {
        this.onChannelLoadCallback = listener
    }

    /**
     * Returns this so calls can be chained; it must be called before loadPayChannels, because the
     * request reads extraOrderNo when it is built.
     */
    fun setExtraOrderNo(orderNo: String?): PayChannelView {
        this.extraOrderNo = orderNo
        return this
    }

    /**
     * 拉取支付渠道数据并触发加载中态。
     */
    fun loadPayChannels(payParams: PayModel) {
        // Calls made while an earlier request is still unanswered are dropped, not queued.
        if (loadState == TYPE_SPECIFIC) return

        markLoading()
        // Must run before loadChannelData, which reads payModel to build the request.
        setPayParams(payParams)

        loadChannelData()
    }

    /**
     * 保存支付参数并把支付金额传给列表。
     */
    private fun setPayParams(payModel: PayModel) {
        this.payModel = payModel
        channelAdapter.balance = payModel.amount
    }

    /**
     * 初始化渠道列表适配器与交互动作。
     */
    private fun initChannelList() {
        findViewById<RecyclerView>(R.id.channelListView).adapter = channelAdapter
        findViewById<RecyclerView>(R.id.channelListView).layoutManager = LinearLayoutManager(context)
        // 禁用 item 变化动画
        (findViewById<RecyclerView>(R.id.channelListView).itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations =
            false
        // Setting the animator to null turns off all item animations, so the notify calls below
        // redraw rows in place.
        findViewById<RecyclerView>(R.id.channelListView).itemAnimator = null
        
        // A click on a balance channel whose balance does not cover the amount is ignored.
        // Clicking the first row that has sub-channels only expands or collapses it. Rows with
        // installment info are not selected here. Any other row with a new channelCode becomes the
        // only checked channel.
        channelAdapter.setOnItemClickListener { p, v, position ->
            val channelBean = channelAdapter.data[position]

            if (channelBean.isBalanceChannel()) {
                // A missing amount is passed as an empty string.
                if (!channelBean.isBalanceEnough(payModel?.amount ?: "")) {
                    return@setOnItemClickListener
                }
            }

            var subChannelListIndex = -1
            // Only the first row that has a non-empty subChannelList is treated as the sub-channel
            // parent.
            val bean = channelAdapter.data.firstOrNull { !it.subChannelList.isNullOrEmpty() }
            bean?.let {
                subChannelListIndex = channelAdapter.data.indexOf(it)
            }
            if (subChannelListIndex != -1 && position == subChannelListIndex) {
                // The row expands or collapses only while none of its sub-channels is checked;
                // bean is non-null here because subChannelListIndex is valid.
                if (bean?.subChannelList!!.any { it.isCheck } != true) {
                    channelAdapter.data[position].isSubChannelShow =
                        !channelAdapter.data[position].isSubChannelShow
                    channelAdapter.notifyItemChanged(position)
                }
                return@setOnItemClickListener
            }

            if (!channelBean.fqInfos.isNullOrEmpty()) {
                return@setOnItemClickListener
            }

            var showBtn = false
            // Channels are compared by channelCode, so clicking the channel that is already
            // selected only refreshes the sign row and does not fire onChannelExpose.
            if (selectedChannel?.channelCode != channelBean.channelCode) {
                channelBean.isCheck = true
                // Clears the old channel's installment choices too, so they are not kept when it
                // is picked again later.
                selectedChannel?.isCheck = false
                selectedChannel?.fqInfos?.forEach {
                    it.selected = false
                }
                channelAdapter.notifyDataSetChanged()
                selectedChannel = channelBean

                //关闭一级选择
                if (subChannelListIndex != -1) {
                    // Choosing a plain channel clears any checked sub-channel, so only one level
                    // of the list holds a selection.
                    bean?.subChannelList?.forEach {
                        it.isCheck = false
                    }
                    channelAdapter.notifyItemChanged(subChannelListIndex)
                }

                selectedIndex = position
                showBtn = true
            }
            refreshSignLayout()

            if (showBtn) {
                onChannelExpose?.invoke(payTypeData)
            }
        }

        // The adapter calls these for selections made inside its rows, which bypass the item click
        // logic above.
        channelAdapter.payTypeSelectListener = { payType: PayTypeBean, index: Int ->
            applyChannelSelection(channelAdapter, payType, index)
        }

        channelAdapter.subItemSelectListener = { subIndex: Int ->
            checkChannelIndex(channelAdapter, subIndex)
        }
    }

    /**
     * 切换选中渠道，取消原选中项并隐藏签约区域。
     */
    private fun applyChannelSelection(
        adapter: PayChannelAdapter, payType: PayTypeBean, index: Int
    ) {
        // The range check skips unchecking when selectedIndex is -1 or points past a list that has
        // been replaced.
        if (selectedIndex >= 0 && selectedIndex <= adapter.data.size - 1) {
            adapter.data[selectedIndex].run {
                isCheck = false
                fqInfos?.forEach { it.selected = false }
            }
            adapter.notifyItemChanged(selectedIndex)
        }

        // Hides the sign row outright instead of calling refreshSignLayout, so it stays hidden
        // until the next click, switch toggle or load.
        setOneStepPaymentViewVisible(false)
        selectedChannel = payType
        selectedIndex = index

        // Unlike the row click, this fires onChannelExpose even when the same channel is picked
        // again.
        onChannelExpose?.invoke(payTypeData)
    }

    /**
     * 处理二级渠道列表的选中逻辑。
     */
    private fun checkChannelIndex(adapter: PayChannelAdapter, index: Int) {
        var showBtn = false
        // onChannelExpose fires only when a valid earlier selection at a different index is
        // replaced.
        if (selectedIndex < 0 || selectedIndex > adapter.data.size - 1) {
        } else {
            if (selectedIndex != index) {
                adapter.data[selectedIndex].run {
                    isCheck = false
                    fqInfos?.forEach { it.selected = false }
                }
                showBtn = true
            }
            selectedIndex = index
        }

        // Unchecks every sub-channel of the parent row, then checks the item at index; index must
        // lie inside adapter.data or the lookup throws.
        adapter.data.firstOrNull { !it.subChannelList.isNullOrEmpty() }?.let {
            it.subChannelList?.forEach { channel -> channel.isCheck = false }
        }

        val channel = adapter.data[index].apply { isCheck = true }

        // A full refresh is used because the old row, the new row and the parent row can all
        // change.
        adapter.notifyDataSetChanged()

        selectedChannel = channel

        setOneStepPaymentViewVisible(false)

        if (showBtn) {
            onChannelExpose?.invoke(payTypeData)
        }
    }

    private fun markLoading() {
        loadState = TYPE_SPECIFIC
    }

    private fun markIdle() {
        loadState = TYPE_NONE
    }

    private fun clearLists() {
        foldChannelList.clear()
        showChannelList.clear()
    }

    private fun resetChannelState() {
        clearLists()
        // Falls back to the default channel types through renderChannels(null).
        renderChannels(null)
    }

    /**
     * 调用服务端获取支付渠道数据并在成功、失败、过期时分别处理。
     */
    private fun loadChannelData() {
        // No request is sent when payModel or its orders are null.
        val orders = payModel?.orders ?: return
        val hasExtras = !payModel!!.extras.isNullOrEmpty()
        // displayMode is read from extras and defaults to NORMAL when extras are empty or the key
        // is missing; isNetHasProduct is cast to String when extras are present.
        val request = CashierHelper.buildDefaulterRequestWithBundle(
            context,
            payModel?.amount,
            payModel?.businessType,
            payModel?.scene,
            orders,
            extraOrderNo,
            payModel?.useClientBizType,
            if (hasExtras) (payModel!!.extras?.get("displayMode") as DisplayModeEnum?) ?: DisplayModeEnum.NORMAL
            else DisplayModeEnum.NORMAL,
            if (hasExtras) payModel!!.extras?.get("isNetHasProduct") as String? else null,
            payModel?.selectBundleSale
        )

        val createService = ServiceFactory.createService(BizApiService::class.java)
        val observable = createService.queryPayTypes(request)
        // The network call runs on the io scheduler, and the callbacks run on the main thread
        // because they change views.
        observable.subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : ApiCallbackSubscriber<PayTypeData>() {
            override fun onApiSuccess(data: PayTypeData) {
                super.onApiSuccess(data)

                // Results that arrive after the host Activity is finishing or destroyed are
                // dropped, and isActivityFinished notifies onLoadActivityFinishListener.
                if (isActivityFinished()) return

                markIdle()
                clearLists()
                // payTypeData is set before rendering because renderChannels reads its more tip
                // and red dot flag, and refreshSignLayout needs the selectedChannel that
                // renderChannels picks.
                payTypeData = data
                renderChannels(data)
                refreshSignLayout()
                onChannelLoadCallback?.onSuccess(data)
            }

            override fun onApiFailed(code: Int, msg: String) {
                super.onApiFailed(code, msg)

                if (isActivityFinished()) return

                onChannelLoadCallback?.onFailed(code, msg ?: "")

                markIdle()

                // Error code 4005 keeps the current list on screen instead of falling back to the
                // defaults.
                if (code == 4005) return

                resetChannelState()
            }

            // Unlike the failure path, this does not check the Activity and does not call
            // onChannelLoadCallback; it still resets to the default channels.
            override fun notLoginOrTokenInvalid() {
                super.notLoginOrTokenInvalid()

                markIdle()

                resetChannelState()
            }
        })
    }

    private fun isActivityFinished(): Boolean {
        // A context that is not an Activity is always treated as still alive.
        if (context is Activity) {
            val activity = (context as Activity)
            val activityFinished = activity.isFinishing || activity.isDestroyed
            if (activityFinished) {
                onLoadActivityFinishListener?.invoke()
                return true
            }
        }
        return false
    }

    /**
     * 根据支付渠道数据刷新列表、默认选中项与更多入口。
     */
    private fun renderChannels(data: PayTypeData?) {
        if (data == null) {
            // A null response fills the lists with default channel types.
            PayTypeUtils.initDefaultPayTypes(showChannelList, foldChannelList)
        } else {
            val amount = payModel?.amount ?: ""
            PayTypeUtils.setupPayTypes(
                context,
                data,
                showChannelList,
                foldChannelList,
                amount,
                moreExpanded,
                selectedChannel
            )
        }

        // selectedChannel is searched in both lists, while selectedIndex is searched only in the
        // adapter's shown data.
        selectedChannel =
            PayTypeUtils.findCheckedPayType(showChannelList, foldChannelList)

        findViewById<RecyclerView>(R.id.channelListView).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.rlLoading).visibility = GONE
        channelAdapter.setList(showChannelList)

        selectedIndex = PayTypeUtils.findCheckedIndex(channelAdapter.data)
        // The more row appears only when folded channels exist. It shows the response's tip or a
        // default label, and a red dot when hasActivityPop is true. onMoreListShow fires on every
        // render that shows the row.
        if (foldChannelList.isEmpty()) {
            findViewById<LinearLayout>(R.id.more_layer).visibility = GONE
        } else {
            findViewById<LinearLayout>(R.id.more_layer).visibility = VISIBLE
            findViewById<TextView>(R.id.pay_type_more_tv).text = payTypeData?.moreChannelTip ?: "更多支付方式"
            findViewById<ImageView>(R.id.pay_type_more_red_point_iv).visibility =
                if (payTypeData?.hasActivityPop == true) VISIBLE else GONE
            
            onMoreListShow?.invoke(payTypeData)
        }

        // onChannelExpose fires only when the render left a checked row inside the shown data.
        if (selectedIndex < 0 || selectedIndex > channelAdapter.data.size - 1) {
        } else {
            onChannelExpose?.invoke(payTypeData)
        }
    }

    private fun refreshSignLayout() {
        val p = payTypeData
        val channel = selectedChannel
        // The row is hidden when there is no data or selection, when the user has already signed,
        // or when signing was skipped.
        if (p == null || channel == null || p.signState || signSkipped) {
            findViewById<RelativeLayout>(R.id.sign_layout).setVisibility(GONE)
            return
        }

        // When signing is on by default there is nothing to ask, and getCurrentChannel already
        // returns the agreement code.
        if (channel.supportAgreement && p.isDefaultOpenSign()) {
            findViewById<RelativeLayout>(R.id.sign_layout).setVisibility(GONE)
            return
        }

        if (!channel.supportAgreement && !channel.supportWxpayScore) {
            findViewById<RelativeLayout>(R.id.sign_layout).setVisibility(GONE)
            return
        }

        // Two layouts remain: WeChat pay score shows an open button without the switch, and an
        // agreement channel shows the switch. Example: supportAgreement true, default-open false,
        // supportWxpayScore false gives the switch layout, drawn from switchStates.
        findViewById<RelativeLayout>(R.id.sign_layout).setVisibility(VISIBLE)
        findViewById<RelativeLayout>(R.id.sign_layout)?.setBackgroundDrawable(resources.getDrawable(R.drawable.all_pay_shape_new_bg_bottom_radius_6))
        findViewById<ImageView>(R.id.sign_logo).visibility = VISIBLE

        findViewById<TextView>(R.id.auth_tv).text = channel.agreementText ?: ""
        if (channel.supportWxpayScore) {
            findViewById<Button>(R.id.openBtn).visibility = VISIBLE
            // The listener is replaced on each refresh; its fourth argument is the first order's
            // guid, or "" when there are no orders.
            findViewById<Button>(R.id.openBtn).setOnClickListener {
                onWeChatPayScoreOpenClickListener?.invoke(
                    payModel?.businessType,
                    payTypeData?.sceneType,
                    payTypeData?.paySignOrderNo,
                    payModel?.orders?.takeIf { it.isNotEmpty() }?.get(0)?.guid ?: "",
                    payTypeData
                )
            }
            findViewById<ImageView>(R.id.iv_switch).visibility = GONE
            findViewById<ImageView>(R.id.sign_logo)
                .setImageResource(R.drawable.channel_wechat_score)

            findViewById<TextView>(R.id.auth_tv).setTextColor(resources.getColor(R.color.pay_color_242729))
        } else {
            findViewById<TextView>(R.id.auth_tv).setTextColor(resources.getColor(R.color.color_0b88ff))
            findViewById<Button>(R.id.openBtn).visibility = GONE
            findViewById<ImageView>(R.id.iv_switch).visibility = VISIBLE
            // Keeps the switch image and isSelected in step, which getSignSwitch reads.
            setSwitchState(channel.switchStates)
            val v = findViewById<ImageView>(R.id.sign_logo)
            loadChannelIcon(channel, v)
        }
    }

    private fun loadChannelIcon(channel: PayTypeBean, v: ImageView) {
        // A non-blank userName always shows the WeChat score drawable, whatever the icon is.
        if (channel.userName?.isNotBlank() == true) {
            v.setImageResource(R.drawable.channel_wechat_score)
        } else {
            // When no image loader is configured nothing is loaded, but the view stays visible; a
            // blank icon hides it until the next refresh sets it VISIBLE again.
            if (!TextUtils.isEmpty(channel.icon) && context != null) {
                AllPayConfigManager.config?.imageLoader?.loadImage(
                    context,
                    channel.icon!!,
                    v
                )
            } else {
                v.visibility = GONE
            }
        }
    }

    private fun setSwitchState(defaultAutoPaySwitch: Boolean) {
        findViewById<ImageView>(R.id.iv_switch).setImageResource(
            if (defaultAutoPaySwitch)
                R.drawable.all_pay_sign_witch_open
            else
                R.drawable.all_pay_sign_switch_close
        )
        findViewById<ImageView>(R.id.iv_switch).isSelected = defaultAutoPaySwitch
    }

    private fun setCurPayStates(switchOn: Boolean) {
        channelAdapter.data.filter { it.isCheck }.forEach { it.switchStates = switchOn }
    }
}
