package com.cytavel.networking.http.core.callback

/** 串联Api回调错误码*/
interface ApiFailedCallback : BaseCallback {

    /**
     * Callback with code and message.
     *
     * @param code error code
     * @param msg error message
     */
    fun onApiFailed(code: Int, msg: String)
}
