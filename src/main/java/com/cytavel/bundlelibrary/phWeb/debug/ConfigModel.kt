/*
 * Holds one debug row: a key, a value of any type and a description.
 */
package com.cytavel.bundlelibrary.phWeb.debug

data class ConfigModel(
        var key: String,
        var value: Any,
        var desc: String
)
