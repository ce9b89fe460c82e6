/*
 * Runs a Runnable on the main thread: inline when the caller is already there, otherwise by
 * posting it to a main-looper Handler.
 */
package com.cytavel.recommend.spotstatus

import android.os.Handler
import android.os.Looper

object MainThreadExecutor {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 如果当前线程已经是主线程，直接运行runnable
            runnable.run()
        } else {
            // 否则，通过Handler尝试在主线程运行runnable
            mainHandler.post(runnable)
        }
    }
}
