/*
 * Holds one serializable key-value pair, both empty strings by default.
 */
package com.cytavel.bundlelibrary.phWeb.model

import java.io.Serializable

data class Header(
    var key: String = "",
    var value: String = ""
) : Serializable {
}
