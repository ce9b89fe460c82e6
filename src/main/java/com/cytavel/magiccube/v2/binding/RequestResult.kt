/*
 * Pairs a RequestInfo with its response, both as a map-typed HiResponse and as an untyped one,
 * plus a readiness check.
 */
package com.cytavel.magiccube.v2.binding

import com.cytavel.networking.http.core.HiResponse

interface RequestResult {

    fun isReady(): Boolean

    fun getResponse(): HiResponse<HashMap<String, Any>>?

    val request: RequestInfo?

    fun getResponseObject(): HiResponse<*>?
}
