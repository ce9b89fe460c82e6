/*
 * Renderer contract for a generic view type: only createView is required, and the other hooks
 * default to no-ops.
 */
package com.cytavel.magiccube.v2.contract

import android.content.Context

interface ViewRenderer<View> {
    fun notifyChange(oldValue: Any?, newValue: Any?, method: Int) {}
    fun refresh() {}
    fun setActive(active: Boolean) {}
    fun attach() {}
    fun createView(context: Context): View
    fun release() {}
}
