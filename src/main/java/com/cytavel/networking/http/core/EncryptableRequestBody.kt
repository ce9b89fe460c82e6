/*
 * Request body holding JSON text plus the auth fields read from it, whose content can be swapped
 * before sending. It starts as the plaintext value; encryptBody replaces it with the Encryptor's
 * output and setBody with any body, while value keeps the plaintext. Content type, length and
 * writing delegate to whichever body is current.
 */
package com.cytavel.networking.http.core

import com.cytavel.library.encrypt.Encryptor
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * 可以加密的上传参数实体
 */
internal class EncryptableRequestBody (
         val provider: BaseUrlSelector,
         val token: String?,
         val clientId: String?,
         val ticket: String?,
         val systemCode: String?,
         val value: String,
         val action: String?,
         val encrypted: Boolean = false
) : RequestBody() {

    //加密之前的 请求数据体
    private var body = RequestBody.create(MEDIA_TYPE, value)

    fun encryptBody(requestCrypto: Encryptor) {
        val encrypt = requestCrypto.encrypt(value)
        this.body = RequestBody.create(MEDIA_TYPE, encrypt)
    }


    fun setBody(requestBody: RequestBody) {
        body = requestBody
    }

    override fun contentType(): MediaType? {
        return body.contentType()
    }

    override fun contentLength(): Long {
        return body.contentLength()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        body.writeTo(sink)
    }

}
