package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.e
import kotlinx.coroutines.flow.f

/**
 * Builds a flow that runs [block] with the collector as receiver each time it is collected.
 */
@PublishedApi
internal inline fun <T> a(crossinline block: suspend f<T>.() -> Unit): e<T> =
    object : e<T> {
        // Runs block anew on each collection, with that collector as receiver.
        override suspend fun a(collector: f<T>) {
            collector.block()
        }
    }
