/*
 * Passes content type, length and source straight to the wrapped body while carrying an action
 * name and start time alongside it.
 */
package com.cytavel.networking.http.core

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource

internal class TimedResponseBody(private val delegate: ResponseBody,val action: String,val startTime: Long) : ResponseBody() {
    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun source(): BufferedSource = delegate.source()

}
