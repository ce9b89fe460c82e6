/*
 * Finishes a pre-ordered payment described by a ComponentData stored in the Bundle under
 * "preOrderInfo". A status of success or fail is passed straight to the callback. Any other status
 * shows a checking dialog and polls the first order through OrderQueryPoller. Poll results are
 * dropped once the host Activity is finishing or destroyed, and the dialog is dismissed before the
 * callback fires.
 */
package com.cytavel.allpay.agentpay.bank

import android.app.Activity
import android.os.Bundle
import com.cytavel.allpay.R
import com.cytavel.allpay.agentpay.base.PayHandler
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.helper.LoadingController
import com.cytavel.allpay.paycomponent.polling.OrderQueryPoller
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import java.lang.ref.WeakReference

class PreOrderPayHandler(activity: Activity) : PayHandler(activity) {

    /**
     * Set only on the polling path; both poll callbacks dismiss it before reporting.
     */
    private var loadingDialog: LoadingController? = null

    var hostActivity: Activity

    init {
        this.hostActivity = activity
    }

    /**
     * Guards the poll callbacks so no dialog or string work touches an Activity that is finishing
     * or destroyed.
     */
    private fun isActivityGone(activity: Activity): Boolean {
        return activity.isDestroyed || activity.isFinishing
    }

    override fun startPay(extra: Bundle?) {
        // A missing Bundle or a missing "preOrderInfo" entry returns silently, and no callback
        // fires.
        if (extra == null) return
        val ext = extra.getSerializable("preOrderInfo")
        if (ext == null) return

        // The cast throws ClassCastException if the stored value is not a ComponentData.
        val preOrderInfo = ext as ComponentData
        val preOrderPayStatus = preOrderInfo.status
        if (preOrderPayStatus.equals("success", ignoreCase = true)) {
            //免拉起支付
            if (callback != null) {
                callback?.onSuccess("SUCCESS")
            }
        } else if (preOrderPayStatus.equals("fail", ignoreCase = true)) {
            //免拉起支付返回失败的回调
            if (callback != null) {
                // Failure uses the fixed code -1999, and the message is empty when payFailMsg is
                // null.
                callback?.onFailure(-1999, preOrderInfo.payFailMsg ?: "")
            }
        } else {
            val orders: List<OrderInfoBean?>? = preOrderInfo.orders
            // Only the first order is polled; a null list leaves orderInfoBean null, so null
            // business type, order id and guid are passed on.
            val orderInfoBean = orders?.get(0)

            loadingDialog = LoadingController(hostActivity)
            loadingDialog?.showText(hostActivity.getString(R.string.all_pay_pay_checking))
            // The poll count falls back to 3 when any link in the config chain is null.
            val maxPollCount = AllPayConfigManager.config?.runtime?.channelConfigProvider?.maxPollCount ?: 3
            //轮询订单
            OrderQueryPoller(WeakReference(hostActivity)).queryOrder(
                preOrderInfo.channel,
                maxPollCount,
                orderInfoBean?.businessType ?: null,
                3000,
                orderInfoBean?.orderId ?: null,
                orderInfoBean?.guid ?: null,
                {
                    if (isActivityGone(hostActivity)) {
                        return@queryOrder
                    }
                    loadingDialog?.dismissText()
                    if (callback != null) {
                        callback?.onSuccess("SUCCESS")
                    }
                }
            ) { code, message ->
                if (isActivityGone(hostActivity)) {
                    return@queryOrder
                }
                loadingDialog?.dismissText()
                if (callback != null) {
                    callback?.onFailure(
                        code,
                        hostActivity.getString(R.string.all_pay_error_text)
                    )
                }
            }
        }
    }

}
