/*
 * Posts a request whose body is replaced by the encrypted String tag and whose headers carry
 * signed params from the Encryptor. The reply comes back with its body decrypted when the status
 * is successful.
 */
package com.cytavel.networking.crypto

import com.cytavel.library.encrypt.Encryptor
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

class StaticCryptoInterceptor(private val crypto: Encryptor) : Interceptor {
    companion object {
        private val JSON_MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8")
        const val TAG = "StaticCryptoInterceptor"

        val mediaType: MediaType
            get() = JSON_MEDIA_TYPE
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Requires a String tag on the request; that tag, not the original body, is what gets
        // signed and encrypted.
        val uniqueRequestId = request.tag(String::class.java) as String

        try {
            val builder = request.newBuilder()
            crypto.buildSignedParams(uniqueRequestId).forEach { (k, v) ->
                builder.header(k, v)
            }

            val newRequest = builder.post(
                    RequestBody.create(JSON_MEDIA_TYPE, crypto.encrypt(uniqueRequestId)))
                    .build()

            val response = chain.proceed(newRequest)
            val result = response.body()?.string()!!
            // Only successful bodies are decrypted; an error body such as a 610 reply passes
            // through as received.
            val newBodyString = if (response.isSuccessful) {
                crypto.decrypt(result)
            } else {
                result
            }

            // The original body was consumed by string(), so a new JSON body is attached.
            return response.newBuilder().body(
                    ResponseBody.create(JSON_MEDIA_TYPE, newBodyString)
            ).build()
        } catch (e: Throwable) {
            if (e is IOException) throw e
            else throw IOException(e)
        }
    }

}
