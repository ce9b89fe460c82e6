/*
 * Adds an explicit cancel to CoroutineScope, so an owner can stop all of its coroutines.
 */
package com.cytavel.bundlelibrary.coroutine

import kotlinx.coroutines.CoroutineScope

/**
 * A coroutine scope that its owner can cancel as a whole.
 */
interface CancelableScope : CoroutineScope {
    fun cancel()
}
