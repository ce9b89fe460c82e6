/*
 * Successor of PayWithSignModel; it is built empty and filled by setting properties, so every
 * field may be null.
 */
package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

class PayWithSignModelV2: Serializable {
    /**
     * Starts as null, while the string fields start empty.
     */
    var orders: List<OrderInfoBean>? = null          //所需支付的单子
    var businessType: String? = ""          //业务线
    var signChannel: String? = ""           //签约渠道号
    var creditModel: String? = ""           //支付模式
    var amount: String? = ""              //支付总金额
    var actionOrigin: String? = ""          //支付来源 （默认为空）
}
