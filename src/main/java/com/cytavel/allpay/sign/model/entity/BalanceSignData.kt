/*
 * Balance signing response holding the progress status, signing URL and failure reason, each null
 * when the response omits it.
 */
package com.cytavel.allpay.sign.model.entity

import java.io.Serializable

class BalanceSignData : Serializable {
    /**
     * 签约进度
     */
    var applyStatus: String? = null

    /**
     * 签约链接
     */
    var signUrl: String? = null

    /**
     * 签约失败原因
     */
    var failReason: String? = null
}
