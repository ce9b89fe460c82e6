/*
 * Receives the result of an account auth request: an AccountAuthInfo on success, or an error code
 * and message.
 */
package com.cytavel.user.service.services.account.userinfo.callback

import com.cytavel.user.service.services.account.userinfo.model.entity.AccountAuthInfo

interface AccountAuthCallback {

    fun onSuccess(info: AccountAuthInfo)

    fun onFailure(code: Int, msg: String)

}
