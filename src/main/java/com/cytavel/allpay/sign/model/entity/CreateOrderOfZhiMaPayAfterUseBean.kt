/*
 * Created pay-after-use order holding the voucher number and amount as strings, both empty by
 * default.
 */
package com.cytavel.allpay.sign.model.entity

import java.io.Serializable

class CreateOrderOfZhiMaPayAfterUseBean : Serializable {
    var orderVoucherNo: String = ""
    var orderAmount: String = ""
    /**
     * True only when both strings are non-empty; for example, voucher "V1" with amount "" gives
     * false.
     */
    fun isAvailable(): Boolean {
        return orderVoucherNo.isNotEmpty() && orderAmount.isNotEmpty()
    }
}
