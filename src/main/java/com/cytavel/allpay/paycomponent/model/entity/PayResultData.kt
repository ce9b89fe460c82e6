/*
 * Serializable payment outcome with per-order entries, a success flag defaulting to false, and
 * amounts.
 */
package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

class PayResultData : Serializable {
    var orders: List<PayResultOrderInfo>? = null
    var result: Boolean = false
    var realAmount: String? = ""
    var discountAmount: String? = ""
}
