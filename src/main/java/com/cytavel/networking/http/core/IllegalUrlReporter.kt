/*
 * Callback for reporting an illegal URL with an action and message.
 */
package com.cytavel.networking.http.core

interface IllegalUrlReporter {
    fun report(action: String,msg :String)
    companion object Constants {
        val ILLEGAL_URL_EVENT: String = "event_illegal_url" // 非法的url
    }
}
