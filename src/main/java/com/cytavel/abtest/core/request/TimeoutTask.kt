/*
 * Runs a suspending block on the IO dispatcher under a time limit and hands the outcome to one
 * listener. The listener is read only after the block ends, so set it with onResult before
 * execute. Without a listener the result is dropped.
 */
package com.cytavel.abtest.core.request

import com.cytavel.abtest.core.AbTestManager
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs a suspending request off the main thread; the result listener gets null when the request
 * failed or took longer than the timeout.
 */
class TimeoutTask(private val block: suspend () -> TaskResult) {

    /**
     * A block's own outcome. Success false with a code and message is a failure the block
     * reported, which is different from the null given on timeout.
     */
    class TaskResult {
        var success: Boolean = false
        var code: String? = ""
        var message: String? = ""
    }

    private var listener: ((TaskResult?) -> Unit)? = null

    fun onResult(listener: (TaskResult?) -> Unit): TimeoutTask {
        this.listener = listener
        return this
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun execute(timeoutMillis: Long = AbTestManager.DEFAULT_REQUEST_TIMEOUT) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = try {
                // withTimeoutOrNull cancels the block and yields null after timeoutMillis. A
                // thrown exception also becomes null, so the listener cannot tell the two apart.
                withTimeoutOrNull(timeoutMillis) { block() }
            } catch (e: Exception) {
                null
            }
            listener?.invoke(result)
        }
    }
}
