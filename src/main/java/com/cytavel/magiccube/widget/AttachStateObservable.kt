/*
 * Contract for giving a widget an optional WidgetLifecycleListener for window attach changes.
 */
package com.cytavel.magiccube.widget

interface AttachStateObservable {
    fun setWidgetAttachToWindowChanged(listener: WidgetLifecycleListener?)
}
