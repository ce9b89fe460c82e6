package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

/**
 * @Description 订单信息
 */
data class OrderInfoBean (

        /**
         * 订单金额
         */
        var amount: String = "",

        /**
         * 订单号,唯一标识,
         */
        var guid: String = "",

        /**
         * 支付方式，
         */
        var type: String = "1",

        /**
         * 业务类型
         */
        var businessType: String = "",

        /**
         * 业务主订单号
         */
        var orderId: String = ""


):Serializable {
    /**
     * 计费类型
     */
    var chargeType: String = ""



}
