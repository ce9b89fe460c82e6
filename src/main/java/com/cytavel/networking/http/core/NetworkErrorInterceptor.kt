/*
 * Adds context to network failures of requests whose body is an EncryptableRequestBody; other
 * requests, including ones without a body, go through untouched. The request is sent tagged with
 * the body's plaintext value, and any exception is rethrown with the host and action appended,
 * keeping the four socket exception types and turning everything else into IOException.
 */
package com.cytavel.networking.http.core

import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 网络异常拦截器
 */
internal class NetworkErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val requestBody: EncryptableRequestBody? = request.body() as? EncryptableRequestBody
                ?: return chain.proceed(request)
        try {
            var tempRequest = request.newBuilder().tag(String::class.java, requestBody!!.value).build()
            return chain.proceed(tempRequest)
        } catch (exp: Exception) {
            var failureMessage = ""
            try {
                // Message format is original message, host, action, e.g. "timeout - url h -login";
                // if building it fails, an IOException carrying that failure is thrown instead.
                val host = request.url().host()
                failureMessage = exp.message + " - url $host" + " -" + requestBody!!.action

            } catch (e: Exception) {
                throw IOException("${e.message}").initCause(exp)
            }

            if (exp is SocketTimeoutException) {
                throw SocketTimeoutException(failureMessage).initCause(exp)
            }
            if (exp is ConnectException) {
                throw ConnectException(failureMessage).initCause(exp)
            }
            if (exp is UnknownHostException) {
                throw UnknownHostException(failureMessage).initCause(exp)
            }
            if (exp is NoRouteToHostException) {
                throw NoRouteToHostException(failureMessage).initCause(exp)
            }

            throw IOException(failureMessage) .initCause(exp)
        }
    }
}
