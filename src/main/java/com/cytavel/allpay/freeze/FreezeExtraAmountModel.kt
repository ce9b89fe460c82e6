package com.cytavel.allpay.freeze

import java.io.Serializable

/**
 * 冻结金额详细和使用金额详情，包含实际冻结金额和实际使用金额
 */
class FreezeExtraAmountModel : Serializable {

	/**
	 * 评估费用
	 */
	var assessmentAmount: String? = ""
	
	
	/**
	 * 取消冻结时，流转为实际费用 = 原有实际费用 + 预计行程费用，异步传递
	 */
	var chargeAmount: String? = ""
	
	
	/**
	 * 实际交押金金额
	 */
	var depositAmount: String? = ""
}
