/*
 * Groups the inputs for opening a particular cashier: the orders to pay, the business type and
 * scene, the amount, location codes, channel settings and display options. Most fields default to
 * empty strings or zero rather than null. It is Serializable so it can be passed whole.
 */
package com.cytavel.allpay.paycomponent.model.api

import com.cytavel.allpay.paycomponent.model.entity.DisplayModeEnum
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean

import java.io.Serializable
import java.util.HashMap

/**
 * 特定收银台
 */
class StandardCashierRequest : Serializable{

	/**
	 * 业务参数扩展包
	 */
	var paramsExt: HashMap<String, Any>? = null

	var payList:MutableList<OrderInfoBean>? = null

	// 推荐协议 0 否|1 是
	var recommendAgreement: Int = 0

	var businessType: String = ""

	var businessScene: String = ""

	// 服务费总额
	var payMoney: String = "0"

	// 是否需要一金支付，默认不支持
    var needSpecialPay: Boolean? = false

	// 扫码支付：城市编码
	var adCode:String? = ""

	var cityCode:String? = ""

	// 默认支付通道设置，支付通道检索接口使用
	var defaultChannelSetting: String? = ""

	// 授信关联模式
	var creditModel: String = ""

	// 是否需要执行签约操作
	var signChannel: String = ""

	/**
	 * 支付标题（默认：付款金额）
	 */
	var title: String? = "付款金额"

	var subTitle: String? = ""

	var frontPageId: String? = ""

	/**
	 * This is the only enum-typed field here, and it stays null until assigned.
	 */
	var displayMode: DisplayModeEnum? = null

}
