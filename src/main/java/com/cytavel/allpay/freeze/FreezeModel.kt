package com.cytavel.allpay.freeze

import com.cytavel.allpay.init.AllPayConfigManager
import java.io.Serializable

/**
 * 签约参数请求对象
 */
class FreezeModel : Serializable {

	/*
		冻结扩展信息：实际行程费用和押金
	 */
	var freezeExtraAmount: FreezeExtraAmountModel? = null


	/*
		订单凭证号
	 */
	var freezeOrderVoucherNo: String = ""


	/*
		冻结金额
	 */
	var freezeAmount: String = ""


	/*
		冻结方式，1.固定 2 单向流水 3 双向流水
	 */
	var freezeModel: String = ""


	/*
		支付渠道
	 */
	var channelCode: String = ""


	/*
		签约参数请求：风控ID，编码对应风控方案
	 */
	var riskSchemeId: String? = ""


	/*
		城市编码
	 */
	var cityCode: String? = AllPayConfigManager.config?.locationProvider?.getCity()


	/*
		区域编码
	 */
	var adCode: String? = AllPayConfigManager.config?.locationProvider?.getAdName()


}
