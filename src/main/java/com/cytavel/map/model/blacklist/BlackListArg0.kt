/*
 * Request argument holding app key, method and platform, each defaulting empty.
 */
package com.cytavel.map.model.blacklist

data class BlackListArg0(
    var appKey: String = "",
    var method: String = "",
    var platform: String = ""
)
