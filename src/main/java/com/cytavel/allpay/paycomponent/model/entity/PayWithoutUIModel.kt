/*
 * Mutable request for paying orders without a payment screen: amount, orders, channel, return
 * path, and optional installment, marketing and extension data. Fields start as empty strings, an
 * empty list, false or null, so callers fill only what their flow needs.
 */
package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

class PayWithoutUIModel:Serializable {
        var businessType: String = ""           //业务线
        var amount: String = ""                 //支付总金额
        var orders: List<OrderInfoBean> = listOf()         //所需支付的单子
        var channel: String = ""                //渠道号
        var path: String? = ""                   //回跳地址
        var userName: String? = ""               //用户名
        var payProjectGuid: String? = ""         //支付项目guid
        var frontPageId: String? = ""            //前端页面id
        var signChannel:String? = ""             //签约渠道号
        /**
         * This is the only string field with a non-empty default.
         */
        var creditModel:String? = "normal"       //支付模式，默认normal
        var marketingActivityId: String? = ""    //营销活动id
        /**
         * Serializing this object only succeeds if every value in this map is serializable.
         */
        var extension: HashMap<String, Any>? = hashMapOf() //扩展业务字段
        var businessLineCode:String ?= null     //消费业务线编号
        var fqNum:String ?= null                //分期支付 选择的分期期数
        var fqSellerPercent:String ?= null      //商家贴息比率
        var payAndGranted: Boolean = false      //是否既支付又授权
        var actionOrigin:String? = ""            //支付来源 （默认为空）
}
