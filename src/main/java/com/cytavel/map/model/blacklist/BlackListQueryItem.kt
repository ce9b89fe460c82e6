/*
 * Lookup key for hasMatch; a null version matches only entries that have no versions.
 */
package com.cytavel.map.model.blacklist

data class BlackListQueryItem(
    var appkey: String = "",
    var method: String = "",
    var businessIdentifier: String = "",
    var version: String? = ""
)
