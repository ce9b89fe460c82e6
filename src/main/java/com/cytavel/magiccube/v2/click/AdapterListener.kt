/*
 * Notified when TemplateData is attached; AdapterListenerAdapter ignores the call unless a
 * subclass overrides it.
 */
package com.cytavel.magiccube.v2.click

interface AdapterListener {
    fun onAdapterAttached(adapter: TemplateData)

    open class AdapterListenerAdapter : AdapterListener {
        override fun onAdapterAttached(adapter: TemplateData) = Unit
    }
}
