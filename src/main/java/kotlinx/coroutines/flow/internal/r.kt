package kotlinx.coroutines.flow.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.f
import kotlinx.coroutines.internal.ai

/**
 * Forwards each emitted value to the downstream collector through [b.a], together with [emitContext].
 */
private class r<T>(
    downstream: f<T>,
    private val emitContext: CoroutineContext
) : f<T> {
    /**
     * Computed once here, so every emit reuses it instead of deriving it from emitContext again.
     */
    private val countOrElement = ai.a(emitContext)
    private val emitBlock: suspend (T) -> Unit = { downstream.a(it) }

    override suspend fun a(value: T) {
        b.a(emitContext, countOrElement, emitBlock, value)
    }
}
