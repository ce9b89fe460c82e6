/*
 * Order voucher query result; Jackson ignores unknown fields, the amount and type stay null when
 * missing, and every other field falls back to an empty string.
 */
package com.cytavel.allpay.sign.model.entity

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class OrderVoucherResultData : Serializable {
    var orderVoucherAmount: Double? =null
    var orderVoucherType: Int? =null
    var mainAccountId: String = ""
    var globalId: String = ""
    var orderVoucherNo: String = ""
    var businessOperateCode: String = ""
    var businessTradeNo: String = ""
    var orderStatus: String = ""
    var accessCode: String = ""
    var businessType: String = ""
    var chargeType: String = ""
    var orderTime: String = ""
    var paymentVersion: String = ""
}
