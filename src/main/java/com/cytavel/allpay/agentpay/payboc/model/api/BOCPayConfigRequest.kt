package com.cytavel.allpay.agentpay.payboc.model.api

import com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel
import com.cytavel.networking.http.core.ActionValue

/**
 * Asks the gateway for the state of one bank payment (OrderQueryPoller).
 */
@ActionValue("com.alphapay.paymentOrder.singleQuery")
class BOCPayConfigRequest : BaseAllPayApiModel() {
    var guid: String? = ""
    var orderId: String = ""
    var businessType: String = ""
}
