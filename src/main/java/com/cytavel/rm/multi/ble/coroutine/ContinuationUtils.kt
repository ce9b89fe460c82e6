/*
 * Resumes a cancellable continuation with a value, and ignores the call once it is cancelled or
 * already resumed.
 */
package com.cytavel.rm.multi.ble.coroutine

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

// 仅在协程仍活跃且未完成时恢复,避免重复恢复
fun <T> CancellableContinuation<T>.resumeSafely(value: T) {
    val continuation = this
    if (continuation.isActive && !continuation.isCompleted) {
        continuation.resume(value)
    }
}
