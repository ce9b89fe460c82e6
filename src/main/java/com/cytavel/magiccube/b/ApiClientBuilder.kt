/*
 * Creates an OkHttpClient with 15-second connect and read timeouts and wraps a Retrofit instance
 * on it in ServiceFactory, whose createService turns a service interface into a Retrofit
 * implementation.
 */
package com.cytavel.magiccube.b

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * Builds the HTTP client that template downloads use, and the Retrofit factory for the download service
 * (its calls carry full URLs, so the base URL is only a placeholder that Retrofit requires).
 */
class ApiClientBuilder {

    fun buildOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Each call builds a fresh OkHttpClient and Retrofit, so nothing is shared between factories.
     */
    fun buildServiceFactory(): ServiceFactory = ServiceFactory(
        Retrofit.Builder().baseUrl("http://localhost/").client(buildOkHttpClient()).build()
    )

    class ServiceFactory(private val retrofit: Retrofit) {
        fun <T> createService(service: Class<T>): T = retrofit.create(service)
    }
}
