package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Builds a flow that runs [block] with the collector as receiver each time it is collected.
 */
@PublishedApi
internal inline fun <T> a(crossinline block: suspend FlowCollector<T>.() -> Unit): Flow<T> =
    object : Flow<T> {
        // Runs block anew on each collection, with that collector as receiver.
        override suspend fun collect(collector: FlowCollector<T>) {
            collector.block()
        }
    }
