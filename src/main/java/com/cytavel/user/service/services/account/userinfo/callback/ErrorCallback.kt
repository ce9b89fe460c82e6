/*
 * Callback whose success carries no data, while failure passes a code and message.
 */
package com.cytavel.user.service.services.account.userinfo.callback

interface ErrorCallback {
    fun onSuccess()
    fun onFailure(code: Int, msg: String)
}
