/*
 * Describes a tappable text link, read by Jackson with unknown properties ignored; RichTextView
 * attaches it through LinkClickSpan when whole-view clicking is off.
 */
package com.cytavel.vehicle.ui.richtextview

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class TextClickLink(
    var isNeedCallback: Boolean = false,
    var textLinkUrl: String = "",
    var contentDict: Map<String, String>? = null
) : Serializable {
    fun getIsNeedCallback(): Boolean = isNeedCallback
}
