/*
 * Wraps the list of blacklist entries, which defaults to an empty list.
 */
package com.cytavel.map.model.blacklist

import java.util.ArrayList

data class BlackListData(
    var blacklist: ArrayList<BlackListItem> = arrayListOf()
)
