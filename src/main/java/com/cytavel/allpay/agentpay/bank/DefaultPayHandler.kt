/*
 * Hands a bank payment to whatever app opens the pre-order's url, then starts a poller that
 * reports the order's state through callback. The bank-specific handlers inherit this behaviour
 * unchanged.
 */
package com.cytavel.allpay.agentpay.bank

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.cytavel.allpay.agentpay.base.PayHandler
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.polling.OrderQueryPoller
import java.lang.ref.WeakReference

/**
 * Bank payment: opens the bank's pay page or app at the pre-order's credential url, then polls the
 * gateway for the order's state.
 */
open class DefaultPayHandler(activity: Activity) : PayHandler(activity) {

    override fun startPay(extra: Bundle?) {
        val preOrderInfo = extra?.getSerializable("preOrderInfo") as? ComponentData
        // The credential url is used unless it is null or empty. For example, a credential url of
        // "" with originUrl set opens originUrl.
        val url = preOrderInfo?.credential?.url?.takeIf { it.isNotEmpty() } ?: preOrderInfo?.originUrl
        if (preOrderInfo == null || url.isNullOrEmpty()) {
            callback?.onFailure(-1001, "支付参数错误")
            return
        }
        try {
            // If no app can open the url, the payment fails with -1001 and polling never starts.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            callback?.onFailure(-1001, "未找到可打开支付链接的应用")
            return
        }
        // Only the first order is queried. With no orders, businessType, orderId and guid are all
        // passed as null.
        val order = preOrderInfo.orders?.firstOrNull()
        // The poll limit comes from the channel config and falls back to 3 when any link in that
        // chain is null.
        val maxPollCount = AllPayConfigManager.config?.runtime?.channelConfigProvider?.maxPollCount ?: 3
        // Polling starts right after the url is opened, not when the user returns. The poller
        // holds the activity only weakly.
        OrderQueryPoller(WeakReference(activity)).queryOrder(
            preOrderInfo.channel, maxPollCount, order?.businessType, 3000, order?.orderId, order?.guid,
            { callback?.onSuccess("SUCCESS") },
            { code, msg -> callback?.onFailure(code, msg) }
        )
    }
}
