/*
 * Wraps a downstream collector so each emitted value is passed on through withContextUndispatched
 * with emitContext, using helper values that are built once when the collector is created.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlinx.coroutines.flow.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements

/**
 * Forwards each emitted value to the downstream collector through [withContextUndispatched], together with [emitContext].
 */
private class r<T>(
    downstream: FlowCollector<T>,
    private val emitContext: CoroutineContext
) : FlowCollector<T> {
    /**
     * This value and emitBlock are both computed once per collector, and every emit call reuses
     * them.
     */
    private val countOrElement = threadContextElements(emitContext)
    private val emitBlock: suspend (T) -> Unit = { downstream.emit(it) }

    override suspend fun emit(value: T) {
        withContextUndispatched(emitContext, value, countOrElement, emitBlock)
    }
}
