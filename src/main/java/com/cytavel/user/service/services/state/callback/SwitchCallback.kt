/*
 * A callback that signals when a switch starts, or when it fails with a code and a message.
 */
package com.cytavel.user.service.services.state.callback

interface SwitchCallback {
    fun onStart()
    fun onFail(errorCode: Int, errorMsg: String)
}
