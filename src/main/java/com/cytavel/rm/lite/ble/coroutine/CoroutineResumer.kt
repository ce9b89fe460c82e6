/*
 * Resumes a continuation only if it is neither cancelled nor finished.
 */
package com.cytavel.rm.lite.ble.coroutine

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * 仅在协程仍处于活动状态且尚未完成时恢复
 */
fun <T> CancellableContinuation<T>.resumeSafely(value: T) {
    val continuation = this
    if (!continuation.isActive) return
    if (continuation.isCompleted) return
    // Resuming a second time would otherwise throw.
    continuation.resume(value)
}
