/*
 * Adapts an HttpTemplateResult to RequestInfo, reading its fields on each call, so the values
 * follow the template result's current state.
 */
package com.cytavel.magiccube.v2.binding

import com.cytavel.magiccube.v2.template.result.HttpTemplateResult

class HttpRequestInfo(private val http: HttpTemplateResult) : RequestInfo {
    override fun getParams(): Map<*, *>? {
        return http.config?.params
    }

    /**
     * Reports the template's isAutoRefresh flag as the success flag.
     */
    override fun isSuccess(): Boolean {
        return http.isAutoRefresh
    }

    override fun getUrl(): String {
        return http.moduleName
    }

    override fun getMethod(): String {
        return http.action
    }

    override fun getHeaders(): HashMap<String, Any>? {
        return http.params
    }
}
