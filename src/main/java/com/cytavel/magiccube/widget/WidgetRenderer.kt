/*
 * Builds a View, or null, for a named widget from props and page config, and binds new props onto
 * an existing view.
 */
package com.cytavel.magiccube.widget

import android.content.Context
import android.view.View

interface WidgetRenderer {
    fun createView(
        context: Context,
        widget: String,
        props: Map<String, Any?>?,
        pageConfig: Map<String, Any?>?
    ): View?

    fun bindView(view: View, props: Map<String, Any?>?, pageConfig: Map<String, Any?>?)
}
