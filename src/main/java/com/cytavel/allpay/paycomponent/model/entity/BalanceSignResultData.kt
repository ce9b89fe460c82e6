/*
 * Holds a signing result parsed from JSON, where unknown fields are ignored and signResult stays
 * null if absent.
 */
package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * @Description 签约结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class BalanceSignResultData : Serializable {

    companion object {

        // 签成功
        const val RESULT_YES = "Y"
        // 签失败
        const val RESULT_NO = "N"

    }


    /**
     * Y N
     */
    var signResult: String? = null

}
