/*
 * Unsigning parameters whose strings all default to empty; Jackson ignores unknown JSON fields
 * when reading it.
 */
package com.cytavel.allpay.sign.model.entity

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class UnSignContractBean : Serializable {
    var sceneType = ""
    var businessType = ""
    var unsignReason = ""
    var actionOrigin = ""
}
