/*
 * Both executors are built on first use; the general pool grows as needed, while the network pool
 * runs at most four tasks at once and queues the rest.
 */
package com.cytavel.thread.pool

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Shared background executors: a general pool and one for network I/O.
 */
object HelloThreadPool {

    private val general: ExecutorService by lazy { Executors.newCachedThreadPool() }
    private val network: ExecutorService by lazy { Executors.newFixedThreadPool(4) }

    @JvmStatic
    fun getInstanceLazy(): ExecutorService = general

    @JvmStatic
    fun networkIO(): ExecutorService = network
}
