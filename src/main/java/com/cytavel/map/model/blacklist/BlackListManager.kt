/*
 * Keeps one process-wide blacklist in a singleton and answers whether a query matches any entry.
 */
package com.cytavel.map.model.blacklist

object BlackListManager {

    private var blackList = arrayListOf<BlackListItem>()

    fun replaceBlackList(blackList: List<BlackListItem>) {
        this.blackList.apply {
            clear()
            addAll(blackList)
        }
    }

    /**
     * An entry matches when appkey and method are equal, a non-blank businessIdentifier equals the
     * query's, and non-empty versions contain the query version; for example, versions ["1.0"] and
     * query version "2.0" give no match.
     */
    fun hasMatch(blackListQueryItem: BlackListQueryItem): Boolean {
        return blackList.filter {
            it.appkey == blackListQueryItem.appkey
                    && it.method == blackListQueryItem.method
                    && !(
                    it.businessIdentifier.trim().isNotEmpty()
                            && it.businessIdentifier != blackListQueryItem.businessIdentifier
                            || (it.versions.isNotEmpty()
                            && blackListQueryItem.version !in it.versions))
        }.isNotEmpty()
    }

    fun clear() {
        blackList.clear()
    }
}
