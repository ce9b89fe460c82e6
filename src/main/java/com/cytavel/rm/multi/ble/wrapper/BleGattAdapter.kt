package com.cytavel.rm.multi.ble.wrapper

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Listener with no-op callbacks and a switchable enabled flag.
 */
open class BleGattAdapter : BleGattListener {
    /**
     * Atomic because GATT callbacks arrive on a binder thread while enable and disable are likely
     * called from others.
     */
    private val enabled = AtomicBoolean(true)

    override fun isEnabled() = enabled.get()

    fun disable() {
        enabled.set(false)
    }

    fun enable() {
        // Only flips false to true, so calling it while already enabled changes nothing.
        enabled.compareAndSet(false, true)
    }
}
