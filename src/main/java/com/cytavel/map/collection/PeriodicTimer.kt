/*
 * Runs a task repeatedly on a coroutine scope. Between runs it waits for the delay provider's
 * value when that is positive, and otherwise for periodMillis. Calling start again replaces the
 * running loop. Stop cancels the loop but keeps the scope, while release cancels the scope when it
 * is a CancelableScope, after which launches on it no longer run.
 */
package com.cytavel.map.collection

import com.cytavel.bundlelibrary.coroutine.CancelableScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PeriodicTimer(
    private val periodMillis: Long = 0,
    private val coroutineScope: CoroutineScope = JobScope(),
    private var task: (() -> Unit)? = null
) {

    private var action: (suspend () -> Unit)? = null
    private var delayProvider: (() -> Long)? = null
    private var job: Job? = null

    fun setDelayProvider(block: () -> Long) {
        delayProvider = block
    }

    fun setTask(block: () -> Unit) {
        task = block
    }

    fun setAction(block: suspend () -> Unit) {
        action = block
    }

    fun start() {
        job?.let {
            if (it.isActive) {
                it.cancel()
            }
        }

        job = coroutineScope.launch {
            while (true) {
                // a suspending action takes precedence over the plain task
                action?.invoke() ?: task?.invoke()
                val delayTime = resolveDelay()
                // With both periodMillis and the provider at zero or below, as with the defaults,
                // the body runs once and the loop ends.
                if (delayTime > 0) {
                    delay(delayTime)
                } else {
                    break
                }
            }
        }
    }

    fun isActive() = job?.isActive == true

    fun stop() {
        job?.cancel()
        job = null
    }

    fun release() {
        if (coroutineScope is CancelableScope) {
            coroutineScope.cancel()
        }
        job = null
    }

    private fun resolveDelay(): Long {
        val dynamic = delayProvider?.invoke()
        return if (dynamic != null && dynamic > 0) dynamic else periodMillis
    }
}
