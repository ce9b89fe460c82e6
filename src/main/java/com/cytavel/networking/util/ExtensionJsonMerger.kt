/*
 * Merges JSON objects in place. A null extension returns base untouched, and nested values are
 * shared rather than deep-copied.
 */
package com.cytavel.networking.util

import org.json.JSONObject

object ExtensionJsonMerger {

    /**
     * Copies every field of [extension] into [base] (extension values win) and returns [base].
     */
    @JvmStatic
    fun combineJson(base: JSONObject, extension: JSONObject?): JSONObject {
        extension?.keys()?.forEach { key -> base.put(key, extension.opt(key)) }
        return base
    }
}
