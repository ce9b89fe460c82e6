/*
 * The callback either reports success with no data or an error code and message.
 */
package com.cytavel.user.service.services.alipayauth.callback

interface AuthCallback {
    fun onSuccess()
    fun onError(errorCode: Int, errorMsg: String)
}
