/*
 * Describes a request by name, HTTP part, extra key-value and action config, with null-safe checks
 * over them.
 */
package com.cytavel.magiccube.model.contractmodel

class RequestModel {
    var name: String? = null
    var http: HttpModel? = null
    var extra: KeyValueModel? = null
    var config: ActionConfigModel? = null

    fun hasExtraKey(): Boolean {
        return !extra?.key.isNullOrBlank()
    }

    /**
     * A null http gives false.
     */
    fun isHttpEmpty(): Boolean {
        return http?.isEmpty() ?: false
    }

    fun hasName(): Boolean {
        return !name.isNullOrBlank()
    }

}
