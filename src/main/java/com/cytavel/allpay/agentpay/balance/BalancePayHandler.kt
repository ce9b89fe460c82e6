/*
 * Reports a balance payment's outcome immediately from the pre-order data, with no app switch and
 * no polling.
 */
package com.cytavel.allpay.agentpay.balance

import android.app.Activity
import android.os.Bundle
import com.cytavel.allpay.agentpay.base.PayHandler
import com.cytavel.allpay.paycomponent.model.entity.ComponentData

/**
 * Balance payment: the gateway takes the money from the wallet when the order is confirmed, so the
 * pre-order's status is the result ("success", anything else fails with its message).
 */
class BalancePayHandler(activity: Activity) : PayHandler(activity) {

    override fun startPay(extra: Bundle?) {
        val preOrderInfo = extra?.getSerializable("preOrderInfo") as? ComponentData
        // A missing bundle, pre-order or status compares false and so fails. "Success" and
        // "SUCCESS" both pass because case is ignored.
        if (preOrderInfo?.status.equals("success", ignoreCase = true)) {
            callback?.onSuccess("SUCCESS")
        } else {
            // Failure always uses code -1999, with "" as the message when the pre-order has none.
            callback?.onFailure(-1999, preOrderInfo?.payFailMsg ?: "")
        }
    }
}
