/*
 * Reports a bare parameter map, a named event with parameters, or a result code and message with
 * parameters.
 */
package com.cytavel.magiccube.v2.click

interface EventSink {

    fun reportParams(params: Map<String, Any?>)

    fun reportEvent(eventName: String, params: Map<String, Any?>)

    fun reportResult(code: Int, message: String, params: Map<String, Any?>)
}
