/*
 * Per-thread slot: set stores the response for the calling thread, and get returns it. get throws
 * IllegalStateException when that thread never set one, and nothing here clears the slot.
 */
package com.cytavel.networking.http.core

import okhttp3.Response

/**
 * The raw OkHttp response of the call being converted on this thread. OkHttp runs the interceptor
 * chain and Retrofit's converter on one thread (for execute and enqueue alike), so the converters
 * can read the response headers that CytaVelInterceptor set.
 */
internal object RawResponseHolder {
    private val current = ThreadLocal<Response>()

    fun set(response: Response) = current.set(response)

    fun get(): Response = current.get() ?: throw IllegalStateException("no raw response on this thread")
}
