/*
 * Gives subclasses a one-way disposed flag; once dispose is called, runIfNotDisposed silently
 * skips every later block.
 */
package com.cytavel.rm.multi.ble

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 生命周期管理基类
 */
open class ManagedBase {
    private val disposed = AtomicBoolean(false)

    fun runIfNotDisposed(func: () -> Unit) {
        if (!disposed.get()) {
            func()
        }
    }

    fun dispose() {
        disposed.set(true)
    }
}
