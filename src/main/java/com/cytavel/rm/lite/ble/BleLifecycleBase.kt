/*
 * Gates calls behind a one-way destroyed flag: after markDestroyed, runIfAlive skips every block
 * it is given.
 */
package com.cytavel.rm.lite.ble

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 每个 API 入口开头可以写：
 * runIfAlive { manager.stopScan() }
 */
open class BleLifecycleBase {
    private val destroyed = AtomicBoolean(false)

    fun runIfAlive(block: () -> Unit) {
        if (!destroyed.get()) block()
    }

    fun markDestroyed() {
        destroyed.set(true)
    }
}
