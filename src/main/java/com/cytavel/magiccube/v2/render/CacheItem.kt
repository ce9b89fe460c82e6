/*
 * Read-side view of one cached page: status, error text, key, url, params, style and script, plus
 * clear to release it.
 */
package com.cytavel.magiccube.v2.render

import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.v2.js.JsEngine

interface CacheItem {
    fun getStatus(): Int
    fun isSuccess(): Boolean
    fun clear()
    fun getKey(): String?
    fun getParams(): HashMap<String, Any>
    fun getUrl(): String
    fun getErrorMessage(): String
    fun getStyle(): StyleModel?
    fun getScript(): JsEngine?
}
