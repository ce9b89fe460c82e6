/*
 * Builds a new OkHttp client on each call, adding the given interceptors in argument order.
 */
package com.cytavel.ads.base.http

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object BaseOkHttpClient {

    fun createClient(vararg interceptors: Interceptor): OkHttpClient {
        val builder = OkHttpClient.Builder()
        interceptors.forEach {
            builder.addInterceptor(it)
        }
        // Fixed limits of 10 seconds to connect, 20 seconds per read and 30 seconds per write.
        builder
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
        return builder.build()
    }

}
