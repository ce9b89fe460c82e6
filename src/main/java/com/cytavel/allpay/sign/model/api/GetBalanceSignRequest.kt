/*
 * Balance signing request whose fields all have defaults, so it can be sent as built; Jackson
 * skips unknown properties when it deserializes this class.
 */
package com.cytavel.allpay.sign.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 描述：账务通签约
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ActionValue("com.alphapay.authSignApply")
class GetBalanceSignRequest : BaseRequest() {
    var currentSdkVersion = "1.18.0"

    var actionOrigin: String? = "StandardCashier"

    var returnUrl = "exampleapp://app.example/settlebalance/sign/success"
}
