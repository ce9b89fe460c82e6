/*
 * Provides a process-wide scope on Default threads; the supervisor job and logging handler keep
 * one failed callback from cancelling the others.
 */
package com.cytavel.map.location.impl

import android.util.Log
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object LocationCoroutineScope: CoroutineScope {
    private val scopeContext = Dispatchers.Default + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
        Log.e("LocationCoroutineScope", throwable.toString())
    }

    override val coroutineContext: CoroutineContext get() = scopeContext
}
