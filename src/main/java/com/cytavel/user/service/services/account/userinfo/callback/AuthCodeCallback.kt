/*
 * Receives the result of an auth code request: a UserAuthCodeInfo, or an error code and message.
 */
package com.cytavel.user.service.services.account.userinfo.callback

import com.cytavel.user.service.services.account.userinfo.model.entity.UserAuthCodeInfo

interface AuthCodeCallback {

    fun onSuccess(info: UserAuthCodeInfo)

    fun onFailure(code: Int, msg: String)

}
