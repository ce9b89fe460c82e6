/*
 * Carries the parameters for fetching payment channels, adding its own fields to those inherited
 * from BaseAllPayApiModel, and is Serializable so it can be passed whole. The orders to pay go in
 * orders. The marketing mode uses scene, payProjectGuid and waitPayGuid together. The bundle-sale
 * flags are held as strings, not booleans.
 */
package com.cytavel.allpay.paycomponent.model.api

import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.networking.http.core.ActionValue

import java.io.Serializable

/**
 * @description 收银台支付通道请求对象
 *
 * 独立购买库存
 *  订单被指定
 *  title、需支付的 订单号（orders）、businessType
 *  场景1：scene（默认OTHER），adCode、cityCode
 *  场景2：scene（MARKETING_ORDER）、payProjectGuid（支付项目id-支付中台）、waitPayGuid（营销中台的订单号）
 *
 *  购买库存是否按库存绑定打包销售
 *  selectBundleSale =  true（用户选中按库存绑定销售） || false（没选）
 *
 *  订单是否存在库存绑定打包销售-可用优惠券
 *  hasBundleSaleInfo =  true（存在） || false（不存在）。
 *
 */
@ActionValue("com.alphapay.getPayChannel")
class NewPayTypeListRequest : BaseAllPayApiModel(), Serializable {
    var orderId: String? = null
    var businessType: String? = null
    var adCode: String? = null
    var cityCode: String? = null
    /**
     * Free-form string pairs sent alongside the fixed fields; null until a caller sets it.
     */
    var extraInfos: Map<String, String>? = null

    /** 独立购买 订单被指定逻辑 **/
    var orders: List<OrderInfoBean>? = null

    /**  营销中台支付模式请求参数   */
    // 从营销中台【获取支付通道】接口扩展参数里获取
    var payProjectGuid: String? = null

    // 从营销中台【获取支付通道】接口扩展参数里获取
    var waitPayGuid: String? = null

    // 营销中台支付模式 定值
    var scene: String? = null

    // 优惠券价格是否参与 “应付总价” 的计算，优惠券需作用于商品，需要和商品价格同时传到核心单去计算，而现在是下单之前进行，所以需要当前参数
    var selectBundleSale: String? = null

    // 订单是否存在库存绑定打包销售-可用优惠券，对应类属性【hasBundleSaleInfo】
    var hasBundleSaleInfo: String? = null

    /**
     * Mutable so voucher numbers can be added after the request is built; null until set.
     */
    var voucherNos: MutableList<String>? = null

    //    拉起应用标识；
    //    0：表示未拉起第三方应用；
    //    支付宝（1）
    var alipayInstallFlag: String? = null

    var currentSdkVersion: String? = null

    /**
     * Starts as an empty string rather than null, unlike the fields declared before it.
     */
    var clientStyleType: String? = ""

    /**
     * Amount is kept as text and defaults to an empty string.
     */
    var amount: String? = ""

    var displayMode: String? = null
    /**
     * 来源
     */
    var actionOrigin : String? = ""

    /**
     * 朋友企业标识（支付通道使用）
     */
    var useClientBizType: String? = null
}
