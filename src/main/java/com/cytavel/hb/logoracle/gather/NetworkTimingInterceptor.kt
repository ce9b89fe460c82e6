/*
 * Times each HTTP call through the OkHttp chain and, for requests whose body is an
 * EncryptableRequestBody, reports a network event with the request details, protocol, response
 * text, success flag and elapsed time. Such responses have their body read into a string, so a new
 * response carrying that string is returned in their place. All other requests pass through
 * untouched once timed.
 */
package com.cytavel.hb.logoracle.gather

import com.cytavel.hb.logoracle.service.EventFactory
import com.cytavel.hb.logoracle.service.LogOracleConfig
import com.cytavel.hb.logoracle.service.LogOracleInitializer
import com.cytavel.hb.logoracle.service.ResultCallback
import com.cytavel.hb.logoracle.service.model.LogFlags
import com.cytavel.networking.http.core.EncryptableRequestBody
import com.cytavel.networking.http.core.MEDIA_TYPE
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class NetworkTimingInterceptor : LogOracleInitializer, Interceptor {
    /**
     * While null, intercept only proceeds with the request and neither times nor reports it.
     */
    private var eventCall: ResultCallback? = null

    override fun initialize(
        config: LogOracleConfig,
        eventCall: ResultCallback
    ) {
        this.eventCall = eventCall
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val eventCall = this.eventCall ?: return chain.proceed(chain.request())

        // The measured span covers everything after this interceptor in the chain, including the
        // network round trip.
        val t1 = System.currentTimeMillis()
        val request = chain.request()
        val response = chain.proceed(request)
        val t2 = System.currentTimeMillis()

        val originalRequestBody = request.body()
        if (originalRequestBody is EncryptableRequestBody) {
            val respBody = response.body()
            // Reads the whole body into memory; a response with no body yields null here.
            val bodyString = respBody?.string()
            try {
                val url = request.url()
                val queryAction = originalRequestBody.action
                val jsonBody = originalRequestBody.value
                val method = request.method()
                val headers = request.headers().toString()
                val protocol = response.protocol().name
                var isSuccess = false
                // Success needs an HTTP 2xx status and the literal text "code":0 in the body: a
                // 200 with {"code":0,"data":{}} is true, a 200 with {"code":401} is false.
                if (response.isSuccessful && bodyString != null && true == (bodyString.contains("\"code\":0"))
                ) {
                    isSuccess = true
                }
                // 发送网络事件
                eventCall?.onResult(
                    LogFlags.empty(),
                    EventFactory.networkEvent(
                        isSuccess,
                        url.toString(),
                        queryAction,
                        jsonBody,
                        headers,
                        method,
                        protocol,
                        bodyString,
                        t2 - t1
                    )
                )
            } catch (e: Exception) {
                // A failure while building or sending the event is printed and the response is
                // still returned.
                e.printStackTrace()
            }

            // the original body was consumed above, so it is rebuilt from the read string
            return response.newBuilder()
                .body(ResponseBody.create(MEDIA_TYPE, bodyString ?: ""))
                .build()
        }
        // Bodies of any other type are not read, so the original response stays intact.
        return response
    }
}
