/*
 * Wraps a SetStateFuncArgs so that its onNativeRequestEnd response can be read as a RequestResult,
 * replacing bad or missing responses with error HiResponses that carry code -999999.
 */
package com.cytavel.magiccube.v2.binding

import com.cytavel.magiccube.v2.js.bridges.model.SetStateFuncArgs
import com.cytavel.networking.http.core.HiResponse

class StateRequestResult(private val args: SetStateFuncArgs, override val request: RequestInfo) : RequestResult {

    /**
     * False when onNativeRequestEnd is absent.
     */
    override fun isReady(): Boolean {
        return args.onNativeRequestEnd?.hasSuccess ?: false
    }

    override fun getResponse(): HiResponse<HashMap<String, Any>>? {
        try {
            val response = args.onNativeRequestEnd?.response
            // The data must be a HashMap; any other type, including null data, yields an error
            // response with an empty map.
            return if (null != response && response.data is HashMap<*, *>) {
                if (response is HiResponse<*>) {
                    response as HiResponse<HashMap<String, Any>>
                } else {
                    HiResponse(-999999, "遇到了一些未知的错误", HashMap())
                }
            } else {
                HiResponse(-999999, "response.data 不是字典类型!", HashMap())
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // Reached only after an exception was caught above.
        return HiResponse(-999999, "遇到了一些未知的错误", HashMap())
    }

    override fun getResponseObject(): HiResponse<out Any>? {
        try {
            // A null response is replaced by an error response whose data is null.
            return args.onNativeRequestEnd?.response ?: HiResponse<Any>(-999999, "遇到了一些未知的错误", null)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return HiResponse<Any>(-999999, "遇到了一些未知的错误", null)
    }

}
