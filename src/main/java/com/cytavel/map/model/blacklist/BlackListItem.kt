/*
 * One rule: an empty business identifier or an empty versions list matches any value.
 */
package com.cytavel.map.model.blacklist

data class BlackListItem(
    var appkey: String = "",
    var method: String = "",
    var businessIdentifier: String = "",
    var versions: List<String> = arrayListOf()
)
