/*
 * Gives repositories a suspend helper that runs a block on the IO dispatcher and returns its
 * result.
 */
package com.cytavel.ads.base.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseRepository {
    open suspend fun <R> launchIO(block: suspend CoroutineScope.() -> R): R =
        withContext(Dispatchers.IO) {
            block()
        }
}
