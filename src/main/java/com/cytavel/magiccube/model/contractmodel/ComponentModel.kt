/*
 * Plain holder for a component's display fields plus an optional request and response; its two
 * helpers delegate their checks to RequestModel.
 */
package com.cytavel.magiccube.model.contractmodel

class ComponentModel {
    var title: String? = null
    var subtitle: String? = null
    var icon: String? = null
    var url: String? = null
    var color: String? = null
    var text: String? = null
    var hint: String? = null
    var tag: String? = null
    var timestamp: Long? = null
    var request: RequestModel? = null
    var response: ResponseModel? = null
    var position: Int? = null

    /**
     * Yields false when request is null, so the result is never null.
     */
    fun hasRequestName(): Boolean {
        return request?.hasName() ?: false
    }

    fun isRequestHttpEmpty(): Boolean {
        return request?.isHttpEmpty() ?: false
    }
}
