package com.cytavel.map.model.blacklist

/**
 * Body (arg0) of the front blacklist query: method, version and extra filters.
 */
data class BlackListArgs(
    var method: String = "",
    var version: String = "",
    var extra: String = ""
)
