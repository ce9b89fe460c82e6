/*
 * Carries the parameters of a pre-auth freeze call, with the ActionValue annotation binding the
 * class to that action. Amounts, order number and mode are strings that default to empty, and the
 * extra amount defaults to null.
 */
package com.cytavel.allpay.freeze.model.api

import com.cytavel.allpay.freeze.FreezeExtraAmountModel
import com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue("alphapay.preauth.freeze")
class FreezeRequest : BaseAllPayApiModel() {

    /**
     * 额外冻结金额
     */
    var freezeExtraAmount: FreezeExtraAmountModel? = null

    /**
     * 冻结订单号
     */
    var freezeOrderVoucherNo: String = ""

    /**
     * 冻结金额
     */
    var freezeAmount: String = ""

    /**
     * 冻结方式
     */
    var freezeModel: String = ""

    var channelCode: String = ""

    /**
     * Nullable, yet starts as an empty string, not null.
     */
    var riskSchemeId: String? = ""

    var cityCode: String? = ""

    var adCode: String? = ""
}
