/*
 * Runs a signing flow for a sign contract and, after signing succeeds, polls the payment order.
 * startSign checks the contract and starts a SignController with a SignFlowCallback. That callback
 * forwards sign results to the SignResultListener; on success it calls startChannelPayment, which
 * reads poll settings from AllPayConfigManager and runs an OrderQueryPoller. Every listener call
 * is skipped once the activity is destroyed or finishing.
 */
package com.cytavel.allpay.sign.balance

import android.app.Activity
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.polling.OrderQueryPoller
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.sign.SignCallback
import com.cytavel.allpay.sign.SignController
import com.cytavel.allpay.sign.model.HBPFPSignChannel
import com.cytavel.allpay.sign.model.entity.SignContractBean
import java.lang.ref.WeakReference

object SignLauncher {

    private const val DEFAULT_RETRY_COUNT = 3
    private const val POLL_INTERVAL_MILLIS = 3000L

    fun startSign(
        activity: Activity,
        signModel: SignContractBean,
        tradeNo: String?,
        listener: SignResultListener
    ) {
        val businessType = signModel.businessType
        val sceneType = signModel.sceneType
        // A missing sign order number becomes an empty string and does not stop the flow.
        val signOrderNo = signModel.paySignOrderNo ?: ""
        // A blank business type or scene type ends the call silently: no SignController is created
        // and the listener is never called.
        if (businessType.isNullOrBlank()) return
        if (sceneType.isNullOrBlank()) return

        // sign() runs only after apply has set both the contract and the callback.
        SignController(activity).apply {
            setSignContract(signModel)
            setCallback(SignFlowCallback(activity, listener, signModel, businessType, signOrderNo, tradeNo))
        }.sign()
    }

    /**
     * Keeps the values captured in startSign so that the payment step after a successful sign uses
     * the same activity, contract and order numbers.
     */
    private class SignFlowCallback(
        private val activity: Activity,
        private val listener: SignResultListener,
        private val signModel: SignContractBean,
        private val businessType: String,
        private val signOrderNo: String,
        private val tradeNo: String?
    ) : SignCallback {

        override fun onSuccess() {
            if (isActivityUnusable(activity)) return
            // onSignSuccess fires before payment polling starts, so the listener sees it even if
            // payment fails later.
            listener.onSignSuccess()
            startChannelPayment(
                activity,
                signModel.signChannel,
                businessType,
                signOrderNo,
                tradeNo,
                onSuccess = {
                    if (!isActivityUnusable(activity)) {
                        listener.onPaySuccess()
                    }
                },
                onFailed = { code, msg ->
                    if (!isActivityUnusable(activity)) {
                        listener.onPayFailed(code, msg ?: "")
                    }
                }
            )
        }

        override fun onFailure(code: Int, msg: String) {
            if (isActivityUnusable(activity)) return
            listener.onSignFailed(code, msg)
        }
    }

    /**
     * 启动三方支付
     *
     * @param activity       上下文
     * @param channel        渠道
     * @param businessType   业务类型
     * @param signOrderNo    免密签约单号
     * @param tradeNo        订单号
     * @param onSuccess      支付成功回调
     * @param onFailed       支付失败回调
     */
    private fun startChannelPayment(
        activity: Activity,
        channel: String?,
        businessType: String = "",
        signOrderNo: String?,
        tradeNo: String?,
        onSuccess: () -> Unit,
        onFailed: (Int, String) -> Unit
    ) {
        // The configured maxPollCount is the retry count and pollIntervalMs the poll interval.
        // DEFAULT_RETRY_COUNT and POLL_INTERVAL_MILLIS apply only when some part of the config
        // chain is null.
        val retryCount = AllPayConfigManager.config?.runtime?.channelConfigProvider?.maxPollCount
            ?: DEFAULT_RETRY_COUNT
        // Each setting falls back on its own. A config with maxPollCount 5 but no pollIntervalMs
        // gives 5 retries at 3000 ms.
        val pollInterval = AllPayConfigManager.config?.runtime?.channelConfigProvider?.pollIntervalMs?.toLong()
            ?: POLL_INTERVAL_MILLIS

        // Only ALI and WECHAT_SCORE map to a channel code. Any other or null channel gives an
        // empty string, which is still passed on.
        val paymentChannel = when (channel) {
            HBPFPSignChannel.ALI.type -> PayTypeEnum.ALI_NO_PWD_PAY.channelCode
            HBPFPSignChannel.WECHAT_SCORE.type -> PayTypeEnum.WECHAT_PAY.channelCode
            else -> ""
        }
        // The poller gets only a weak reference, so pending polls do not keep the activity from
        // being garbage collected.
        OrderQueryPoller(
            activityReference = WeakReference(activity)
        ).queryOrder(
            orderNo = paymentChannel,
            maxRetryCount = retryCount,
            businessType = businessType,
            interval = pollInterval,
            orderId = tradeNo,
            voucherNo = signOrderNo,
            onSuccess = onSuccess,
            onFailed = onFailed
        )
    }

    /**
     * Activity 是否不可用（已销毁或正在结束）。
     */
    private fun isActivityUnusable(activity: Activity): Boolean = activity.isDestroyed || activity.isFinishing

    /**
     * onSignSuccess always comes before onPaySuccess or onPayFailed. After onSignFailed, payment
     * is never started.
     */
    interface SignResultListener {
        fun onSignSuccess()
        fun onSignFailed(code: Int, msg: String)
        fun onPaySuccess()
        fun onPayFailed(code: Int, msg: String)
    }
}
