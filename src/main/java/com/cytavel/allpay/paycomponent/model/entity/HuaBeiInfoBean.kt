/*
 * Describes one installment option: the count, fee flag and rate, per-installment principal,
 * interest and total, plus selection state and fee percentage, mostly held as strings.
 */
package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Unknown JSON properties are ignored when Jackson maps into this bean.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class HuaBeiInfoBean : Serializable {
    /**
     * （1）分期数
     */
    var fqNum: String = ""

    /**
     * （2）该期数是否有手续费
     */
    var hasFee: String = ""

    /**
     * （3）手续费率（边际费率）
     */
    var feeRate: String = ""

    /**
     * （4）每期本金（元）
     */
    var eachPrin: String = ""

    /**
     * （5）每期利息（元）
     */
    var eachFee: String = ""

    /**
     * （6）每期本息（元）
     */
    var prinAndFee: String = ""

    /**
     * 该GRP华呗期数选中状态
     */
    var selected: Boolean? = false

    /**
     * 该GRP华呗期数的手续费比例
     */
    var fqSellerPercent: String? = "0"
}
