/*
 * Holds one process-wide application context in a volatile field: init stores it, and context()
 * returns it or throws IllegalStateException until init has run.
 */
package com.cytavel.imageloader

import android.content.Context

/**
 * The application context for image work that runs without a view or context of its own (the blur
 * transformation's RenderScript). The app hands it in once at start.
 */
object ContextHolder {
    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    @JvmStatic
    fun context(): Context = appContext ?: throw IllegalStateException("ContextHolder.init was not called")
}
