/*
 * Reports whether the user is logged in, or a failure code and message.
 */
package com.cytavel.user.service.services.account.userinfo.callback

interface LoginResultCallback {

    fun onFailure(code: Int, msg: String)

    fun onResult(isLogin: Boolean)
}
