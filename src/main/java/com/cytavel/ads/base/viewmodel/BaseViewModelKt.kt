/*
 * Sends a possibly null HiResponse to callbacks: null gives onError with code -1, success passes
 * data to onSuccess, and any other response passes its code and message, or a placeholder text, to
 * onError.
 */
package com.cytavel.ads.base.viewmodel

import com.cytavel.networking.http.core.HiResponse

fun <T> handleResponse(
    response: HiResponse<T>?,
    onSuccess: ((T) -> Unit)?,
    onError: ((code: Int, message: String) -> Unit)?
) {
    if (response == null) {
        onError?.invoke(-1, "加载失败 HiResponse is null")
        return
    }
    if (response.isSuccess) {
        onSuccess?.invoke(response.data)
    } else {
        val msg = response.msg ?: "message is null"
        onError?.invoke(response.code, msg)
    }
}
