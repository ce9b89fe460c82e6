/*
 * Runs a bottom-sheet payment cashier on an Activity. startCashier fetches the available channels
 * and splits them into a visible list and a folded secondary list. showPayDialog then binds them
 * into a StandardCashierView inside a BottomDialog. Taps move checkedIndex and refresh the price
 * and discount text. The pay button goes through chooseChannel to startPayment, and queryPayStatus
 * then checks the order result. PayStateManager's paying and refreshing flags are global state
 * that block re-entry, closedByPay decides whether a dismissal counts as a cancel, and every
 * outcome reaches the caller only through the PaymentCallback held when it fires.
 */
package com.cytavel.allpay.paycomponent

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.cytavel.allpay.R
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.init.CrossViewProvider
import com.cytavel.allpay.paycomponent.helper.LoadingController
import com.cytavel.allpay.paycomponent.helper.PayResultChecker
import com.cytavel.allpay.paycomponent.adapter.HelloPayTypeAdapter
import com.cytavel.allpay.paycomponent.callback.ActivityLifecycleAdapter
import com.cytavel.allpay.paycomponent.callback.PayCallbackAdapter
import com.cytavel.allpay.paycomponent.callback.PaymentCallback
import com.cytavel.allpay.paycomponent.cashier.BalanceSignDialog
import com.cytavel.allpay.paycomponent.cashier.CashierHelper
import com.cytavel.allpay.paycomponent.cashier.CashierPayHelper
import com.cytavel.allpay.paycomponent.model.api.StandardCashierRequest
import com.cytavel.allpay.paycomponent.model.entity.PayResultData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.paycomponent.tracking.CashierTracker
import com.cytavel.allpay.paycomponent.view.BottomDialog
import com.cytavel.allpay.paycomponent.view.StandardCashierView
import com.cytavel.allpay.paysuccess.PaySuccessDialog
import com.cytavel.allpay.sign.balance.SignLauncher
import com.cytavel.allpay.sign.model.HBPFPSignChannel
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.allpay.utils.NumberUtils
import com.cytavel.ui.widget.CustomToast

/**
 * 标准收银台
 */
class StandardCashier(context: Activity, request: StandardCashierRequest) {
    companion object {
        private const val TAG = "StandardCashier"
    }

    private val activity: Activity = context
    private val request: StandardCashierRequest = request

    /**
     * Channels shown when the dialog opens. secondaryChannelList holds those revealed by the "more
     * channels" row, and each of its beans carries its own insertion position. Both lists are
     * cleared and refilled on every successful startCashier.
     */
    private val channelList = mutableListOf<PayTypeBean>()
    private val secondaryChannelList = mutableListOf<PayTypeBean>()
    /**
     * Posts result callbacks 400 ms later on the main thread when the polling flag in the global
     * config is on.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Registered only while the dialog is showing and unregistered in onDialogDismiss. It
     * re-enables the submit button that startPayment disabled once this cashier's activity returns
     * to the foreground.
     */
    private val lifecycle = object : ActivityLifecycleAdapter() {
        override fun onActivityResumed(activity: Activity) {
            Log.i(TAG, "onActivityResumed currentActivity${this@StandardCashier.activity}  ResumedActivity $activity")
            // Lifecycle callbacks fire for every activity in the application. A finishing or
            // destroyed cashier activity is ignored, and the next check limits the effect to this
            // cashier's own activity.
            if (this@StandardCashier.activity.isDestroyed || this@StandardCashier.activity.isFinishing) return
            if (activity == this@StandardCashier.activity) {
                setSubmitEnabled(true)
            }
        }
    }

    /**
     * Index into the adapter's data of the selected channel, where -1 means none. After
     * populateAdapter it refers to the merged list, which includes the inserted secondary
     * channels.
     */
    private var checkedIndex = -1
    private var dialog: BottomDialog? = null
    /**
     * Set only by markCompletedAndDismiss and cleared only in the -1999 branch of startPayment.
     * onDialogDismiss reads it to tell a payment-driven close from a user cancel.
     */
    private var closedByPay: Boolean = false
    private var payTypeData: PayTypeData? = null
    private var loadingDialog: LoadingController? = null
    private var cashierView: StandardCashierView? = null
    private var callback: PaymentCallback? = null
    private var config: CrossViewProvider? = null

    /**
     * Builder-style setter that returns this for chaining. Results go to whichever callback is
     * stored at the moment they fire.
     */
    fun setCallback(callback: PaymentCallback?): StandardCashier {
        this.callback = callback
        return this
    }

    fun setConfig(config: CrossViewProvider?): StandardCashier {
        this.config = config
        return this
    }

    /**
     * The guards run in order: an ongoing payment, then an invalid request, then an ongoing
     * refresh. Any of them returns silently, without a callback. Otherwise the paying flag is
     * taken before the network call so repeated taps cannot open a second cashier.
     */
    fun startCashier() {
        if (PayStateManager.getInstance().paying) return
        if (PayTypeUtils.isRequestInvalid(activity, request)) return
        if (PayStateManager.getInstance().refreshing) return
        PayStateManager.getInstance().setPaying(true)
        PayStateManager.getInstance().resetFlagsDelayed()
        if (loadingDialog == null) {
            loadingDialog = LoadingController(activity)
        }
        loadingDialog?.showLoading()
        // The three lambdas handle the success data, an error code with its message, and a
        // finishing step that hides the loader and clears the refreshing flag.
        CashierHelper.startStandardCashier(activity, request, { data ->
            if (activity.isDestroyed || activity.isFinishing) {
                PayStateManager.getInstance().setPaying(false)
                return@startStandardCashier
            }
            // A null or empty channel list ends with failure -1007 via onNoAvailableChannel.
            if (data.channelList.isNullOrEmpty()) {
                onNoAvailableChannel()
                return@startStandardCashier
            }
            payTypeData = data.fixSignSwitchStatus()
            // Clearing before setupPayTypes refills the lists keeps repeated calls (for example
            // from saveDefaultChannel) from duplicating channels.
            channelList.clear()
            secondaryChannelList.clear()
            PayTypeUtils.setupPayTypes(activity, data, channelList, secondaryChannelList, request.payMoney)
            showPayDialog()
        }, { refreshOrderCode, refreshOrderMsg ->
            CashierTracker.trackPaymentError(request, refreshOrderCode, refreshOrderMsg)
            PayStateManager.getInstance().setPaying(false)
            // Code 4005 ends in the no-channel failure. Any other error still opens the cashier
            // with default pay types, and payTypeData keeps its previous value (null on a first
            // run), so refreshDiscountText falls back to request.payMoney.
            if (refreshOrderCode == 4005) {
                onNoAvailableChannel()
                return@startStandardCashier
            }
            PayTypeUtils.initDefaultPayTypes(channelList, secondaryChannelList)
            showPayDialog()
        }, {
            loadingDialog?.dismissLoading()
            PayStateManager.getInstance().setRefreshing(false)
        })
    }

    /**
     * The view and dialog are created once and reused, but the view is rebound on every call. When
     * the dialog is already visible, for example after a reload from saveDefaultChannel, the
     * rebinding is the only visible effect.
     */
    private fun showPayDialog() {
        loadingDialog?.dismissLoading()
        PayStateManager.getInstance().setRefreshing(false)
        if (cashierView == null) {
            cashierView = StandardCashierView(activity)
        }
        bindCashierView()
        if (dialog == null) {
            dialog = BottomDialog(activity, R.style.payDialog).apply {
                // The paying flag is released once the dialog is actually shown, so the cashier
                // can be started again after it closes.
                showListener = { PayStateManager.getInstance().setPaying(false) }
            }
        }
        // The block runs only when the dialog is not showing. This way the lifecycle listener is
        // registered once per showing and the page-exposure event is tracked once.
        dialog?.takeIf { !it.isShowing }?.apply {
            registerLifecycle()
            setContentView(cashierView!!)
            setOnDismissListener { dialogInterface -> onDialogDismiss(dialogInterface) }
            // A failure to show is ignored, and the exposure tracking below still runs.
            try {
                show()
            } catch (_: Exception) {
            }
            CashierTracker.trackStandardCashierPage(true, request, payTypeData, channelList, secondaryChannelList, cashierView)
        }
    }

    /**
     * Every dismissal unregisters the lifecycle listener, tracks the close and releases the paying
     * flag. Without closedByPay the caller gets onFailure(-1003). For example, the cancel button
     * goes through dismissPayDialog to this method with closedByPay false.
     */
    private fun onDialogDismiss(di: DialogInterface) {
        unregisterLifecycle()
        CashierTracker.trackStandardCashierPage(false, request, payTypeData, channelList, secondaryChannelList, cashierView)
        PayStateManager.getInstance().setPaying(false)
        if (closedByPay) return
        onPayFailed(-1003, "已取消支付")
    }

    private fun bindCashierView() {
        // A fresh adapter over channelList is built on each bind, so every listener below is wired
        // to the new adapter.
        val adapter = HelloPayTypeAdapter(request.payMoney, channelList)
        cashierView?.apply {
            updateTitle(request.title, request.subTitle)
            setListAdapter(adapter)
            adapter.setOnItemClickListener { _, _, position -> onChannelClicked(adapter, position, this) }
            adapter.onItemSelected = { index -> switchChannel(adapter, index) }
            adapter.onHuabeiSelected = { index -> selectSingleChannel(adapter, index) }
            setOnPayBtnClickListener { bean -> onPayChannelChosen(bean) }
            setOnSignBtnClickListener { bean -> startSignForBean(bean) }
            onCancelListener = { dismissPayDialog() }
            onWeChatPayScoreOpenClickListener = {
                startSignContract(HBPFPSignChannel.WECHAT_SCORE.type)
                CashierTracker.trackSignPayClick(false, false, request, it, payTypeData, channelList, secondaryChannelList, this)
            }
            // The "more channels" row appears only when secondary channels exist. Tapping it
            // inserts them into the adapter through populateAdapter.
            if (secondaryChannelList.isNotEmpty()) {
                addMorePayChannelView(
                    payTypeData?.hasActivityPop ?: false,
                    payTypeData?.moreChannelTip ?: "",
                    payTypeData?.foldPromptTag ?: ""
                )
                onMorePayChannelViewClickListener = { _, _ -> populateAdapter(adapter) }
                CashierTracker.trackMoreChannelClick(true, request, payTypeData, channelList, secondaryChannelList)
            }
            // An index of -1 or one out of range skips the sign-state refresh and the selection
            // tracking below.
            checkedIndex = PayTypeUtils.findCheckedIndex(channelList)
            bindPayTypes(
                request.businessType,
                payTypeData?.signState ?: false,
                payTypeData?.defaultOpenAgreement ?: false,
                request.recommendAgreement,
                checkedIndex
            )
            refreshDiscountText()
            if (channelList.isNotEmpty()) {
                if (checkedIndex in 0 until channelList.size) {
                    refreshSignState(
                        payTypeData?.signState ?: false,
                        payTypeData?.defaultOpenAgreement ?: false,
                        request.recommendAgreement, channelList[checkedIndex]
                    )
                    CashierTracker.trackSignPayClick(true, null, request, channelList[checkedIndex], payTypeData, channelList, secondaryChannelList, this)
                }
            }
        }
    }

    /**
     * Each secondary bean is inserted at its own position, in list order, and each insert shifts
     * later items. For example, with visible [A, B] and B checked at index 1, inserting X at
     * position 0 moves B to index 2. checkedIndex is therefore recomputed from the merged data.
     */
    private fun populateAdapter(adapter: HelloPayTypeAdapter) {
        secondaryChannelList.forEach { adapter.addData(it.position, it) }
        checkedIndex = PayTypeUtils.findCheckedIndex(adapter.data)
        CashierTracker.trackMoreChannelClick(false, request, payTypeData, channelList, secondaryChannelList)
    }

    /**
     * Chooses the discount source by priority: a marketing activity on the selected channel first,
     * then one on the order-level payTypeData, otherwise none. With no payTypeData at all, it
     * shows the plain request amount.
     */
    private fun refreshDiscountText() {
        val data = payTypeData
        if (data == null) {
            setPriceText(request.payMoney, null, null)
            cashierView?.setTitleDiscountText(null)
            cashierView?.setPayBtnDiscountText(null)
            return
        }
        // The checked channel is searched in both the visible and the secondary lists.
        val selectedChannel = PayTypeUtils.findCheckedPayType(channelList, secondaryChannelList)
        val checkedMarketingActivityId = selectedChannel?.marketingActivityId
        val checkedRealAmount = selectedChannel?.realAmount
        val checkedReducedAmount = selectedChannel?.reducedAmount
        when {
            !TextUtils.isEmpty(checkedMarketingActivityId) -> {
                cashierView?.setTitleDiscountText(selectedChannel?.activityDisplayText)
                cashierView?.setPayBtnDiscountText(null)
                setPriceText(request.payMoney, checkedRealAmount, checkedReducedAmount)
            }

            !TextUtils.isEmpty(data.marketingActivityId) -> {
                cashierView?.setTitleDiscountText(data.activityDisplayText)
                cashierView?.setPayBtnDiscountText(data.payButtonText)
                setPriceText(request.payMoney, data.realAmount ?: "", data.reducedAmount)
            }

            else -> {
                setPriceText(request.payMoney, data.realAmount ?: "", null)
                cashierView?.setTitleDiscountText(null)
                cashierView?.setPayBtnDiscountText(null)
            }
        }
    }

    /**
     * The original-price line appears only when reducedAmount is positive and payPrice is
     * non-empty. For example, ("100", "90", "10") shows 90 over a line of 100. ("100", "90", "0")
     * shows 90 with no line. ("100", "", "10") shows 100 with no line.
     */
    private fun setPriceText(priceLine: String?, payPrice: String?, reducedAmount: String?) {
        if (NumberUtils.isPositive(reducedAmount) && !payPrice.isNullOrEmpty()) {
            cashierView?.setPayPrice(payPrice)
            cashierView?.setPriceLine(priceLine)
        } else {
            cashierView?.setPayPrice((if (payPrice.isNullOrEmpty()) priceLine else payPrice).orEmpty())
            cashierView?.setPriceLine(null)
        }
    }

    private fun startSignForBean(bean: PayTypeBean) {
        // A bean with supportWxpayScore signs on the WECHAT_SCORE channel. Every other bean uses
        // ALI.
        if (bean.supportWxpayScore) {
            startSignContract(HBPFPSignChannel.WECHAT_SCORE.type)
        } else {
            startSignContract(HBPFPSignChannel.ALI.type)
        }
        CashierTracker.trackSignPayClick(false, false, request, bean, payTypeData, channelList, secondaryChannelList, cashierView)
    }

    /**
     * If the current checkedIndex is out of range (such as -1), the method returns before
     * recording newIndex. Otherwise it unchecks the old item and its fqInfos selections, then
     * stores newIndex without setting isCheck on the new item.
     */
    private fun switchChannel(adapter: HelloPayTypeAdapter, newIndex: Int) {
        if (checkedIndex !in 0 until adapter.data.size) return
        adapter.data[checkedIndex].also {
            it.isCheck = false
            it.fqInfos?.forEach { s -> s.selected = false }
        }
        adapter.notifyItemChanged(checkedIndex)
        checkedIndex = newIndex
        cashierView?.setOneStepPaymentViewVisible(false)
        refreshDiscountText()
        if (checkedIndex in 0 until adapter.data.size) {
            CashierTracker.trackSignPayClick(true, null, request, adapter.data[checkedIndex], payTypeData, channelList, secondaryChannelList, cashierView)
        }
    }

    /**
     * 选择单渠道：取消旧勾选 + 取消子渠道勾选 + 勾选当前渠道
     */
    private fun selectSingleChannel(adapter: HelloPayTypeAdapter, newIndex: Int) {
        var needTrack = false
        // The previous item is cleared only when it is valid and different from newIndex. Only
        // that case is tracked, so reselecting the same channel sends no click event.
        if (checkedIndex in 0 until adapter.data.size && checkedIndex != newIndex) {
            adapter.data[checkedIndex].also {
                it.isCheck = false
                it.fqInfos?.forEach { s -> s.selected = false }
            }
            needTrack = true
        }
        checkedIndex = newIndex
        // Only the first bean that has sub-channels gets its sub-channel checks cleared.
        adapter.data.firstOrNull { !it.subChannelList.isNullOrEmpty() }?.subChannelList?.forEach { it.isCheck = false }
        // newIndex must be a valid index into adapter.data. The full refresh redraws both the old
        // and the new rows.
        adapter.data[newIndex].apply { isCheck = true }.also {
            adapter.notifyDataSetChanged()
            cashierView?.setOneStepPaymentViewVisible(false)
            refreshDiscountText()
            if (needTrack) CashierTracker.trackSignPayClick(true, null, request, it, payTypeData, channelList, secondaryChannelList, cashierView)
        }
    }

    private fun startSignContract(signChannel: String) {
        // The first payList entry's guid is the order reference, or an empty string when payList
        // is null or empty.
        val order = if (!request.payList.isNullOrEmpty()) request.payList!![0].guid else ""
        val signContractBean = SignContractBean().apply {
            creditModel = "normal"
            actionOrigin = "StandardCashier"
            this.signChannel = signChannel
            businessType = request.businessType
            sceneType = payTypeData?.sceneType ?: ""
            paySignOrderNo = payTypeData?.paySignOrderNo ?: ""
            needLoadingView = true
        }

        SignLauncher.startSign(activity, signContractBean, order, object : SignLauncher.SignResultListener {
            override fun onSignSuccess() {
                // Each sign-result handler does nothing once the dialog is hidden or the activity
                // is finishing.
                if (isDialogHidden()) return
                loadingDialog?.showText(activity.getString(R.string.all_pay_sign_success_withholding), false)
                cashierView?.hideSignAndAuth()
            }

            override fun onSignFailed(code: Int, msg: String) {
                if (isDialogHidden()) return
                AllPayConfigManager.config?.stringCallback?.onResult(activity.getString(R.string.all_pay_sign_fail_need_repay))
            }

            override fun onPaySuccess() {
                if (isDialogHidden()) return
                loadingDialog?.dismissText()
                // A payment completed inside the sign flow is confirmed through the same result
                // query as a normal payment.
                queryPayStatus()
            }

            override fun onPayFailed(code: Int, msg: String) {
                if (isDialogHidden()) return
                loadingDialog?.dismissText()
                val errMsg = activity.getString(R.string.all_pay_sign_withhold_request_timeout)
                AllPayConfigManager.config?.stringCallback?.onResult(errMsg)
                // The dialog closes with closedByPay set, so the caller receives the sign-flow
                // code with the timeout text rather than a -1003 cancel.
                markCompletedAndDismiss()
                this@StandardCashier.onPayFailed(code, errMsg)
            }
        })
    }

    private fun onPayChannelChosen(mChoosePayTypeBean: PayTypeBean) {
        val tradeType = mChoosePayTypeBean.channelCode
        // A bean with a null or blank channelCode makes the pay button do nothing.
        if (tradeType.isNullOrBlank()) return
        chooseChannel(tradeType, mChoosePayTypeBean)
    }

    private fun chooseChannel(channelCode: String, bean: PayTypeBean) {
        val agreementChannelCode = bean.agreementChannelCode
        val supportAgreement = bean.supportAgreement
        // A balance channel that still needs the guided settle-balance sign opens that dialog
        // instead of paying. A later tap pays once needGuidUseSettleBal has been cleared.
        if (channelCode == PayTypeEnum.ALL_BALANCE_PAY.channelCode && bean.needGuidUseSettleBal) {
            startBalanceSign(bean)
            return
        }
        val channelCodeResult: String
        val signState: Boolean
        // The channel code and sign flag are resolved here. An already-signed order or a bean
        // without agreement support pays plainly. With the "NEW" sign style, recommendAgreement 1
        // forces the agreement code, 2 forces the plain code, and any other value follows
        // defaultOpenAgreement. Otherwise defaultOpenAgreement or a switch set to "ON" selects the
        // agreement code. A missing agreementChannelCode becomes an empty string.
        if (payTypeData?.signState == true || !supportAgreement) {
            channelCodeResult = channelCode
            signState = false
        } else {
            if (cashierView?.getSignStyle() == "NEW") {
                when (request.recommendAgreement) {
                    1 -> {
                        channelCodeResult = agreementChannelCode ?: ""
                        signState = true
                    }

                    2 -> {
                        channelCodeResult = channelCode
                        signState = false
                    }

                    else -> {
                        if (payTypeData?.defaultOpenAgreement == true) {
                            channelCodeResult = agreementChannelCode ?: ""
                            signState = true
                        } else {
                            channelCodeResult = channelCode
                            signState = false
                        }
                    }
                }
            } else {
                if (payTypeData?.defaultOpenAgreement == true) {
                    channelCodeResult = agreementChannelCode ?: ""
                    signState = true
                } else {
                    if (cashierView?.getSwitchStatus() == "ON") {
                        channelCodeResult = agreementChannelCode ?: ""
                        signState = true
                    } else {
                        channelCodeResult = channelCode
                        signState = false
                    }
                }
            }
        }
        startPayment(channelCodeResult, signState, bean)
    }

    private fun startBalanceSign(bean: PayTypeBean) {
        // A JSON default-channel setting naming the balance channel, applied only when the sign
        // fails.
        val defaultSetting = "{\"defaultChannel\":\"${PayTypeEnum.ALL_BALANCE_PAY.channelCode}\"}"
        BalanceSignDialog(activity).show(
            bean.guidUseSettleBalText ?: "",
            bean.guidUseSettleBalTitle,
            {
                if (isDialogHidden()) return@show
                // Clearing the flag lets the next pay tap on this bean go straight to
                // startPayment.
                bean.needGuidUseSettleBal = false
                CustomToast.show(activity, activity.getString(R.string.all_pay_get_balance_sign_result_success))
                CashierTracker.trackSignResult(true, bean.accountBalance, request)
            },
            { _, msg ->
                if (!isDialogHidden()) {
                    CustomToast.show(
                        activity,
                        if (TextUtils.isEmpty(msg)) activity.getString(R.string.all_pay_get_balance_sign_result_failed) else msg
                    )
                    // Reloads the cashier with the balance channel as its default.
                    saveDefaultChannel(defaultSetting)
                    CashierTracker.trackSignResult(false, bean.accountBalance, request)
                }
            },
            {
                // The third lambda tracks the dialog's close with false, and the call below tracks
                // its opening with true.
                CashierTracker.trackMybankSignClick(false, request, payTypeData, channelList, secondaryChannelList)
            }
        )
        CashierTracker.trackMybankSignClick(true, request, payTypeData, channelList, secondaryChannelList)
    }

    private fun startPayment(channelCode: String, signState: Boolean, bean: PayTypeBean) {
        // A non-numeric amount closes the dialog as completed and reports -1001 without contacting
        // the pay service.
        if (!NumberUtils.isNumeric(request.payMoney)) {
            markCompletedAndDismiss()
            onPayFailed(-1001, "订单金额输入异常")
            return
        }
        // Disabling submit blocks double taps. Both result lambdas re-enable it, and so does the
        // lifecycle listener when the activity resumes.
        setSubmitEnabled(false)
        var marketingActivityId: String? = bean.marketingActivityId
        // When the chosen bean has no marketing activity, the order-level one from payTypeData is
        // used.
        if (TextUtils.isEmpty(marketingActivityId)) {
            marketingActivityId = payTypeData?.marketingActivityId
        }
        val payProjectGuid = payTypeData?.payProjectGuid ?: ""
        CashierPayHelper.startConfirmPay(
            activity,
            CashierPayHelper.buildStartConfirmPayRequest(channelCode, signState, marketingActivityId, bean, payProjectGuid, request),
            {
                queryPayStatus()
                setSubmitEnabled(true)
            },
            { errorCode, errMsg ->
                when (errorCode) {
                    -1999 -> {
                        // For -1999 the dialog stays open and closedByPay is reset, so a later
                        // user close still counts as a cancel. A non-blank message is passed to
                        // the global string callback.
                        closedByPay = false
                        if (!errMsg.isNullOrBlank()) {
                            AllPayConfigManager.config?.stringCallback?.onResult(errMsg)
                        }
                    }
                    else -> {
                        markCompletedAndDismiss()
                        onPayFailed(errorCode, errMsg ?: "")
                    }
                }
                setSubmitEnabled(true)
            },
            { _ ->
                CashierTracker.trackGetPayMsgExpose(request, channelCode, bean)
            }
        )
        // When the passed block runs while the dialog is visible, it reloads the channels with an
        // empty default setting through saveDefaultChannel.
        PayTypeUtils.reloadOnChannelChanged(channelCode) {
            if (isDialogHidden()) return@reloadOnChannelChanged
            saveDefaultChannel("")
        }
        CashierTracker.trackSignPayClick(false, true, request, bean, payTypeData, channelList, secondaryChannelList, cashierView)
    }

    private fun queryPayStatus() {
        // The query covers every guid in payList. A null payList queries an empty list.
        val orderGuid = ArrayList<String>()
        request.payList?.forEach { item -> orderGuid.add(item.guid) }
        PayResultChecker(activity).queryPayResult(orderGuid, { data ->
            if (data.result) {
                markCompletedAndDismiss()
                PaySuccessDialog(activity, AllPayConfigManager.config?.crossViewProvider).showSuccess(callback, hashMapOf(
                    "orders" to data.orders,
                    "realAmount" to data.realAmount,
                    "discountAmount" to data.discountAmount
                ))
            } else {
                onPaySuccess(data)
            }
        }, { _, _ ->
            onPaySuccess(null)
        })
    }

    /**
     * The dialog closes first. The runnable then calls onSuccess and, for a PayCallbackAdapter,
     * onResult with a map that holds discountAmount only when it is non-empty, otherwise an empty
     * map.
     */
    private fun onPaySuccess(data: PayResultData?) {
        markCompletedAndDismiss()
        val runnable = Runnable {
            callback?.onSuccess()
            if (callback is PayCallbackAdapter) {
                val result = LinkedHashMap<String, Any?>()
                if (data != null && !TextUtils.isEmpty(data.discountAmount)) {
                    result["discountAmount"] = data.discountAmount
                }
                (callback as PayCallbackAdapter).onResult(result)
            }
        }
        // With polling enabled, the callback is posted 400 ms later on the main thread. Otherwise
        // it runs immediately on the current thread.
        if (AllPayConfigManager.config?.runtime?.channelConfigProvider?.isPollingEnabled == true) {
            mainHandler.postDelayed({ runOnCloseComplete(runnable) }, 400L)
        } else {
            Log.i(TAG, "callbackPaySuccess")
            runnable.run()
        }
    }

    private fun runOnCloseComplete(runnable: Runnable) {
        runnable.run()
        Log.i(TAG, "callbackOnCashierCloseCompletely callbackPaySuccess")
    }

    private fun onPayFailed(refreshOrderCode: Int, refreshOrderMsg: String) {
        // Follows the same 400 ms main-thread delay rule as onPaySuccess.
        if (AllPayConfigManager.config?.runtime?.channelConfigProvider?.isPollingEnabled == true) {
            mainHandler.postDelayed({
                Log.i(TAG, "callbackOnCashierCloseCompletely callbackPayFailed")
                callback?.onFailure(refreshOrderCode, refreshOrderMsg)
            }, 400L)
        } else {
            Log.i(TAG, "callbackPayFailed")
            callback?.onFailure(refreshOrderCode, refreshOrderMsg)
        }
    }

    private fun onNoAvailableChannel() {
        // The loader and both global flags are cleared before the failure is reported, so a new
        // startCashier is not blocked.
        loadingDialog?.dismissLoading()
        PayStateManager.getInstance().setRefreshing(false)
        PayStateManager.getInstance().setPaying(false)
        onPayFailed(-1007, "当前没有可用的支付渠道")
    }

    private fun saveDefaultChannel(channelCode: String) {
        // The paying flag must be released first because startCashier returns early while it is
        // set. The setting is stored on the request, so it also applies to every later
        // startCashier on it.
        PayStateManager.getInstance().setPaying(false)
        request.defaultChannelSetting = channelCode
        startCashier()
    }

    private fun onChannelClicked(adapter: HelloPayTypeAdapter, position: Int, view: StandardCashierView) {
        val selectedPayTypeBean = adapter.data[position]
        // Tapping a balance channel whose balance does not cover payMoney is ignored.
        if (selectedPayTypeBean.isBalanceChannel() && !selectedPayTypeBean.isBalanceEnough(request.payMoney)) return
        val target = adapter.data.firstOrNull { !it.subChannelList.isNullOrEmpty() }
        val targetPosition = if (target != null) adapter.data.indexOf(target) else -1
        // Tapping the first bean that has sub-channels only toggles its expansion, and only when
        // none of its sub-channels is checked. It never changes checkedIndex.
        if (target != null && position == targetPosition) {
            val checkedPayTypeBean = target.subChannelList!!.firstOrNull { it.isCheck }
            if (checkedPayTypeBean == null) {
                selectedPayTypeBean.isSubChannelShow = !selectedPayTypeBean.isSubChannelShow
                adapter.notifyItemChanged(position)
            }
            return
        }
        if (selectedPayTypeBean.fqInfos.isNullOrEmpty()) {
            // Tapping the current selection again does nothing. Otherwise the new row is checked
            // and the old one unchecked. When checkedIndex is invalid, uncheckAll is used instead,
            // because the old row cannot be located.
            if (checkedIndex != position) {
                selectedPayTypeBean.isCheck = true
                adapter.notifyItemChanged(position)
                if (PayTypeUtils.isValidIndex(checkedIndex)) {
                    adapter.data[checkedIndex].also {
                        it.isCheck = false
                        it.fqInfos?.forEach { s -> s.selected = false }
                    }
                    adapter.notifyItemChanged(checkedIndex)
                } else {
                    PayTypeUtils.uncheckAll(adapter, secondaryChannelList)
                }
                view.refreshSignState(
                    payTypeData?.signState ?: false,
                    payTypeData?.defaultOpenAgreement ?: false,
                    request.recommendAgreement, selectedPayTypeBean
                )
                // Choosing a plain channel clears any checked sub-channel so only one selection
                // remains.
                if (target != null) {
                    target.subChannelList?.forEach { subBean -> subBean.isCheck = false }
                    adapter.notifyItemChanged(targetPosition)
                }
                checkedIndex = position
                view.scrollToChannel(checkedIndex)
                refreshDiscountText()
                CashierTracker.trackSignPayClick(true, null, request, selectedPayTypeBean, payTypeData, channelList, secondaryChannelList, view)
            }
            return
        }
    }

    private fun dismissPayDialog() {
        Log.i(TAG, "dismissPayDialog called ")
        // Does nothing when the activity is finishing or the dialog is not showing. Errors from
        // dismiss are ignored. A real dismissal triggers onDialogDismiss.
        if (activity.isDestroyed || activity.isFinishing) return
        dialog?.takeIf { it.isShowing }?.let {
            try {
                it.dismiss()
            } catch (_: Exception) {
            }
        }
    }

    private fun markCompletedAndDismiss() {
        // The flag must be set before dismissing so the dismiss listener skips the -1003 cancel
        // callback.
        closedByPay = true
        dismissPayDialog()
    }

    private fun registerLifecycle() {
        activity.application?.registerActivityLifecycleCallbacks(lifecycle)
    }

    private fun unregisterLifecycle() {
        activity.application?.unregisterActivityLifecycleCallbacks(lifecycle)
    }

    private fun setSubmitEnabled(enabled: Boolean) {
        cashierView?.setSubmitBtnEnable(enabled)
    }

    private fun isDialogHidden(): Boolean {
        // A null dialog yields null == false, which is false, so the cashier counts as hidden only
        // when the activity is gone or an existing dialog is not showing.
        return activity.isDestroyed || activity.isFinishing || (dialog?.isShowing == false)
    }
}
