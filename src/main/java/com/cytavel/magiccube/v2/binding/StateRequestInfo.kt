/*
 * Builds a RequestInfo from SetStateFuncArgs by reading the onNativeRequestEnd request map under
 * the keys module, action and params; params are always null, and success mirrors datasetChanged.
 */
package com.cytavel.magiccube.v2.binding

import com.cytavel.magiccube.v2.js.bridges.model.SetStateFuncArgs

class StateRequestInfo(private val args: SetStateFuncArgs) : RequestInfo {

    override fun getParams(): Map<*, *>? {
        return null
    }

    override fun isSuccess(): Boolean {
        return args.datasetChanged
    }

    override fun getUrl(): String {
        // A missing onNativeRequestEnd, a missing request, a missing key or a non-String value all
        // yield an empty string.
        return args.onNativeRequestEnd?.request?.get("module") as? String ?: ""
    }

    override fun getMethod(): String {
        return args.onNativeRequestEnd?.request?.get("action") as? String ?: ""
    }

    override fun getHeaders(): HashMap<String, Any>? {
        // The as? cast checks only for HashMap at runtime, since the generic types are erased.
        return args.onNativeRequestEnd?.request?.get("params") as? HashMap<String, Any>
    }
}
