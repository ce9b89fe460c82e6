/*
 * Holds a view's id, type and optional error message and rect; toMap copies them into a string
 * map, omitting optional fields that are null.
 */
package com.cytavel.hb.web.hybridui.core

data class EventModel(
    val viewId: String,
    val viewType: String,
    val errorMsg: String? = null,
    val rect: String? = null
) {
    fun toMap(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["viewType"] = viewType
        params["viewId"] = viewId
        errorMsg?.let {
            params["errorMsg"] = it
        }
        rect?.let {
            params["rect"] = it
        }
        return params
    }
}
