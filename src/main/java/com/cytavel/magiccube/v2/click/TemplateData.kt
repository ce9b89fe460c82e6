/*
 * Exposes a template's params, extras and status code; TemplateDataImpl reads params from the
 * binder's getData().data and extras from currentNode.base, returning null when either is absent
 * or not a Map.
 */
package com.cytavel.magiccube.v2.click

import com.cytavel.magiccube.v2.binding2.ModelBinder

interface TemplateData {
    fun getParams(): Map<String, Any?>?
    fun getExtras(): Map<String, Any?>?
    fun getCode(): Int

    class TemplateDataImpl(
        private val template: ModelBinder,
        private val code: Int,
    ) : TemplateData {
        override fun getParams(): Map<String, Any?>? {
            // The as? cast checks only for Map, so key and value types are not verified.
            return template.getData()?.data as? Map<String, Any?>
        }

        override fun getExtras(): Map<String, Any?>? {
            return template.currentNode?.base as? Map<String, Any?>
        }

        override fun getCode(): Int = code
    }

    companion object DEFAULTS {
        const val STATUS_IDLE = 0

        const val STATUS_OK = 3001
    }
}
