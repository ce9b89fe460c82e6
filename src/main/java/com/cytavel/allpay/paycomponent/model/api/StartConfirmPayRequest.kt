/*
 * Holds what is needed to start payment confirmation around the required channelData, plus the
 * orders, amount, location, credit and marketing fields. Only channelData must be supplied at
 * construction. Every other field is a mutable property with a default, so callers fill in just
 * what the flow needs.
 */
package com.cytavel.allpay.paycomponent.model.api

import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean

import java.io.Serializable
import java.util.HashMap

/**
 * 调起确认支付请求对象
 */
class StartConfirmPayRequest(
    //支付通道信息 （从上一步 获取到的支付公式里拿到）
    var channelData: PayTypeBean
): Serializable {
    /**
     * Inferred as non-null String, empty by default.
     */
    var businessType = ""

    var businessScene = ""

    // 朋友支付标识（活动使用）
    var marketingActivityId: String? = null

    var payMoney: String = "0"

    // 扫码支付：城市编码
    var adCode:String? = ""

    var cityCode:String? = ""

    // 授信关联模式
    var creditModel: String = ""

    // 是否需要执行签约操作
    var signChannel: String = ""

    // 获取 支付通道 授权号
    var channelCode: String = ""

    // 本次支付订单
    var payList: MutableList<OrderInfoBean>? = null

    // 支付公式请求的 营销中台支付信息流水号 （拍脸支付 打通 营销中台活动需要使用）
    var payProjectGuid : String? = null

    var frontPageId : String? = null

    /**
     * Plain non-null Boolean that defaults to false.
     */
    var isPayAndGranted: Boolean = false

    /**
     * 业务参数扩展包
     */
    var paramsExt: HashMap<String, Any>? = null

    var alipayOperationInfo: String? = null
}
