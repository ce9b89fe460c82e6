/*
 * Serializable per-order entry of a payment result, with all three strings empty by default.
 */
package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

data class PayResultOrderInfo(
    var businessTradeNo: String? = "",
    var orderVoucherNo: String? = "",
    var businessType: String? = ""
) : Serializable
