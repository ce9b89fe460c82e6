/*
 * Each instance creates its own single-thread executor, so calls run one at a time only among
 * callers that share the same instance.
 */
package com.cytavel.component.cache.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The single background thread that the asynchronous cache calls run on, in call order.
 */
class CacheExecutorProvider {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
}
