/*
 * Callbacks for a widget's window attach, focus, and resume and pause events.
 */
package com.cytavel.magiccube.widget

interface WidgetLifecycleListener {
    fun onAttachedToWindow()
    fun onWindowFocusChanged(hasWindowFocus: Boolean)

    fun onDetachedFromWindow()
    fun onResume()
    fun onPause()
}
