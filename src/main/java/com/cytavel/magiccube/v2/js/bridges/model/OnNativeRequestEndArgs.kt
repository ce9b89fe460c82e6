/*
 * A plain holder that the caller fills in. Its defaults mean no request, no success and no
 * response.
 */
package com.cytavel.magiccube.v2.js.bridges.model

import com.cytavel.networking.http.core.HiResponse

/**
 * The "onNativeRequestEnd" part of a setState call: the request the script made (module, action, params),
 * whether it succeeded, and its response.
 */
class OnNativeRequestEndArgs {
    var request: HashMap<String, Any?>? = null
    /**
     * False until set, so an instance left unfilled reads as a failed request.
     */
    var hasSuccess: Boolean = false
    var response: HiResponse<Any?>? = null
}
