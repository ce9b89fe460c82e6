/*
 * Serializable payment request holding orders, amount and extras; the useClientBizType and
 * selectBundleSale flags default to "N", and extras starts as an empty map.
 */
package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

class PayModel : Serializable {
    var orders: List<OrderInfoBean>? = null
    var businessType: String? = ""
    var scene: String? = ""
    var amount: String? = ""
    var useClientBizType: String? = "N"
    var extras: HashMap<String, Any?>? = HashMap<String, Any?>()
    var selectBundleSale: String? = "N"
}
