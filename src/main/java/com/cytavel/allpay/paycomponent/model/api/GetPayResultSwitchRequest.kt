package com.cytavel.allpay.paycomponent.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.c_2

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Sent under this action name; unknown fields in the JSON are ignored rather than failing the
 * parse.
 */
@ActionValue("com.alphapay.paymentOrder.paymentResultPageQuery")
@JsonIgnoreProperties(ignoreUnknown = true)
class GetPayResultSwitchRequest : c_2() {
    var businessTradeNos: Array<String>? = null
    var paymentSdkVersion = "1.18.0"
}
