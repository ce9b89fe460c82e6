/*
 * Reports payment failures to the HiUbt tracking manager, and Java callers can reach it as static
 * methods. Each function builds one event and fills business fields from the error values and from
 * the first order in the aggregate data. It then passes the event to the shared HiUbtManager
 * instance. Exceptions are caught and dropped, so a failed report does not reach the caller.
 */
package com.cytavel.allpay.paycomponent.tracking

import com.cytavel.allpay.paycomponent.model.entity.AggregateData
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.UbtEvent

/**
 * 支付错误上报
 */
object PaymentErrorReporter {

    /** 支付 SDK 错误上报  */
    @JvmStatic
    fun reportError(code: String?, data: AggregateData?) {
        try {
            val event = UbtEvent("apmError_PaySdk", "platform")
            // Business type and channel are added whenever data exists, even with no orders; order
            // ids come only from the first order.
            if (data != null) {
                event.putBusinessInfo("business_line_code", data.businessType)
                event.putBusinessInfo("fund_channels", data.channel)

                val orderInfoList: List<OrderInfoBean>? = data.ordersData
                if (orderInfoList != null && orderInfoList.isNotEmpty()) {
                    event.putBusinessInfo("business_trade_no", orderInfoList[0].orderId)
                    event.putBusinessInfo("order_voucher_no", orderInfoList[0].guid)
                }
            }
            // A null code is sent as an empty string, so the field is always present.
            event.putBusinessInfo("statusCode", code ?: "")
            HiUbtManager.getInstance().trackEvent(event)
        } catch (e: Exception) {
        }
    }

    /** 支付错误上报 */
    @JvmStatic
    fun reportPaymentError(errorCode: String?, errorMsg: String?, data: AggregateData?) {
        try {
            val event = PageViewEvent("platform", "PaymentError")
            event.putBusinessInfo("ApiName", "com.alphapay.paymentOrder.pay")
            event.putBusinessInfo("ErrorCode", errorCode ?: "")
            event.putBusinessInfo("ErrorMsg", errorMsg ?: "")
            // Unlike reportError, business type, amount and channel are sent only when at least
            // one order exists.
            if (data != null && data.ordersData != null && data.ordersData!!.isNotEmpty()) {
                val orderInfo = data.ordersData!![0]
                event.putBusinessInfo("business_trade_no", orderInfo.orderId)
                event.putBusinessInfo("order_voucher_no", orderInfo.guid)
                event.putBusinessInfo("business_line_code", data.businessType)
                event.putBusinessInfo("order_amount", data.amount.toString())
                event.putBusinessInfo("fund_channels", data.channel)
            }
            HiUbtManager.getInstance().trackEvent(event)
        } catch (e: Exception) {
        }
    }
}
