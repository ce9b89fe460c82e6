/*
 * Common view of a request's url, method, params, headers and success flag.
 */
package com.cytavel.magiccube.v2.binding

interface RequestInfo {

    fun getParams(): Map<*, *>?

    fun isSuccess(): Boolean

    fun getUrl(): String

    fun getMethod(): String

    fun getHeaders(): HashMap<String, Any>?

}
