/*
 * Holds the trade numbers whose payment result is queried, plus the SDK version sent with them;
 * Jackson skips unknown properties when reading it.
 */
package com.cytavel.allpay.paycomponent.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("com.alphapay.paymentOrder.paymentResultPageQuery")
@JsonIgnoreProperties(ignoreUnknown = true)
class GetPayResultSwitchRequest : BaseRequest() {
    var businessTradeNos: Array<String>? = null
    /**
     * Type is inferred as non-null String, so it always carries this fixed default unless
     * reassigned.
     */
    var paymentSdkVersion = "1.18.0"
}
