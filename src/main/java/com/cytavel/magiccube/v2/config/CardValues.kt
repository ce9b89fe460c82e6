/*
 * One process-wide object holds a single shared empty SafeMap and a main-looper Handler that is
 * created on first request.
 */
package com.cytavel.magiccube.v2.config

import android.os.Handler
import android.os.Looper
import com.cytavel.magiccube.v2.data.SafeMap

/** Shared values of the card runtime: the empty expression result and the main-thread handler. */
object CardValues {
    private val emptyMap = SafeMap(null)
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * empty and emptyValue both return this same shared instance.
     */
    fun empty(): SafeMap = emptyMap

    fun emptyValue(): SafeMap = emptyMap

    fun getHandler(): Handler = mainHandler
}
