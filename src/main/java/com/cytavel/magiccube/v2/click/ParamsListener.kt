/*
 * Receives parameter maps; the adapter adds an open onParamsWithNotifier variant that also gets an
 * EventSink, and both defaults do nothing.
 */
package com.cytavel.magiccube.v2.click

interface ParamsListener {
    fun onParams(params: Map<String, Any?>)

    open class ParamsListenerAdapter : ParamsListener {
        override fun onParams(params: Map<String, Any?>) = Unit

        open fun onParamsWithNotifier(
            params: Map<String, Any?>,
            notifier: EventSink
        ) = Unit
    }
}
