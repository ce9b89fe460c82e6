package com.cytavel.allpay.agentpay.payboc.model.entity

import java.io.Serializable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * The state of one bank payment: payStatus 1 is paid, anything else is not (yet).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class BocPayResultBean : Serializable {
    var payStatus: Int = 0
}
