/*
 * Sends a WeChat pay request built from the pre-order's JSON, then waits for a local broadcast
 * carrying the result code. startPay registers the receiver before sending, and the receiver
 * removes itself on its first broadcast. A send that fails removes the receiver at once. isReady
 * turns the payment down before it starts when WeChat is not installed.
 */
package com.cytavel.allpay.agentpay.paywx

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.allpay.agentpay.base.PayHandler
import com.cytavel.allpay.agentpay.paywx.model.entity.WXPayQuestModel
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.utils.JsonUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Pays through WeChat with the order in the pre-order's credential params (JSON of
 * WXPayQuestModel). WeChat answers the app's WXPayEntryActivity, which relays the result code as
 * the local broadcast PAY_FINISH_ACTION: 0 is paid.
 */
class WeChatPayHandler(activity: Activity) : PayHandler(activity) {

    companion object {
        /**
         * Whatever relays WeChat's answer must send exactly this action through
         * LocalBroadcastManager, with an int extra "resultCode".
         */
        const val PAY_FINISH_ACTION = "com.dalbelio.paymoudle.pay.finish"
    }

    /**
     * Built with the configured app id, which is null when no config is set. startPay later
     * registers the order's own appId.
     */
    private val wxApi: IWXAPI = WXAPIFactory.createWXAPI(activity, AllPayConfigManager.config?.wxAppId)
    private var receiver: BroadcastReceiver? = null

    override fun isReady(): Boolean {
        // The failure is reported here, so a caller only has to stop when this returns false.
        if (!wxApi.isWXAppInstalled) {
            callback?.onFailure(-1001, "您的手机未安装微信,请安装后继续支付！")
            return false
        }
        return super.isReady()
    }

    override fun startPay(extra: Bundle?) {
        val params = (extra?.getSerializable("preOrderInfo") as? ComponentData)?.credential?.params
        // Missing or unparsable params yield null and fail with -1001 before any receiver is
        // registered.
        val order = JsonUtils.fromJson(params, WXPayQuestModel::class.java)
        if (order == null) {
            callback?.onFailure(-1001, "支付参数错误")
            return
        }
        val req = PayReq().apply {
            appId = order.appId
            partnerId = order.partnerId
            prepayId = order.prepayId
            packageValue = order.packageValue
            nonceStr = order.nonceStr
            timeStamp = order.timeStamp
            sign = order.sign
        }
        // The receiver is registered before sendReq, so a quick answer from WeChat cannot arrive
        // before anyone is listening.
        registerResultReceiver()
        wxApi.registerApp(order.appId)
        // A false result means the request never left, so no broadcast will come and the receiver
        // is removed straight away.
        if (!wxApi.sendReq(req)) {
            unregisterResultReceiver()
            callback?.onFailure(-1001, "网络异常，请稍后再试")
        }
    }

    private fun registerResultReceiver() {
        // Removing any earlier receiver first keeps at most one registered, so a repeated payment
        // cannot report twice.
        unregisterResultReceiver()
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Unregistering first makes the receiver one-shot, so a second broadcast finds
                // nothing listening.
                unregisterResultReceiver()
                // A missing extra reads as -1 and counts as a failure.
                val code = intent.getIntExtra("resultCode", -1)
                listener?.onResult(code.toString())
                if (code == 0) {
                    callback?.onSuccess("SUCCESS")
                } else {
                    callback?.onFailure(code, "支付失败")
                }
            }
        }
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver!!, IntentFilter(PAY_FINISH_ACTION))
    }

    /**
     * Does nothing when no receiver is registered, so it can be called repeatedly.
     */
    private fun unregisterResultReceiver() {
        receiver?.let { LocalBroadcastManager.getInstance(activity).unregisterReceiver(it) }
        receiver = null
    }
}
