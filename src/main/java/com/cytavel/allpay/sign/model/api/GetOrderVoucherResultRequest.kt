/*
 * Queries an order voucher's result by orderVoucherNo, which stays an empty string until a caller
 * sets it.
 */
package com.cytavel.allpay.sign.model.api

import com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel
import com.cytavel.networking.http.core.ActionValue

// 查询订单凭证结果
@ActionValue("alphapay.ordervoucher.query")
class GetOrderVoucherResultRequest : BaseAllPayApiModel() {
    var orderVoucherNo: String = ""
}
