/*
 * Suspending wrappers that await a Retrofit Call or a Deferred HiResponse through the networking
 * core's awaitWithConfig and awaitResponseWithListener, passing the optional listener along. Each
 * returns the awaited result as received.
 */
package com.cytavel.magiccube.v2.net

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitResponseWithListener
import com.cytavel.networking.http.core.awaitWithConfig
import com.cytavel.networking.http.core.callback.BaseCallback
import kotlinx.coroutines.Deferred
import retrofit2.Call

suspend fun <T> Call<T>.awaitResponse(
    listener: BaseCallback? = null,
    requestUrl: String
): T {
    val startTime = System.currentTimeMillis()
    return awaitWithConfig(listener).let {
        it is HiResponse<*>
        it
    }
}

suspend fun <T> Deferred<HiResponse<T>>.awaitResponse(
    listener: BaseCallback? = null,
    requestUrl: String
): HiResponse<T> {
    val startTime = System.currentTimeMillis()
    return awaitResponseWithListener(listener)
}
