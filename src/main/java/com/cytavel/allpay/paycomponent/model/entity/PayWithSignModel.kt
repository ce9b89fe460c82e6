/*
 * Deprecated sign-and-pay request: business line, sign channel, credit mode, total amount as text
 * and the orders to pay.
 */
package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

/**
 * PayWithSignModelV2 carries the same data in nullable, settable properties.
 */
@Deprecated("使用 PayWithSignModelV2 ")
data class  PayWithSignModel(
    var businessType: String,               //业务线
    var signChannel:String,              //签约渠道号
    var creditModel:String,             //支付模式
    var payMoney:String,                 //支付总金额
    var actionOrigin:String ?="",           //支付来源 （默认为空）
    var payList: List<OrderInfoBean>

): Serializable
