package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that sends every emitted value to [channel].
 */
public class q<T>(private val channel: SendChannel<T>) : FlowCollector<T> {
    /**
     * Nothing is buffered; each emit completes only when the channel call does.
     */
    override suspend fun emit(value: T) = channel.send(value)
}
