/*
 * Callbacks for data-map and RequestResult changes; MultiListenerAdapter also implements UrlFilter
 * with no-op defaults, accept returning false for every URL, plus an extra open onAdapterUpdated
 * hook.
 */
package com.cytavel.magiccube.v2.click

import com.cytavel.magiccube.v2.binding.RequestResult

interface MultiListener {

    fun onDataChanged(data: HashMap<String, Any?>)

    fun onAdapterChanged(adapter: RequestResult)

    open class MultiListenerAdapter : MultiListener, UrlFilter {
        override fun onDataChanged(data: HashMap<String, Any?>) = Unit

        open fun onAdapterUpdated(adapter: RequestResult) = Unit

        override fun onAdapterChanged(adapter: RequestResult) = Unit

        override fun accept(url: String): Boolean = false
    }
}
