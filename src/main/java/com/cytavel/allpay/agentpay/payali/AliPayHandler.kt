/*
 * Runs the blocking Alipay SDK call on a worker thread and posts the result map back to the main
 * thread. There, onPayResult reports the raw status to listener and the outcome to callback.
 */
package com.cytavel.allpay.agentpay.payali

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.cytavel.allpay.agentpay.base.PayHandler
import com.cytavel.allpay.paycomponent.model.entity.ComponentData

/**
 * Pays (or freezes) through the Alipay SDK with the order string in the pre-order's credential
 * params. Alipay's resultStatus 9000 is success; any other status is the failure code.
 */
class AliPayHandler(activity: Activity) : PayHandler(activity) {

    override fun startPay(extra: Bundle?) {
        val orderInfo = (extra?.getSerializable("preOrderInfo") as? ComponentData)?.credential?.params
        if (orderInfo.isNullOrEmpty()) {
            callback?.onFailure(-1001, "支付参数错误")
            return
        }
        // The handler is bound to the main looper, so results arrive on the main thread wherever
        // startPay was called from.
        val mainHandler = Handler(Looper.getMainLooper())
        // payV2 blocks until Alipay returns, so it runs off the main thread.
        Thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            mainHandler.post { onPayResult(result) }
        }.start()
    }

    private fun onPayResult(result: Map<String, String>?) {
        // A null map or a missing resultStatus yields "", which is not "9000" and so fails.
        val status = result?.get("resultStatus").orEmpty()
        listener?.onResult(status)
        if (status == "9000") {
            callback?.onSuccess(result?.get("result").orEmpty())
        } else {
            // A missing or non-numeric status becomes -1999. For example, "6001" fails with code
            // 6001 and Alipay's memo as the message.
            callback?.onFailure(status.toIntOrNull() ?: -1999, result?.get("memo").orEmpty())
        }
    }
}
