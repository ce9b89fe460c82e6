/*
 * Adapts a bound http template result to RequestInfo. Every getter reads straight from the result
 * on each call, so the request always reflects the result's current state.
 */
package com.cytavel.magiccube.v2.binding

import com.cytavel.magiccube.v2.template.result.HttpTemplateResult

/**
 * The request a card's bound "http" action makes: to the gateway module (url) with the action (method)
 * and the bound params (sent as the request's fields).
 */
class CardRequest(private val http: HttpTemplateResult) : RequestInfo {
    override fun getParams(): Map<*, *>? = http.params

    /**
     * Success here means the template result is valid, not that any response has arrived.
     */
    override fun isSuccess(): Boolean = http.isValid()

    override fun getUrl(): String = http.moduleName

    override fun getMethod(): String = http.action

    override fun getHeaders(): HashMap<String, Any>? = http.params
}
