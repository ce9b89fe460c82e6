/*
 * Parsed by Jackson with unknown keys ignored. text and color stay null when absent, and bold
 * defaults to false.
 */
package com.cytavel.allpay.sign.model.entity

import java.io.Serializable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * One text segment of the balance-sign dialog's content: its text, colour ("#RRGGBB") and weight.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class BalanceSignContentTextModel : Serializable {
    var text: String? = null
    var color: String? = null
    var bold: Boolean = false
}
