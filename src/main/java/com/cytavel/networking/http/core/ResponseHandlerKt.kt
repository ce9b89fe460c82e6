/*
 * Suspending extensions that await a Deferred HiResponse and always return a HiResponse, letting
 * no exception escape except cancellation of the caller itself. awaitResponse and
 * awaitResponseWithListener both delegate to handleResponse. handleResponse may notify a listener
 * on the main thread, and otherwise passes the response through.
 */
package com.cytavel.networking.http.core

import com.cytavel.networking.http.core.callback.ApiFailedCallback
import com.cytavel.networking.http.core.callback.BaseCallback
import com.cytavel.networking.http.core.callback.LoginExpiredCallback
import com.cytavel.networking.http.exception.DataErrorException
import com.cytavel.networking.http.exception.HttpErrorCodeException
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import retrofit2.HttpException

@Suppress("UNCHECKED_CAST")
suspend fun <T> Deferred<HiResponse<T>>.awaitResponse(): HiResponse<T> {
    // No listener is passed, so token errors and API failures are returned without any callback.
    return handleResponse(null, false, false, false, false)
}

// 当需要监听登录过期、接口失败时使用此方法
@Suppress("UNCHECKED_CAST")
suspend fun <T> Deferred<HiResponse<T>>.awaitResponseWithListener(
    listener: BaseCallback? = null
): HiResponse<T> {
    return handleResponse(listener, false, false, false, false)
}

// 核心处理方法
suspend fun <T> Deferred<HiResponse<T>>.handleResponse(
    listener: BaseCallback? = null,
    isNotTokenErrorReq: Boolean,
    isNotApiFailedReq: Boolean,
    isNotDelayReq: Boolean,
    isMock: Boolean
): HiResponse<T> {
    return try {
        val response = await()
        // The token-error check comes first, so a response that is also API-failed only triggers
        // notLoginOrTokenInvalid.
        when {
            response.isTokenError() -> {
                // Callbacks run on Dispatchers.Main. A listener that lacks the matching interface
                // makes the as? cast yield null, and nothing is called.
                withContext(Dispatchers.Main) {
                    (listener as? LoginExpiredCallback)?.notLoginOrTokenInvalid()
                }
            }

            response.isApiFailed() -> {
                withContext(Dispatchers.Main) {
                    (listener as? ApiFailedCallback)?.onApiFailed(response.code, response.msg)
                }
            }
        }
        response
    } catch (e: Exception) {
        // If the calling coroutine is cancelled, ensureActive rethrows so cancellation propagates.
        // A cancelled Deferred with a still-active caller falls through to CODE_OTHER_ERROR.
        if (e is CancellationException) currentCoroutineContext().ensureActive()
        e.printStackTrace()
        HiResponse<T>().apply {
            // Example: a SocketTimeoutException is an IOException and maps to CODE_NETWORK_ERROR.
            code = when (e) {
                is DataErrorException -> ResultCode.CODE_DATA_ERROR
                is HttpException, is IOException, is HttpErrorCodeException -> ResultCode.CODE_NETWORK_ERROR
                else -> ResultCode.CODE_OTHER_ERROR
            }
            msg = ""
            isException = true
        }
    }
}
