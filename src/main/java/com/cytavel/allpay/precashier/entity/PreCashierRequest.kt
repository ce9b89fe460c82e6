/*
 * Carries the pre-cashier call parameters; strings default to empty and orders to null until the
 * caller sets them.
 */
package com.cytavel.allpay.precashier.entity

import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean

class PreCashierRequest {
    var payProjectGuid: String = ""
    var clientStyleType: String = ""
    var businessType: String = ""
    var callPageId: String = ""
    var orders: MutableList<OrderInfoBean>? = null
    /** 场景 */
    var scene: String = ""
    /** 金额 */
    var amount: String = ""
}
