/*
 * Signing parameters: the scene type defaults to "RIDE", the other strings default to empty, and
 * unknown JSON fields are ignored.
 */
package com.cytavel.allpay.sign.model.entity

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class SignContractBean : Serializable {
    var needLoadingView: Boolean = false
    var sceneType: String = "RIDE"
    var businessType: String = ""
    var signChannel: String = ""
    var creditModel: String = ""
    var actionOrigin: String = ""
    var memo: String = ""
    /**
     * Nullable but defaults to empty, so readers can meet either null or "".
     */
    var paySignOrderNo: String? = ""
}
