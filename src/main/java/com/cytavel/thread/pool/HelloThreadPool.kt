package com.cytavel.thread.pool

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's shared background pools: a general pool sized by the CPU count, created on first use,
 * and a pool for network I/O.
 */
object HelloThreadPool {
    private val general: ThreadPoolExecutor by lazy {
        val cores = Runtime.getRuntime().availableProcessors().coerceAtLeast(2)
        create("hello-pool", cores, cores * 2)
    }

    private val network: ThreadPoolExecutor by lazy { create("hello-io", 4, 8) }

    @JvmStatic
    fun getInstanceLazy(): ThreadPoolExecutor = general

    @JvmStatic
    fun networkIO(): ThreadPoolExecutor = network

    private fun create(name: String, core: Int, max: Int): ThreadPoolExecutor {
        val count = AtomicInteger()
        val factory = ThreadFactory { runnable -> Thread(runnable, "$name-${count.incrementAndGet()}") }
        return ThreadPoolExecutor(core, max, 30, TimeUnit.SECONDS, LinkedBlockingQueue(), factory).apply {
            allowCoreThreadTimeOut(true)
        }
    }
}
