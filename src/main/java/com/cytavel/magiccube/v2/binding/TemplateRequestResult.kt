/*
 * Adapts a ResponseLoader to RequestResult, so readiness comes from checkSuccess and the response
 * is read straight from the loader.
 */
package com.cytavel.magiccube.v2.binding

import com.cytavel.magiccube.v2.binding2.ResponseLoader
import com.cytavel.networking.http.core.HiResponse

class TemplateRequestResult(private val template: ResponseLoader, override val request: RequestInfo) : RequestResult {
    override fun isReady(): Boolean {
        return template.checkSuccess()
    }

    override fun getResponse(): HiResponse<HashMap<String, Any>>? {
        return template.response
    }

    /**
     * A null response is returned as is; the fallback error response is built only when reading
     * the response throws.
     */
    override fun getResponseObject(): HiResponse<out Any>? {
        try {
            return getResponse()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return HiResponse<Any>(-999999, "response.data 不是字典类型!", null)
    }
}
