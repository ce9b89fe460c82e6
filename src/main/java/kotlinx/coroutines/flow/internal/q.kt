package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.channels.ah
import kotlinx.coroutines.flow.f

/**
 * Collector that sends every emitted value to [channel].
 */
public class q<T>(private val channel: ah<T>) : f<T> {
    /**
     * Nothing is buffered; each emit completes only when the channel call does.
     */
    override suspend fun a(value: T) = channel.a(value)
}
