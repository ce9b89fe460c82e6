/*
 * Runs tasks on the main thread through one Handler bound to the main Looper; tasks can be queued,
 * delayed, jumped to the queue front, or removed before running.
 */
package com.cytavel.devicefingerprint.fingerprint.anti.util

import android.os.Handler
import android.os.Looper
import android.os.Message

object MainThreadDispatcher {

    private val handler = Handler(Looper.getMainLooper())

    fun post(task: Runnable) {
        handler.post(task)
    }

    fun postDelayed(delayMillis: Long, task: Runnable) {
        handler.postDelayed(task, delayMillis)
    }

    /**
     * 插到消息队列最前面，跳过排队的其他消息
     */
    fun postAtFront(task: Runnable) {
        handler.sendMessageAtFrontOfQueue(Message.obtain(handler, task))
    }

    fun cancel(task: Runnable) {
        handler.removeCallbacks(task)
    }
}
