package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * @Description 支付组件回调数据体
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ComponentData: Serializable {
    /**
     * 支付渠道
     */
    var channel: String = ""

    /**
     * 支付状态
     */
    var status: String = ""

    /**
     * 组件原访地址
     */
    var originUrl: String = ""

    /**
     * guid
     */
    var guid: String = ""

    /**
     * 支付凭证
     */
    var credential: CredentialData? = null

    /**
     * 状态
     */
    var state: String = ""

    /**
     * 扩展数据
     */
    var extension: Any? = null

    /**
     * 额外字段
     */
    var extra: Map<String, String>? = null

    /**
     * 订单信息
     */
    var orders: List<OrderInfoBean>? = null

    /**
     * 支付失败状态的操作提示文案
     */
    var payFailMsg: String ?= ""

}
